/*
 * Lists game tables as cards showing an icon text, a name, a player count text, the creation time
 * and a status line with the table id and, when one is set, its password. Tables whose status is
 * "new" get an enter button that opens GameActivity with the table id, the owning
 * GameTableActivity's sid and the password. Any other status shows a non-clickable button labelled
 * "结束". The adapter holds a GameTableActivity rather than a plain Context because it reads that
 * activity's sid at click time.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.GameTables;
import com.meltetec.rush2.ui.activity.GameActivity;
import com.meltetec.rush2.ui.activity.GameTableActivity;

import java.util.List;

public class GameTableAdpater extends RecyclerView.Adapter<GameTableAdpater.MyViewHolder> {
    List<GameTables.GameTable> mList;
    GameTableActivity tableActivity;

    public GameTableAdpater(GameTableActivity activity, List<GameTables.GameTable> list) {
        this.mList = list;
        this.tableActivity = activity;
    }

    /**
     * Replaces the list reference only; RecyclerView does not see the change until the caller
     * calls a notify method.
     */
    public void setList(List<GameTables.GameTable> list){
        this.mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_table_card, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, players, status, tableIconText, tvCreated;
        public Button btnEnterRoom;

        public MyViewHolder(View view) {
            super(view);
            tableIconText = view.findViewById(R.id.tv_game_table_icon);
            title = view.findViewById(R.id.tv_game_section_title);
            players = view.findViewById(R.id.tv_game_player_count);
            status = view.findViewById(R.id.tv_game_status);
            btnEnterRoom = view.findViewById(R.id.btn_enter_game);
            tvCreated = view.findViewById(R.id.tv_created_at);
        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final GameTables.GameTable gs = mList.get(position);
        holder.tableIconText.setText(gs.getTableIconText());
        holder.title.setText(gs.name);
        holder.players.setText(gs.getPlayerText());
        holder.tvCreated.setText(gs.created_at);
        // A null or empty password shows only the id: gid 12 with password "ab" shows
        // "编号:12|密码:ab", and with "" it shows "编号:12".
        if (gs.password != null && gs.password.length() > 0) {
            holder.status.setText(String.format("编号:%s|密码:%s", gs.gid, gs.password));
        } else {
            holder.status.setText(String.format("编号:%s", gs.gid));
        }

        // gs.status must be non-null because equals is called on it; only the exact value "new"
        // counts as open.
        if (gs.status.equals("new")) {
            holder.btnEnterRoom.setText("进入");
            holder.btnEnterRoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    //给起始Activity和目标Activity赋值
                    i.setClass(tableActivity, GameActivity.class);
                    // gid, sid and passcode are the extras GameActivity receives; passcode may be
                    // null or empty for a table without a password.
                    i.putExtra("gid", gs.gid);
                    // sid is read from the activity when the button is pressed, not when the row
                    // was bound.
                    i.putExtra("sid", tableActivity.sid);
                    i.putExtra("passcode", gs.password);
                    tableActivity.startActivity(i);
                }
            });
        } else {
            holder.btnEnterRoom.setClickable(false);
            holder.btnEnterRoom.setText("结束");
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
