/*
 * Drives two independent requests for HomeFragment: refreshing the signed-in user and loading the
 * banner ad list. Both are Nucleus restartables registered in onCreate and started by userRefresh
 * and requestAds. Each runs its network call on an io thread and delivers on the main thread. The
 * token is not read in onCreate: userRefresh supplies it and stores it before starting, because
 * the factory reads the field when it runs. A successful refresh also replaces the app-wide
 * current user.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.Ad;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.fragment.HomeFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class HomePresenter extends RxPresenter<HomeFragment> {
    private final static int USER_REFRESH = 1;
    private final static int LOAD_AD = 2;

    static final String TAG = "HomePresenter";

    String token;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        restartableLatestCache(USER_REFRESH,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        // token is null here until userRefresh has set it.
                        return Rush2.getServerAPI().refreshUser(token)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
            new BiConsumer<HomeFragment, ServerAPI.Response<User>>() {
                @Override
                public void accept(HomeFragment fragment, ServerAPI.Response<User> response) throws Exception {
                    if(response.status == 0) {
                        // The global user is updated before the fragment is told, so code reached
                        // from onUserUpdate already sees the new user through Rush2.i.
                        Rush2.i.setCurrentUser(response.content);
                        Log.d(TAG, response.content.toString());

                        fragment.onUserUpdate(response.content);
                    } else {
                        // Non-zero statuses pass the server's status and message on; transport
                        // errors go to onNetworkError instead.
                        fragment.onUserUpdateFailed(response.status, response.msg);
                    }
                }
            },
            new BiConsumer<HomeFragment, Throwable>() {
                @Override public void accept(HomeFragment fragment, Throwable throwable) throws Exception {
                    fragment.onNetworkError(throwable);
                }
            });

        restartableLatestCache(LOAD_AD,
                new Factory<Observable<ServerAPI.Response<List<Ad>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<Ad>>> create() {
                        return Rush2.getServerAPI().ads()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<HomeFragment, ServerAPI.Response<List<Ad>>>() {
                    @Override
                    public void accept(HomeFragment fragment, ServerAPI.Response<List<Ad>> res) throws Exception {
                        // Only status 0 updates the banner; other statuses produce no call on the
                        // fragment.
                        if(res.status == 0) {
                            fragment.onBannerUpdated(res.content);
                        }
                    }
                },
                new BiConsumer<HomeFragment, Throwable>() {
                    @Override public void accept(HomeFragment homeFragment, Throwable throwable) throws Exception {

                    }
                });
    }

    public void userRefresh(String token) {
        this.token = token;
        start(USER_REFRESH);
    }

    public void requestAds() {
        // There is no state to set first: the ads request takes no parameters.
        start(LOAD_AD);
    }
}
