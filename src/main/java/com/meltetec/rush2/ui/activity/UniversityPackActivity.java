/*
 * Shows the packs of one room. onCreate wires an adapter over an empty list, reads the room id and
 * name from the launching intent, titles the screen with the room name and a fixed suffix, and
 * asks the presenter for that room's packs. onPackListUpdated passes a received list to the
 * adapter and redraws it.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.UniversityPack;
import com.meltetec.rush2.presenter.UniversityPackPresenter;
import com.meltetec.rush2.ui.adapter.UniversityPackAdapter;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(UniversityPackPresenter.class)
public class UniversityPackActivity extends AuthBaseActivity<UniversityPackPresenter> {
    private RecyclerView recyclerView;
    List<UniversityPack> packList;
    private UniversityPackAdapter adapter;

    public int currentRoomId;
    public String currentRoomTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_university_pack);

        recyclerView = findViewById(R.id.university_pack_recycler_view);

        packList = new ArrayList<>();
        adapter = new UniversityPackAdapter(this, packList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        // These reads need the intent to carry extras. A missing room_id gives 0, and a missing
        // room_name gives null, which the title format prints as "null".
        currentRoomId = getIntent().getExtras().getInt("room_id");
        currentRoomTitle = getIntent().getExtras().getString("room_name");

        setTitle(String.format("%s-校区", currentRoomTitle));

        getPresenter().requestUniversityPack(currentRoomId);
    }

    public void onPackListUpdated(List<UniversityPack> packList)
    {
        adapter.setPackList(packList);
        adapter.notifyDataSetChanged();
    }
}
