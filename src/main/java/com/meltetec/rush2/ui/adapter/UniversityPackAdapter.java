/*
 * Lists UniversityPack entries as clickable cards with a title, play info and available period.
 * Tapping a card opens AsyncPackActivity with the pack id as "pid" and its validity as "enabled".
 * The holder saves the card's inflated background once, so binding can switch invalid packs to
 * another background and restore the original for valid ones as views are recycled. setPackList
 * swaps the list without notifying the view, so the caller must notify afterwards.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.UniversityPack;
import com.meltetec.rush2.ui.activity.AsyncPackActivity;

import java.util.List;

public class UniversityPackAdapter extends RecyclerView.Adapter<UniversityPackAdapter.MyViewHolder> {
    List<UniversityPack> mList;
    Context mContext;

    public UniversityPackAdapter(Context context, List<UniversityPack> data) {
        this.mList = data;
        this.mContext = context;
    }

    /**
     * Reference swap only; no notify is issued here.
     */
    public void setPackList(List<UniversityPack> list){
        this.mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.university_pack_card, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count, timestamp;
        public CardView card;
        public  Button btnOpenRoomRed;
        // The card's own background, put back when a recycled card shows a valid pack.
        Drawable cardBackground;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_game_section_title);
            count = view.findViewById(R.id.tv_game_player_count);
            // pack_card must exist in university_pack_card, because getBackground is called on it
            // right away and a missing view throws.
            card = view.findViewById(R.id.pack_card);
            // Read right after inflation, before any bind changes it, so it holds the layout's own
            // background.
            cardBackground = card.getBackground();
            timestamp = view.findViewById(R.id.tv_game_status);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final UniversityPack pack = mList.get(position);
        holder.title.setText(pack.humanTitle());
        holder.count.setText(pack.playInfo());
        holder.timestamp.setText(pack.availablePeriod());
        // The whole card is the click target; each bind sets a new listener that replaces the
        // recycled holder's old one.
        holder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                //给起始Activity和目标Activity赋值
                i.setClass(mContext, AsyncPackActivity.class);
                i.putExtra("pid", pack.getId());
                // isValid() is evaluated when the card is tapped, not when it was bound.
                i.putExtra("enabled", pack.isValid());
                mContext.startActivity(i);
            }
        });
        // Invalid packs get a different card background. Valid packs get the card's own one back.
        if (!pack.isValid()) {
            holder.card.setBackgroundResource(2131558441);
        } else {
            holder.card.setBackground(holder.cardBackground);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
