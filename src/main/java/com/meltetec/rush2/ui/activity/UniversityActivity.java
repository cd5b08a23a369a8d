/*
 * Lists rooms through a RoomListAdapter. onCreate builds the list view over an empty list and asks
 * the presenter for rooms once, and onUniversityUpdated puts the received rooms into the adapter
 * and redraws.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.Room;
import com.meltetec.rush2.presenter.UniversityPresenter;
import com.meltetec.rush2.ui.adapter.RoomListAdapter;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(UniversityPresenter.class)
public class UniversityActivity extends AuthBaseActivity<UniversityPresenter> {

    private RecyclerView recyclerView;
    List<Room> roomList;
    private RoomListAdapter adapter;

    final String TAG= getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university);

        recyclerView = findViewById(R.id.university_recycler_view);

        roomList = new ArrayList<>();
        adapter = new RoomListAdapter(this, roomList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // Rooms are requested only at creation. Returning to this screen shows the rooms from the
        // last update without refetching.
        getPresenter().requestRoom();
    }

    public void onUniversityUpdated(List<Room> rooms)
    {
        Log.d(TAG,"in onUniversityUpdated method");
        // The roomList field is not updated here. It keeps the initial empty list while the
        // adapter takes the received one.
        adapter.setRoomList(rooms);
        adapter.notifyDataSetChanged();
    }
}
