/*
 * Binds a list of SpeedContestRecord entries to rows of the async_pack_record_card layout, one row
 * per list entry. The holder looks up each row's views once. onBindViewHolder then fills them from
 * the record at that position, choosing the delay or reward text by the packValid flag fixed at
 * construction. The list is held by reference, so the caller owns it and must notify the adapter
 * after changing it.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.SpeedContestRecord;

import java.util.List;

public class AsyncPackRecordsAdapter extends RecyclerView.Adapter<AsyncPackRecordsAdapter.MyViewHolder> {
    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so a null
     * list fails on first use.
     */
    List<SpeedContestRecord> list;
    Context mContext;
    /**
     * Set once in the constructor; it decides for every row whether the delay or the profit is
     * shown.
     */
    boolean packValid;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView order, delay, username, model, net_type;
        public ImageView operator;
        public View line;

        public MyViewHolder(View view) {
            super(view);
            line = view;
            order = view.findViewById(R.id.tv_seq);
            delay = view.findViewById(R.id.tv_delay);
            username = view.findViewById(R.id.tv_username);
            model = view.findViewById(R.id.tv_model);
            net_type = view.findViewById(R.id.tv_net_type);
            operator = view.findViewById(R.id.iv_operator);
        }
    }

    public AsyncPackRecordsAdapter(Context ctx, List<SpeedContestRecord> data, boolean packValid) {
        this.mContext = ctx;
        this.list = data;
        this.packValid = packValid;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.async_pack_record_card, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SpeedContestRecord pr = list.get(position);
        // The rank shown is 1-based: position 0 shows "1", position 3 shows "4".
        holder.order.setText(String.format("%s", position + 1));
        // A valid pack shows getDelay() in milliseconds, for example "120ms". Otherwise the reward
        // getProfit() is shown, as "120奖励".
        if (packValid) {
            holder.delay.setText(String.format("%sms", pr.getDelay()));
        } else {
            holder.delay.setText(String.format("%s奖励", pr.getProfit()));
        }
        holder.username.setText(pr.getUsename());
        holder.model.setText(pr.getModel());
        holder.net_type.setText(pr.getNetwork());
        // Compares against the literal "unicom", so any other value, including a differently cased
        // one, gets the second image. A null operator throws here because equals is called on it.
        if (pr.getOperator().equals("unicom")) {
            holder.operator.setImageResource(2130837598);
        } else {
            holder.operator.setImageResource(2130837599);
        }
        // the fourth row gets its own background, which a recycled row drops again
        if (position == 3) {
            holder.itemView.setBackgroundResource(2131558479);
        } else {
            holder.itemView.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
