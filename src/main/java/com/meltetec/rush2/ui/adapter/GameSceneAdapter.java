/*
 * Binds GameScenes.GameScene items to scene_card views, showing the name, a table count and an
 * icon that Glide loads. A tap starts GameTableActivity with the scene's sid. setSceneList swaps
 * the list, so the caller has to notify the adapter itself.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meltetec.rush2.R;
import com.meltetec.rush2.model.GameScenes;
import com.meltetec.rush2.ui.activity.GameTableActivity;

import java.util.List;

/**
 * Lists game scenes; tapping one opens its tables.
 */
public class GameSceneAdapter extends RecyclerView.Adapter<GameSceneAdapter.MyViewHolder> {
    /**
     * getItemCount and binding read this list directly, so it must not be null.
     */
    List<GameScenes.GameScene> mList;
    Context mContext;

    public GameSceneAdapter(Context ctx, List<GameScenes.GameScene> list) {
        this.mContext = ctx;
        this.mList = list;
    }

    /**
     * Swaps the list without notifying.
     */
    public void setSceneList(List<GameScenes.GameScene> list) {
        // The caller must call notifyDataSetChanged afterwards for the change to show.
        this.mList = list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView name, amount;

        public MyViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.iv_scene_icon);
            name = view.findViewById(R.id.tv_scene_name);
            amount = view.findViewById(R.id.tv_scene_info);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener can capture this scene.
        final GameScenes.GameScene scene = mList.get(position);
        holder.name.setText(scene.name);
        // For example, an amount of 12 shows as "12桌".
        holder.amount.setText(String.format("%s桌", scene.amount));
        // The icon is always made visible before an image is loaded into it.
        holder.icon.setVisibility(View.VISIBLE);
        // Glide loads the image asynchronously into the view and replaces any earlier request on
        // that same recycled view.
        Glide.with(mContext).load(scene.icon).into(holder.icon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, GameTableActivity.class);
                // The scene travels to GameTableActivity under the extra key "sid".
                i.putExtra("sid", scene.sid);
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
