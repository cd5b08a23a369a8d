/*
 * Shows the list of game scenes. onCreate sets up the adapter with an empty list and asks the
 * presenter for scenes. The presenter answers through onGameSceneUpdate, which hands the received
 * list to the adapter and redraws it.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.GameScenes;
import com.meltetec.rush2.presenter.GameScenePresenter;
import com.meltetec.rush2.ui.adapter.GameSceneAdapter;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(GameScenePresenter.class)
public class GameSceneActivity extends AuthBaseActivity<GameScenePresenter> {

    private RecyclerView recyclerView;

    private GameSceneAdapter adapter;

    List<GameScenes.GameScene> scenes;

    final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_game_scene);

        recyclerView = findViewById(R.id.scene_recycler_view);

        scenes = new ArrayList<>();
        adapter = new GameSceneAdapter(this, scenes);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);

        getPresenter().requestGameScene();

    }

    /**
     * The parameter shadows the scenes field. setSceneList receives scenes.list, and the field is
     * not updated here.
     */
    public void onGameSceneUpdate(GameScenes scenes){
        Log.d(TAG, "in onGameSceneUpdate method");
        adapter.setSceneList(scenes.list);
        adapter.notifyDataSetChanged();
    }
}
