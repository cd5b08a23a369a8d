/*
 * Decides the starting user before the main screen opens. With no cached user it goes on at once
 * with an empty user. Otherwise it flags the cached user as synchronizing and asks the presenter
 * to sync it, and the success or failure callback then opens the main screen with the refreshed
 * user or an empty one.
 */
package com.meltetec.rush2.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.presenter.SplashPresenter;

import nucleus5.factory.RequiresPresenter;
import nucleus5.view.NucleusAppCompatActivity;

@RequiresPresenter(SplashPresenter.class)
public class SplashActivity extends NucleusAppCompatActivity<SplashPresenter> {
    static final  String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        User user = User.localLoad(this);

        if(user == null)
        {
            Log.d(TAG,"No User Info Found!");
            user = User.emptyUser();
            openMain(user);
        }else{
            user.synchronizing = true;
            getPresenter().syncUser(user);
        }
    }

    private void openMain(User user)
    {
        // Publishes the user globally before MainActivity starts. finish() then removes the splash
        // from the back stack, so Back does not return here.
        Rush2.i.setCurrentUser(user);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void onUserSyncSuccess(User u)
    {
        u.writeCache(this);
        u.synchronizing = false;
        openMain(u);
    }

    public void onUserSyncFailed(int status, String msg)
    {
        // On failure the app continues with an empty user, not the cached one.
        Toast.makeText(this,"刷新用户失败: " + msg,Toast.LENGTH_SHORT).show();
        openMain(User.emptyUser());
    }
}
