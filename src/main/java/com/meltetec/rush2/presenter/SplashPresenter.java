/*
 * Refreshes a user from the server using that user's token, as the splash screen's single Nucleus
 * restartable. syncUser stores the token and starts the request. A response with status 0 goes to
 * onUserSyncSuccess; any other status goes to onUserSyncFailed with the server's code and message;
 * a thrown error goes to onUserSyncFailed with code 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.SplashActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class SplashPresenter extends RxPresenter<SplashActivity> {
    static final int SYNC_USER_BY_TOKEN = 1;
    /**
     * Set by syncUser, not from the current user, so a token from any passed user can be
     * refreshed.
     */
    String userToken;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        restartableLatestCache(SYNC_USER_BY_TOKEN,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        return Rush2.getServerAPI().refreshUser(userToken)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<SplashActivity, ServerAPI.Response<User>>() {
                    @Override
                    public void accept(SplashActivity splash, ServerAPI.Response<User>
                            userResponse) throws Exception {
                        if (userResponse.status == 0) {
                            splash.onUserSyncSuccess(userResponse.content);
                        }
                        else {
                            // Status here is never 0, since 0 took the branch above; a 0 in
                            // onUserSyncFailed therefore always comes from the error path.
                            splash.onUserSyncFailed(userResponse.status, userResponse.msg);
                        }
                    }
                },
                new BiConsumer<SplashActivity, Throwable>() {
                    @Override
                    public void accept(SplashActivity splash, Throwable throwable) throws Exception {
                        // Reuses the failure callback with code 0 and the exception message, which
                        // may be null.
                        splash.onUserSyncFailed(0, throwable.getMessage());
                    }
                });
    }

    public void syncUser(User u) {
        userToken = u.getToken();
        start(SYNC_USER_BY_TOKEN);
    }
}
