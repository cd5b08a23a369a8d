/*
 * The account page's fixed four-cell grid. TITLES and SCREENS are parallel arrays, and a cell's
 * position indexes both: the first gives its label and the second the activity that a tap starts.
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
import com.meltetec.rush2.ui.activity.ExchangeActivity;
import com.meltetec.rush2.ui.activity.HistoriesActivity;
import com.meltetec.rush2.ui.activity.ProfileActivity;
import com.meltetec.rush2.ui.activity.TopTabActivity;

/**
 * The account page's grid: each cell opens one of the account screens.
 */
public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.MyViewHolder> {
    /**
     * Kept in the same order as SCREENS. The item count comes from TITLES, so the two arrays must
     * stay the same length.
     */
    static final String[] TITLES = {"个人信息", "积分记录", "兑换流量", "积分榜单"};
    static final Class<?>[] SCREENS = {ProfileActivity.class, HistoriesActivity.class,
            ExchangeActivity.class, TopTabActivity.class};

    /**
     * Every tap starts its activity from this context, so it has to be one that can start
     * activities.
     */
    Context mContext;

    public AccountAdapter(Context ctx) {
        this.mContext = ctx;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_account_item);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.title.setText(TITLES[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the cell is bound, which holds because the list of
                // cells never changes.
                mContext.startActivity(new Intent(mContext, SCREENS[position]));
            }
        });
    }

    @Override
    public int getItemCount() {
        return TITLES.length;
    }
}
