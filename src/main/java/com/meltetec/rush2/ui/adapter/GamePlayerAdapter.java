/*
 * Lists GamePlayer entries as player cards showing an avatar loaded with Glide, plus the name,
 * model, network type and operator. The public afterPickup flag switches every row between two
 * modes: before pickup the rank and profit views are hidden, and after it they show the 1-based
 * rank and the player's profit. The flag is read on each bind, so after changing it the caller
 * must rebind the rows for the change to show.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.meltetec.rush2.R;
import com.meltetec.rush2.model.GamePlayer;

import java.util.List;

public class GamePlayerAdapter extends RecyclerView.Adapter<GamePlayerAdapter.MyViewHolder> {
    List<GamePlayer> list;
    Context mContext;
    /**
     * False by default, so a new adapter hides rank and profit until its owner sets this.
     */
    public boolean afterPickup = false;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView seq, profit, username, model, net_type, operator;
        public ImageView head;
        public View line;
        public MyViewHolder(View view) {
            super(view);
            line = view;
            head = view.findViewById(R.id.iv_head);
            seq = view.findViewById(R.id.tv_seq);
            // The profit text goes into the layout's tv_delay view.
            profit = view.findViewById(R.id.tv_delay);
            username = view.findViewById(R.id.tv_username);
            model = view.findViewById(R.id.tv_model);
            net_type = view.findViewById(R.id.tv_net_type);
            operator = view.findViewById(R.id.tv_operator);
        }
    }

    public GamePlayerAdapter(Context ctx, List<GamePlayer> data) {
        this.mContext = ctx;
        this.list = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_player_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        GamePlayer pr = list.get(position);
        if (afterPickup) {
            holder.seq.setText(String.format("%s", position + 1));
            holder.seq.setVisibility(View.VISIBLE);
            holder.profit.setText(pr.getProfit());
            holder.profit.setVisibility(View.VISIBLE);
        } else {
            holder.seq.setVisibility(View.GONE);
            holder.profit.setVisibility(View.GONE);
            // The text is reset to "?" while hidden, so a recycled row does not carry an earlier
            // player's profit.
            holder.profit.setText("?");
        }
        // Glide loads into the holder's image view; binding a recycled row again replaces the
        // earlier request for that view.
        Glide.with(mContext).load(pr.icon_url).into(holder.head);

        holder.username.setText(pr.name);
        holder.model.setText(pr.model);
        holder.net_type.setText(pr.net_type);
        holder.operator.setText(pr.op);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
