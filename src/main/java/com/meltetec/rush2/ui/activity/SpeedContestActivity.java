/*
 * Screen for one network-speed contest pack, chosen by pid from the intent extras together with
 * its scene name and an enabled flag. The presenter loads the pack's details and ranking into
 * requestPackDetail, which fills the title, the status line and the list. When the pack is
 * enabled, a pull-to-refresh joins the contest in two steps: preOpen with netInfos, then
 * onPreRequest calls realOpen with the returned ts, and onRealRequest reloads the pack and ends
 * the refresh. netInfos is filled in onResume, which runs after onCreate and before the user can
 * pull. A connection that is not mobile triggers a warning dialog and is reported as "wifi".
 */
package com.meltetec.rush2.ui.activity;

import android.content.Context;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.AsyncPackTopTend;
import com.meltetec.rush2.model.OpenPackHelperModel;
import com.meltetec.rush2.model.SpeedContestRecord;
import com.meltetec.rush2.presenter.SpeedContestPresenter;
import com.meltetec.rush2.ui.adapter.SpeedContestAdapter;
import com.meltetec.rush2.util.ShareUtils;
import com.meltetec.rush2.util.TelInfo;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nucleus5.factory.RequiresPresenter;
import nucleus5.view.NucleusAppCompatActivity;

@RequiresPresenter(SpeedContestPresenter.class)
public class SpeedContestActivity extends NucleusAppCompatActivity<SpeedContestPresenter> {

    /** 活动用户所选择的场景 */
    public int pid;

    /** 活动用户所选择的场景 */
    public String sceneName;

    // 活动标题
    TextView tvPackTitle;

    // 显示拼团状态
    TextView tvStatus;

    // 绑定规则说明
    @BindView(R.id.textView6)
    TextView tvRule;

    // 当前活动是否有效
    boolean packValid = false;

    private List<SpeedContestRecord> mList;
    private SpeedContestAdapter mMyAdapter;
    private RecyclerView mRecyclerView;

    RefreshLayout refreshLayout;

    TelInfo info;
    String model;
    String operator;

    @BindView(R.id.btn_share)
    Button btn_share;

    String networkName;

    /**
     * Device and network fields sent with preOpen: net_type, op and mobile_model.
     */
    HashMap<String, Object> netInfos;

    static final String TAG = "SpeedContestActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_contest);

