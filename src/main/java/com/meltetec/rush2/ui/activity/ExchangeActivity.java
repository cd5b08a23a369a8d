/*
 * Lets a signed-in user trade points for a data package sent to a phone number. On creation it
 * prefills the number from the current user, shows the options in a three-column grid, and asks
 * the presenter for the options and a user refresh. The button checks the number and checks that
 * the selected option costs no more than the current points, then asks for confirmation before
 * calling exchange. onUserUpdated redraws the balance from the current user, and both success and
 * failure call it.
 */
package com.meltetec.rush2.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.meltetec.rush2.R;
import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.model.ExchangeOption;
import com.meltetec.rush2.presenter.ExchangePresenter;
import com.meltetec.rush2.ui.adapter.ExchangeOptionAdapter;
import com.meltetec.rush2.util.SimUtils;

import java.util.ArrayList;
import java.util.List;

import nucleus5.factory.RequiresPresenter;

@RequiresPresenter(ExchangePresenter.class)
public class ExchangeActivity extends AuthBaseActivity<ExchangePresenter> {

	ExchangeOptionAdapter adapter;
	/**
	 * Backing list for the adapter; onExchangeOptionsUpdated refills it in place, and the
	 * adapter's selectedPosition indexes into it.
	 */
	List<ExchangeOption.Option> options = new ArrayList<>();
	SVProgressHUD mSVProgressHUD;

	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;
	@BindView(R.id.tv_current_profit)
	TextView currentProfit;

	@BindView(R.id.textView8)
	TextView tips;
	@BindView(R.id.textView4)
	EditText toPhoneNumber;

	@BindView(R.id.button)
	Button btnExchange;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		setTitle("兑换流量");
		ButterKnife.bind(this);
		mSVProgressHUD = new SVProgressHUD(this);
		toPhoneNumber.setText(Rush2.i.getCurrentUser().getMobile());


		adapter = new ExchangeOptionAdapter(this, options);
		RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, 3);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setAdapter(adapter);





		btnExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String phoneNumber = toPhoneNumber.getText().toString();
				if (!SimUtils.isMobile(phoneNumber)) {
					mSVProgressHUD.showErrorWithStatus("请输入正确的手机号码！");
					return;
				}

				ExchangeOption.Option selected = null;
				try {
					// A selectedPosition outside the list throws here and leaves selected null.
					selected = options.get(adapter.selectedPosition);
				} catch (Exception ignored) {

				}
				// A missing selection is refused with the same message as an option that is too
				// costly; for example, an option costing 500 is refused when the user has 300
				// points.
				if (selected == null || selected.cost > Rush2.i.getCurrentUser().getPoint()) {
					mSVProgressHUD.showErrorWithStatus("您的积分不够兑换这个流量包！");
					return;
				}
				// Copied into a final local so the confirmation listener can use it.
				final int sid = selected.id;

				AlertDialog.Builder alert = new AlertDialog.Builder(ExchangeActivity.this);
				alert.setTitle("请确认是否兑换流量");
				alert.setMessage(String.format("兑换流量将使用您%s积分", selected.cost))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								mSVProgressHUD.showWithStatus("请等待...");
								// The balance shows dashes while the exchange is pending;
								// onExchangeSuccess writes the new value, onFailed the old one.
								currentProfit.setText("可兑换积分余额：----积分");
								getPresenter().exchange(sid);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog.
					public void onClick(DialogInterface dialog, int id) {

					}
				});
				alert.show();


			}
		});


		getPresenter().reqExchangeOptions();
		// Fills the grid and the balance after the screen opens.
		getPresenter().refreshUser();

	}

	public void onUserUpdated() {
		String txt = String.format("可兑换积分余额：%s积分", Rush2.i.getCurrentUser().getPoint());
		currentProfit.setText(txt);
	}

	public void onExchangeOptionsUpdated(ExchangeOption res) {
		tips.setText(res.tip);

		// The options are replaced wholesale, and the tip text comes from the same reply.
		options.clear();
		options.addAll(res.list);
		adapter.notifyDataSetChanged();
	}

	public void onExchangeSuccess(int userPoint) {
		// The given point total replaces the cached one before the balance is redrawn from it.
		Rush2.i.getCurrentUser().setPoint(userPoint);
		onUserUpdated();
		mSVProgressHUD.dismiss();
		Toast.makeText(ExchangeActivity.this, "兑换成功!", Toast.LENGTH_SHORT).show();
	}

	public void onFailed(int status, String msg) {
		// Replaces the waiting HUD with the server's error message, and the dashes with the balance.
		mSVProgressHUD.showErrorWithStatus(msg);
		onUserUpdated();
	}

}
