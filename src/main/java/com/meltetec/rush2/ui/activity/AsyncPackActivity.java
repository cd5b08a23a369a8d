/*
 * Shows a pack's title and its list of top records. When the launching intent marks the pack
 * enabled, a pull-down gesture opens the pack in two steps. onCreate reads the pack id and flag
 * from the intent extras, gathers the SIM network name, operator and device model into netInfos,
 * wires the refresh listeners and asks the presenter for the pack info. A pull calls preOpen with
 * netInfos; onPreRequest hands the returned ts to realOpen, and onRealRequest reloads the pack
 * info and closes the pull indicator.
 */
package com.meltetec.rush2.ui.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.meltetec.rush2.R;
import com.meltetec.rush2.model.SpeedContestRecord;
import com.meltetec.rush2.model.AsyncPackTopTend;
import com.meltetec.rush2.model.OpenPackHelperModel;
import com.meltetec.rush2.presenter.AsyncPackPresenter;
import com.meltetec.rush2.ui.adapter.AsyncPackRecordsAdapter;
import com.meltetec.rush2.util.network.SimUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nucleus5.factory.RequiresPresenter;
import nucleus5.view.NucleusAppCompatActivity;

@RequiresPresenter(AsyncPackPresenter.class)
public class AsyncPackActivity extends NucleusAppCompatActivity<AsyncPackPresenter> {

	static final String TAG = "AsyncPackActivity";

	private RecyclerView mRecyclerView;
	private AsyncPackRecordsAdapter mMyAdapter;
	private List<SpeedContestRecord> mList;

	String networkName;
	String operator;
	String model;
	/**
	 * Sent with every preOpen call, under the keys net_type, op and mobile_model; filled once in
	 * onCreate.
	 */
	HashMap<String, Object> netInfos;

	public int pid;
	/**
	 * Comes from the intent's enabled extra; it decides whether pulling is possible and is also
	 * given to the adapter.
	 */
	boolean packValid = false;

	RefreshLayout refreshLayout;

	TextView tvPackTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_async_pack);

		tvPackTitle = findViewById(R.id.tvPackTitle);

		pid = getIntent().getExtras().getInt("pid");
		packValid = getIntent().getExtras().getBoolean("enabled");

		networkName = SimUtils.getSimNetworkName(this, 0);
		operator = SimUtils.getSimOperatorName(this, 0);
		model = String.format("%s-%s", android.os.Build.MODEL, android.os.Build.MANUFACTURER);
		netInfos = new HashMap<>();
		netInfos.put("net_type", networkName);
		netInfos.put("op", operator);
		netInfos.put("mobile_model", model);

		refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

		if (packValid) {
			refreshLayout.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh(RefreshLayout refreshlayout) {
					getPresenter().preOpen(pid, netInfos);
					Log.d(TAG, "setOnRefreshListener -> onRefresh");
				}
			});

			refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
				@Override
				public void onLoadmore(RefreshLayout refreshlayout) {
					// Load-more fetches nothing; the footer is simply closed after 2000 ms.
					refreshlayout.finishLoadmore(2000);
					Log.d(TAG, "setOnLoadmoreListener -> onLoadmore");
				}
			});
		} else {
			// A disabled pack can still be viewed but never pulled.
			refreshLayout.setEnableRefresh(false);
		}

		// requestPackDetail refills this same list in place and then notifies the adapter, which
		// receives it below.
		mList = new ArrayList<>();
		mRecyclerView = findViewById(R.id.recyclerView);
		// use a linear layout manager
		LinearLayoutManager llm = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(llm);
		// specify an adapter
		mMyAdapter = new AsyncPackRecordsAdapter(this, mList, packValid);
		mRecyclerView.setAdapter(mMyAdapter);

		// The first load happens on creation, whether or not the pack is enabled.
		getPresenter().requestPackInfo(pid);
	}

	public void requestPackDetail(AsyncPackTopTend details) {
		tvPackTitle.setText(details.packTitle());
		// Invalid packs keep their title but show it struck through, and cannot be pulled.
		if (!details.valid()) {
			tvPackTitle.getPaint().setFlags(tvPackTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			refreshLayout.setEnableRefresh(false);
		}

		// The whole list is replaced on each reply, so the reload after opening shows the fresh
		// records.
		mList.clear();
		mList.addAll(details.tops);
		mMyAdapter.notifyDataSetChanged();

	}

	public void onPreRequest(OpenPackHelperModel res) {
		// Second step of opening: the ts from the pre-open reply goes to realOpen.
		getPresenter().realOpen(pid, res.ts);
	}

	public void onRealRequest(OpenPackHelperModel res) {
		getPresenter().requestPackInfo(pid);
		// The pull indicator closes 500 ms after the reload is requested, without waiting for its
		// reply.
		refreshLayout.finishRefresh(500);
	}

	/**
	 * A request failed: the user is told, and a pull that was opening the pack ends.
	 */
	public void onFailed(int status, String msg) {
		Toast.makeText(this, String.format("网络操作失败[%s]，请重试！", status), Toast.LENGTH_SHORT).show();
		// A delay of 0 closes the indicator at once.
		refreshLayout.finishRefresh(0);
	}


}
