/*
 * Shows a ranking of Tops entries in the order given. Each row has a 1-based rank, the value
 * followed by "积分", a display name from getCommonName() and, for entries that have a name, an
 * avatar loaded with Glide.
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
import com.meltetec.rush2.model.Tops;

import java.util.List;

public class TopsAdapter extends RecyclerView.Adapter<TopsAdapter.ViewHolder> {
    List<Tops> mValues;
    Context mContext;

    public TopsAdapter(List<Tops> items, Context cxt) {
        mValues = items;
        mContext = cxt;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_top_users, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Tops pr = mValues.get(position);
        holder.seq.setText(String.format("%s", position + 1));
        // For example, a v of 500 shows "500积分".
        holder.profit.setText(String.format("%s积分", pr.v));
        holder.username.setText(pr.getCommonName());

        // The avatar is shown only when name is set; otherwise the view is GONE and no image load
        // starts.
        if (pr.name != null) {
            holder.head.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(pr.icon_url).into(holder.head);
        } else {
            // Setting GONE explicitly matters because a recycled row may still be VISIBLE from an
            // earlier bind.
            holder.head.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView seq, profit, username, model, operator;
        public ImageView head;

        public ViewHolder(View view) {
            super(view);
            head = view.findViewById(R.id.iv_head);
            seq = view.findViewById(R.id.tv_seq);
            // The profit text goes into the layout's tv_delay view.
            profit = view.findViewById(R.id.tv_delay);
            username = view.findViewById(R.id.tv_username);
            model = view.findViewById(R.id.tv_model);
            operator = view.findViewById(R.id.tv_operator);
        }
    }
}
