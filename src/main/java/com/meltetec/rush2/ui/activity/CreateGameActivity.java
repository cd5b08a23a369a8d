/*
 * Form for creating a game. It shows the user's points, refreshed on every resume. On the OK
 * button it checks the stake, the player count and a 4-character password, then asks the presenter
 * to create a game named after the current user. Success returns CREATE_OK to the caller, while
 * failure returns -99 with a toast; both close the screen.
 */
package com.meltetec.rush2.ui.activity;

import android.os.Bundle;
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
import com.meltetec.rush2.model.GameInfo;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.presenter.CreateGamePresenter;

import nucleus5.factory.RequiresPresenter;
import nucleus5.view.NucleusAppCompatActivity;

@RequiresPresenter(CreateGamePresenter.class)
public class CreateGameActivity extends NucleusAppCompatActivity<CreateGamePresenter> implements View.OnClickListener {

	SVProgressHUD mSVProgressHUD;

	@BindView(R.id.et_password)
	EditText etPassword;
	@BindView(R.id.et_amount)
	EditText etAmount;
	@BindView(R.id.et_count)
	EditText etCount;
	@BindView(R.id.btn_ok)
	Button btnOk;
	@BindView(R.id.tv_profit)
	TextView tvProfit;

	/**
	 * Set only by onClick from the form; each click overwrites them.
	 */
	int consume = 0;
	int playersCount = 0;
	String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_game);
		ButterKnife.bind(this);

		mSVProgressHUD = new SVProgressHUD(this);
		btnOk.setOnClickListener(this);
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Runs every time the screen comes back into view, so the points stay current after
		// leaving it.
		getPresenter().refreshUser();
	}

	public void onUserRefreshed(User u) {
		tvProfit.setText(String.valueOf(u.getPoint()));
	}

	/**
	 * Empty, so a failed refresh leaves the previously shown points in place.
	 */
	public void onRefreshFailed(int status, String msg) {

	}

	public void onCreatedSuccess(GameInfo game) {
		// CREATE_OK tells the caller the game was created; onCreateFailed returns -99.
		setResult(GameTableActivity.CREATE_OK);
		finish();
	}

	public void onCreateFailed(int status, String msg) {
		setResult(-99);
		Toast.makeText(this, String.format("创建房间失败[%s]:%s", status, msg), Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void onClick(View v) {
		// A parse failure skips the remaining reads. Each click starts from 0, so an unparsed field
		// is rejected by the minimum checks below.
		consume = 0;
		playersCount = 0;
		try {
			consume = Integer.parseInt(etAmount.getText().toString());
			playersCount = Integer.parseInt(etCount.getText().toString());
			password = etPassword.getText().toString();
		} catch (Exception e) {

		}
		// Checks run in order and stop at the first failure, focusing the field at fault; for
		// example, amount 150 with count 2 fails only on the player count.
		if (consume < 100) {
			mSVProgressHUD.showErrorWithStatus("最少需要100积分");
			etAmount.requestFocus();
		} else if (playersCount < 3) {
			mSVProgressHUD.showErrorWithStatus("最少需要3人");
			etCount.requestFocus();
		} else if (password.length() != 4) {
			mSVProgressHUD.showErrorWithStatus("请输入4位数字密码");
			etPassword.requestFocus();
		} else {
			//创建游戏
			String name = String.format("%s创建的游戏", Rush2.i.getCurrentUser().getName());
			getPresenter().createGame(name, consume, playersCount, password);
		}

	}
}
