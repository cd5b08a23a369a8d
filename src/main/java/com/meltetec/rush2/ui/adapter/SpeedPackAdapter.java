/*
 * Lists SpeedPack entries as cards with a title, play info and available period, each with two
 * enter buttons of which only one is visible. Valid packs show btnEnter and invalid ones show
 * btnEnterGrey. Both open SpeedContestActivity with the pack id and validity as "pid" and
 * "enabled", and the normal button also passes the adapter's sceneName. setPackList swaps the list
 * reference without notifying the view, so the caller must notify after using it.
 */
package com.meltetec.rush2.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.SpeedPack;
import com.meltetec.rush2.ui.activity.SpeedContestActivity;

import java.util.List;

public class SpeedPackAdapter extends RecyclerView.Adapter<SpeedPackAdapter.MyViewHolder> {
    List<SpeedPack> mList;
    Context mContext;
    /**
     * Fixed at construction and sent as "scene_name" only from the normal enter button.
     */
    String sceneName;

    public SpeedPackAdapter(Context context, List<SpeedPack> data, String sceneName) {
        this.mList = data;
        this.mContext = context;
        this.sceneName = sceneName;
    }

    /**
     * Replaces the list reference only; call a notify method afterwards, or RecyclerView keeps
     * showing the old rows and count.
     */
    public void setPackList(List<SpeedPack> list){
        this.mList = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.speed_pack_card, parent, false);
        return new MyViewHolder(itemView);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, count, timestamp;
        public Button btnEnter, btnEnterGrey;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.pack_title);
            count = view.findViewById(R.id.pack_user_count);
            timestamp = view.findViewById(R.id.pack_time);
            btnEnter = view.findViewById(R.id.btn_enter);
            btnEnterGrey = view.findViewById(R.id.btn_enter_grey);
        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final SpeedPack pack = mList.get(position);
        holder.title.setText(pack.humanTitle());
        holder.count.setText(pack.playInfo());
        holder.timestamp.setText(pack.availablePeriod());
        // Both listeners are set on every bind even though one button is hidden, so a recycled
        // holder works whichever button the next pack needs.
        holder.btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                //给起始Activity和目标Activity赋值
                i.setClass(mContext, SpeedContestActivity.class);
                i.putExtra("pid", pack.getId());
                i.putExtra("scene_name", sceneName);
                // isValid() is evaluated when the button is pressed, so the extra reflects the
                // pack's state at that moment.
                i.putExtra("enabled", pack.isValid());
                mContext.startActivity(i);
            }
        });

        // Sends the same pid and enabled extras but no scene_name, so SpeedContestActivity gets no
        // scene name from this path.
        holder.btnEnterGrey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent();
                //给起始Activity和目标Activity赋值
                i.setClass(mContext, SpeedContestActivity.class);
                i.putExtra("pid", pack.getId());
                i.putExtra("enabled", pack.isValid());
                mContext.startActivity(i);
            }
        });

        // Exactly one of the two buttons is visible per row; the other is GONE, so it takes no
        // space.
        if (!pack.isValid()) {
            holder.btnEnter.setVisibility(View.GONE);
            holder.btnEnterGrey.setVisibility(View.VISIBLE);
        } else {
            holder.btnEnter.setVisibility(View.VISIBLE);
            holder.btnEnterGrey.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}
