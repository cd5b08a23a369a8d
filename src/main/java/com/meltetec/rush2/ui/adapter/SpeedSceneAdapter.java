/*
 * A RoomListAdapter whose taps start SpeedPackActivity with the room's id and name under the keys
 * scene_id and scene_name. Binding and counting are inherited from the base class.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Context;
import android.content.Intent;

import com.meltetec.rush2.model.Room;
import com.meltetec.rush2.ui.activity.SpeedPackActivity;

import java.util.List;

/**
 * Lists the rooms of the speed contests; tapping one opens its speed packs.
 */
public class SpeedSceneAdapter extends RoomListAdapter {

    public SpeedSceneAdapter(Context ctx, List<Room> list) {
        super(ctx, list);
    }

    /**
     * Only forwards to setRoomList, so it does not notify the adapter either.
     */
    public void setSceneList(List<Room> list) {
        setRoomList(list);
    }

    @Override
    void open(Room room) {
        Intent i = new Intent(mContext, SpeedPackActivity.class);
        // These extras use the keys "scene_id" and "scene_name", not the "room_*" keys of the base
        // class.
        i.putExtra("scene_id", room.id);
        i.putExtra("scene_name", room.name);
        mContext.startActivity(i);
    }
}
