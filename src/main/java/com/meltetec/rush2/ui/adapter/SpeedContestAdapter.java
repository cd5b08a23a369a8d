/*
 * Lists SpeedContestRecord entries as contest rows with a 1-based rank, a delay or reward value,
 * an avatar loaded with Glide, and the user's name, model, network and operator. The packValid
 * flag, fixed at construction, chooses for every row whether getDelay() is shown with "ms" or
 * getProfit() with "奖励". It binds the same record fields as AsyncPackRecordsAdapter, but it loads
 * an avatar and shows the operator as text instead of an image.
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
import com.meltetec.rush2.model.SpeedContestRecord;

import java.util.List;

public class SpeedContestAdapter extends RecyclerView.Adapter<SpeedContestAdapter.MyViewHolder> {
    List<SpeedContestRecord> list;
    Context mContext;
    /**
     * Same meaning as in AsyncPackRecordsAdapter: true shows the delay and false shows the reward,
     * for all rows.
     */
    boolean packValid;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView order, delay, username, model, net_type, operator;
        public ImageView head;
        public View line;
        public MyViewHolder(View view) {
            super(view);
            line = view;
            order = view.findViewById(R.id.tv_seq);
            delay = view.findViewById(R.id.tv_delay);
            username = view.findViewById(R.id.tv_username);
            model = view.findViewById(R.id.tv_model);
            net_type = view.findViewById(R.id.tv_net_type);
            operator = view.findViewById(R.id.tv_operator);
            head = view.findViewById(R.id.iv_head);
        }
    }

    public SpeedContestAdapter(Context ctx, List<SpeedContestRecord> data, boolean packValid) {
        this.mContext = ctx;
        this.list = data;
        this.packValid = packValid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_contest_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SpeedContestRecord pr = list.get(position);
        holder.order.setText(String.format("%s", position + 1));
        if (packValid) {
            // For example, a delay of 85 shows "85ms", and a profit of 3 with packValid false
            // shows "3奖励".
            holder.delay.setText(String.format("%sms", pr.getDelay()));
        } else {
            holder.delay.setText(String.format("%s奖励", pr.getProfit()));
        }
        Glide.with(mContext).load(pr.icon_url).into(holder.head);

        holder.username.setText(pr.getUsename());
        // Uses safeModel() where AsyncPackRecordsAdapter uses getModel().
        holder.model.setText(pr.safeModel());
        holder.net_type.setText(pr.getNetwork());
        holder.operator.setText(pr.getOperator());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
