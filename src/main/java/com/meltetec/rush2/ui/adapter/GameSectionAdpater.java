/*
 * Shows GameSection entries as cards with a title, a drawable image and a status text, each with
 * an enter button. A click on a card's button starts PlayGameActivity from the stored context,
 * passing the section's maxPlayer as "player_count". The context given to the constructor launches
 * that activity, so it must be one that can start activities, such as an Activity.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.GameSection;
import com.meltetec.rush2.ui.activity.PlayGameActivity;

import java.util.List;

public class GameSectionAdpater extends RecyclerView.Adapter<GameSectionAdpater.MyViewHolder> {
    /**
     * Held by reference; the caller owns the list and its changes.
     */
    List<GameSection> mList;
    Context mContext;

    public GameSectionAdpater(Context ctx, List<GameSection> list) {
        this.mList = list;
        this.mContext = ctx;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_section_card, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionTitle, players, status;
        public ImageView sectionImg;
        public Button btnEnterRoom;

        public MyViewHolder(View view) {
            super(view);
            sectionTitle = view.findViewById(R.id.tv_game_section_title);
            players = view.findViewById(R.id.tv_game_player_count);
            status = view.findViewById(R.id.tv_game_status);
            sectionImg = view.findViewById(R.id.iv_game_section_img);
            btnEnterRoom = view.findViewById(R.id.btn_enter_game);
        }
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the click listener below can capture this section.
        final GameSection gs = mList.get(position);
        holder.sectionTitle.setText(gs.title);
        // drawableResourceId must be a valid drawable id, because setImageResource loads it
        // directly.
        holder.sectionImg.setImageResource(gs.drawableResourceId);
        holder.status.setText(gs.status);

        // A new listener is set on every bind, replacing the one a recycled holder had, so each
        // button launches for the section it currently shows.
        holder.btnEnterRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                //给起始Activity和目标Activity赋值
                i.setClass(mContext, PlayGameActivity.class);
                // maxPlayer is the only section value passed on to PlayGameActivity from here.
                i.putExtra("player_count", gs.maxPlayer);
                mContext.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
