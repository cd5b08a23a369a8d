/*
 * Shows a score leaderboard with two tabs, user and model, each tagged with the kind passed to the
 * presenter. Tapping a tab goes through selectButton, which restyles the tabs, shows a progress
 * HUD and requests that kind. onLoadTopSuccess refills the shared list and dismisses the HUD,
 * while onFailed turns the HUD into an error. The Up button closes the activity.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.meltetec.rush2.R;
import com.meltetec.rush2.model.Tops;
import com.meltetec.rush2.presenter.TopPresenter;
import com.meltetec.rush2.ui.adapter.DividerItemDecoration;
import com.meltetec.rush2.ui.adapter.TopsAdapter;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;
import nucleus5.view.NucleusAppCompatActivity;

@RequiresPresenter(TopPresenter.class)
public class TopTabActivity extends NucleusAppCompatActivity<TopPresenter>{

    /**
     * The tabs below carry USER_KIND and MODEL_KIND as their tags.
     */
    public static final int USER_KIND = 1;
    public static final int MODEL_KIND = 2;
    public static final int NETWORK_KIND = 3;


    /**
     * The adapter holds this same instance, so updates must change its contents in place rather
     * than reassign the field.
     */
    public  List<Tops> list = new ArrayList<>();
    @BindView(R.id.tv_top_user)
    TextView topUser;
    @BindView(R.id.tv_top_model)
    TextView topModel;
    @BindView(R.id.list)
    RecyclerView recyclerView;

    SVProgressHUD mSVProgressHUD;

    TopsAdapter adapter;

    List<TextView> buttons;
    /**
     * Starts at 0, so the first selectButton call from onCreate differs from the bound view's
     * resource id and triggers the initial load.
     */
    int selectedButtonId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_top_tab);
        setTitle("积分榜单");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Binding must follow setContentView and precede the listener setup below, because topUser
        // and topModel stay null until bound.
        ButterKnife.bind(this);
        buttons = new ArrayList<>();
        buttons.add(topUser);

        topUser.setTag(USER_KIND);
        topUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(topUser);
            }
        });
        buttons.add(topModel);
        topModel.setTag(MODEL_KIND);
        topModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectButton(topModel);
            }
        });

        mSVProgressHUD = new SVProgressHUD(this);
        adapter = new TopsAdapter(list, this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 0));
        recyclerView.setAdapter(adapter);

        selectButton(topUser);

    }

    public void onLoadTopSuccess(List<Tops> list){
        this.list.clear();
        this.list.addAll(list);
        adapter.notifyDataSetChanged();
        mSVProgressHUD.dismiss();
    }


    /**
     * Replaces the progress HUD with the failure.
     */
    public void onFailed(int status, String msg){
        // The int status is formatted with %s, which gives its decimal text inside the message.
        mSVProgressHUD.showErrorWithStatus(String.format("网络操作失败[%s]，请重试！", status));
    }

    public void selectButton(TextView tv){
        // Tapping the tab that is already selected does nothing, so no repeated request or HUD
        // appears.
        if (selectedButtonId != tv.getId()){
            selectedButtonId = tv.getId();
            for (TextView button : buttons){
                button.setTextColor(getResources().getColor(R.color.gray));
                button.setBackgroundResource(R.mipmap.top_button);
            }
            tv.setBackgroundResource(R.mipmap.top_button_selected);
            tv.setTextColor(getResources().getColor(R.color.self_white));
            mSVProgressHUD.show();
            // The cast relies on the tags set in onCreate being boxed Integer values. For example,
            // tapping the model tab passes MODEL_KIND, which is 2.
            getPresenter().loadTops((Integer) tv.getTag());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
