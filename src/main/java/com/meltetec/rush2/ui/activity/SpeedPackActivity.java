/*
 * Shows the packs of one scene in a vertical list. onCreate reads the scene id and name from the
 * launching intent, wires an adapter over an empty list, titles the screen and asks the presenter
 * for that scene's packs. onPackListUpdated then hands a received list to the adapter and redraws
 * it.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.SpeedPack;
import com.meltetec.rush2.presenter.SpeedPackPresenter;
import com.meltetec.rush2.ui.adapter.DividerItemDecoration;
import com.meltetec.rush2.ui.adapter.SpeedPackAdapter;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(SpeedPackPresenter.class)
public class SpeedPackActivity extends AuthBaseActivity<SpeedPackPresenter> {
    private RecyclerView recyclerView;
    List<SpeedPack> packList;
    private SpeedPackAdapter adapter;

    public int currentSceneId;
    public String currentSceneTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_pack);

        // Both reads need the intent to carry extras. A missing scene_id yields 0, and a missing
        // scene_name yields null, which then flows into the adapter and the title.
        currentSceneId = getIntent().getExtras().getInt("scene_id");
        currentSceneTitle = getIntent().getExtras().getString("scene_name");
        recyclerView = findViewById(R.id.university_pack_recycler_view);

        packList = new ArrayList<>();
        adapter = new SpeedPackAdapter(this, packList, currentSceneTitle);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        recyclerView.setAdapter(adapter);

        setTitle(String.format("%s-测速列表", currentSceneTitle));

        getPresenter().requestSpeedPack(currentSceneId);
    }

    public void onPackListUpdated(List<SpeedPack> packList)
    {
        // The packList field is not updated here. It keeps the initial empty list while the
        // adapter takes the received one.
        adapter.setPackList(packList);
        adapter.notifyDataSetChanged();
    }
}
