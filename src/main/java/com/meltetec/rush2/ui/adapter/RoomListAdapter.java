/*
 * Binds Room items to scene_card views showing only the name. A tap goes through open, which by
 * default starts UniversityPackActivity. open is package-private so that subclasses such as
 * SpeedSceneAdapter can change where a tap leads while the binding stays the same.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.Room;
import com.meltetec.rush2.ui.activity.UniversityPackActivity;

import java.util.List;

/**
 * Lists rooms; tapping one opens its university packs.
 */
public class RoomListAdapter extends RecyclerView.Adapter<RoomListAdapter.MyViewHolder> {
    /**
     * Read directly by getItemCount and binding, so it must not be null.
     */
    List<Room> mList;
    Context mContext;

    public RoomListAdapter(Context ctx, List<Room> list) {
        this.mContext = ctx;
        this.mList = list;
    }

    /**
     * Swaps the list without notifying.
     */
    public void setRoomList(List<Room> list) {
        // The caller must call notifyDataSetChanged afterwards.
        this.mList = list;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public MyViewHolder(View view) {
            super(view);
            // Reuses the scene card layout and fills only its name view.
            name = view.findViewById(R.id.tv_scene_name);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.scene_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Room room = mList.get(position);
        holder.name.setText(room.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through open, so an override decides which screen opens.
                open(room);
            }
        });
    }

    void open(Room room) {
        Intent i = new Intent(mContext, UniversityPackActivity.class);
        // The room reaches UniversityPackActivity under the extra keys "room_id" and "room_name".
        i.putExtra("room_id", room.id);
        i.putExtra("room_name", room.name);
        mContext.startActivity(i);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
