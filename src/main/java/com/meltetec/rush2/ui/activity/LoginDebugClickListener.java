package com.meltetec.rush2.ui.activity;

import android.util.Log;
import android.view.View;

/**
 * Click handler shared by the three debug buttons on LoginActivity; each tap logs in through the
 * activity's presenter with the same fixed mobile number and password.
 */
class LoginDebugClickListener implements View.OnClickListener {

    final LoginActivity activity;

    LoginDebugClickListener(LoginActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        String password;
        String mobile;

        mobile = "13811111113";
        password = "123456";

        Log.d(LoginActivity.TAG, "mobile is: " + mobile);
        activity.getPresenter().login(mobile, password);

    }
}
