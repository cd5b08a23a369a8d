/*
 * Shows ExchangeOption.Option entries as single-choice cards, each displaying the option's value
 * and its cost followed by "积分", with a check image on the selected row. selectedPosition is the
 * shared state. A click on any card stores that card's position there and rebinds the whole list,
 * so only the new row shows the mark. The owning screen reads selectedPosition to learn the
 * choice.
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
import com.meltetec.rush2.model.ExchangeOption;

import java.util.List;

public class ExchangeOptionAdapter extends RecyclerView.Adapter<ExchangeOptionAdapter.MyViewHolder>  {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView exchange1, exchange2;
        public ImageView selected;
        public View view;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            exchange1 = view.findViewById(R.id.tv_exchange1);
            exchange2 = view.findViewById(R.id.tv_exchange2);
            selected = view.findViewById(R.id.iv_selected);
        }
    }

    List<ExchangeOption.Option> mList;
    Context mContext;
    /**
     * Starts at 0, so the first option is preselected; with an empty list it matches no row.
     */
    public int selectedPosition = 0;

    public ExchangeOptionAdapter(Context cxt, List<ExchangeOption.Option> list) {
        mContext = cxt;
        mList = list;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final ExchangeOption.Option option = mList.get(position);
        // option.v must be non-null, since toString is called on it.
        holder.exchange1.setText(option.v.toString());
        holder.exchange2.setText(String.format("%s积分", option.cost));
        // The position is stored as the tag so the click handler reads the row it belongs to at
        // click time.
        holder.view.setTag(position);
        if (position == selectedPosition) {
            holder.selected.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so the row does not shift when
            // the selection moves.
            holder.selected.setVisibility(View.INVISIBLE);
        }
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition  = (int)v.getTag();
                // A full rebind is needed because both the previously selected row and the new one
                // must redraw their marks.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.exchange_card, parent, false);
        return new MyViewHolder(itemView);
    }
}
