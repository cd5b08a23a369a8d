/*
 * Lists rooms through a SpeedSceneAdapter. The list view is built once in onCreate, while rooms
 * are requested from the presenter in onResume, and onSpeedSceneUpdated swaps the received rooms
 * into the adapter.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.Room;
import com.meltetec.rush2.presenter.SpeedScenePresenter;
import com.meltetec.rush2.ui.adapter.SpeedSceneAdapter;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(SpeedScenePresenter.class)
public class SpeedSceneActivity extends AuthBaseActivity<SpeedScenePresenter> {
    private RecyclerView recyclerView;
    List<Room> roomList;
    private SpeedSceneAdapter adapter;

    /**
     * Taken from the runtime class, so a subclass would log under its own name.
     */
    final String TAG= getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_scene);

        recyclerView = findViewById(R.id.speed_scene_recycler_view);
        roomList = new ArrayList<>();
        adapter = new SpeedSceneAdapter(this, roomList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting here rather than in onCreate refetches the rooms every time the activity
        // returns to the foreground, including the first start.
        getPresenter().requestRoom();
    }

    public void onSpeedSceneUpdated(List<Room> rooms)
    {
        Log.d(TAG,"in onSpeedSceneUpdated method");
        adapter.setSceneList(rooms);
        // Redraws every row, since the whole list was replaced.
        adapter.notifyDataSetChanged();
    }
}