        // 绑定资源
        ButterKnife.bind(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // 获取自己所使用的场景数据
        pid = getIntent().getExtras().getInt("pid");
        sceneName = getIntent().getExtras().getString("scene_name");
        setTitle(String.format("网速测试-%s",sceneName));
        // 获取手机网络信息
        info = TelInfo.getInstance(getBaseContext());

        // 获取页面指针，方便页面数据刷新
        tvPackTitle = findViewById(R.id.tv_pack_title);

        tvStatus = findViewById(R.id.textView3);

        // 活动是否仍然有效
        packValid = getIntent().getExtras().getBoolean("enabled");

        // 数据初始化
        netInfos = new HashMap<>();
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // Only an active mobile connection is read from the SIM. Wi-Fi or no connection at all
        // shows the dialog and sets "wifi".
        if (ni!=null && ni.getType()==ConnectivityManager.TYPE_MOBILE){
            networkName = TelInfo.getNetworkName(info.getSim1_NetType());
        }else{
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("请使用移动网络");
            alert.setMessage(R.string.speed_mobile_network_only);
            alert.setPositiveButton("确定", null);
            alert.show();

            networkName = "wifi";
        }

        // 初始化加载控件，并设置两个加载监听
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        // An ended pack gets no listeners, and refresh is disabled so it cannot be pulled to join.
        if (packValid) {
            refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(RefreshLayout refreshlayout) {

                    // 直接进入预拼团操作
                    getPresenter().preOpen(pid, netInfos);

                    Log.d(TAG,"setOnRefreshListener -> onRefresh");
                }
            });
            refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
                @Override
                public void onLoadmore(RefreshLayout refreshlayout) {
                    // Nothing more is loaded; the load-more animation just ends after 2000 ms.
                    refreshlayout.finishLoadmore(2000);

                    Log.d(TAG,"setOnLoadmoreListener -> onLoadmore");
                }
            });
        }else{
            setTitle("网速测试 - 已经结束");
            refreshLayout.setEnableRefresh(false);
        }

        // 绑定记录数据显示
        mList = new ArrayList<>();
        mRecyclerView = findViewById(R.id.rv_record_list);

        // 创建布局管理器
        LinearLayoutManager llm = new LinearLayoutManager(this);
        // 设置布局管理器
        mRecyclerView.setLayoutManager(llm);

        //创建并设置Adapter
        mMyAdapter = new SpeedContestAdapter(this, mList, packValid);
        // The adapter keeps mList, so requestPackDetail refills that same list instead of
        // replacing it.
        mRecyclerView.setAdapter(mMyAdapter);

        // 针对具体的描述信息
        getPresenter().requestPackInfo(this.pid);

        // 拼团分享功能
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared link passes pid as num in a share_room page with type=speed.
                ShareUtils.showShare(
                        SpeedContestActivity.this
                        , getString(R.string.share_title_knockPassWord)
                        , getString(R.string.share_text)
                        , String.format("%s/share/share_room.html?type=speed&num=%s", "http://rush.example", pid)
                );
            }
        });

        // 绑定规则说明
        tvRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder   alert = new AlertDialog.Builder(SpeedContestActivity.this);
                alert.setTitle("比拼规则");
                alert.setMessage(R.string.speed_rule_explain);
                alert.setPositiveButton("确定", null);
                alert.show();
            }
        });
    }

    public void requestPackDetail(AsyncPackTopTend details){
        this.tvPackTitle.setText(details.packTitle());
        // Fills the reward count from maxPlayerCount and the entrant count from
        // currentPlayerCount; 10 and 3, for example, give a top-10 reward with 3 entrants.
        tvStatus.setText(String.format("网速前%s名奖励，已有%s人参加测试", details.maxPlayerCount,details.currentPlayerCount));
        // The server can mark a pack ended even when the intent said enabled. The title is struck
        // through and pull-to-refresh is switched off.
        if (!details.valid()) {
            setTitle("网速测试 - 已经结束");
            tvPackTitle.getPaint().setFlags(tvPackTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            refreshLayout.setEnableRefresh(false);
        }
        // Clears before adding so each reload replaces the ranking instead of appending to it.
        mList.clear();
        mList.addAll(details.tops);
        mMyAdapter.notifyDataSetChanged();

    }



    public void onPreRequest(OpenPackHelperModel res){
        // 发起第二阶段请求 - 真实拼团
        getPresenter().realOpen(pid, res.ts);
    }

    public void onRealRequest(OpenPackHelperModel res){

        // 重新获取最新的团队信息
        getPresenter().requestPackInfo(this.pid);

        // 修改加载状态
        refreshLayout.finishRefresh(500);

    }

    /**
     * A request failed: the user is told, and a pull that was joining the contest ends.
     */
    public void onFailed(int status, String msg) {
        Toast.makeText(this, String.format("网络操作失败[%s]，请重试！", status), Toast.LENGTH_SHORT).show();
        // Zero delay ends the pull animation at once.
        refreshLayout.finishRefresh(0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 填写固定状态信息
        operator = TelInfo.operatorName(info.getSim1_MCC_MNC());
        // Gives a MODEL-MANUFACTURER string.
        model = String.format("%s-%s", Build.MODEL, Build.MANUFACTURER);

        // Writing the same keys again overwrites the earlier values, so the map keeps three
        // entries.
        this.netInfos.put("net_type",networkName);
        this.netInfos.put("op", operator);
        this.netInfos.put("mobile_model", model);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
