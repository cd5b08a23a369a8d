/*
 * Base for screens that need a signed-in user. On creation it enables the action bar's up button
 * and, if the current user has no token, starts the login screen for a result. A login result
 * other than LOGIN_OK finishes the screen, and the up button also finishes it.
 */
package com.meltetec.rush2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.model.User;

import nucleus5.presenter.Presenter;
import nucleus5.view.NucleusAppCompatActivity;

public abstract class AuthBaseActivity<P extends Presenter> extends NucleusAppCompatActivity<P> {

	/**
	 * Request code that ties the login result back to onActivityResult.
	 */
	public static final int REQ_LOGIN = 1099;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		User user = Rush2.i.getCurrentUser();
		String token = null;
		// Any exception while reading the token leaves token null, which the check below treats as
		// signed out.
		try {
			token = user.getToken();
		} catch (Exception ignored) {

		}

		if (token == null) {
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			// onCreate still returns normally, so a subclass's own setup runs while the login
			// screen is open.
			startActivityForResult(i, REQ_LOGIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The login screen signals success by returning LOGIN_OK as its result code. Any other
		// result closes this screen.
		if (requestCode == REQ_LOGIN && resultCode != LoginActivity.LOGIN_OK) {
			finish();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * Tells the user that a request failed; status 0 means the request itself failed.
	 */
	public void onFailed(int status, String msg) {
		Toast.makeText(this, String.format("网络操作失败[%s]，请重试！", status), Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			// The up arrow only closes this screen; it does not navigate to a parent screen.
			case android.R.id.home:
				finish();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

}
