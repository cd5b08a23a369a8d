/*
 * Fetches the current user's history list and delivers it to HistoriesActivity. onCreate takes the
 * token once and registers one restartable. Its factory calls the histories endpoint on an io
 * thread and observes on the main thread. request() starts it, and each start builds a fresh
 * request from the same token. The latest result is cached and delivered once the activity is
 * attached.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.History;
import com.meltetec.rush2.ui.activity.HistoriesActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class HistoriesPresenter extends RxPresenter<HistoriesActivity> {
    static final int REQ_HISTORIES = 0;

    String token;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Read once per presenter, so every histories request this presenter sends carries this
        // token.
        token = Rush2.i.getCurrentUser().getToken();

        restartableLatestCache(REQ_HISTORIES,
            new Factory<Observable<ServerAPI.Response<List<History>>>>() {

                @Override
                public Observable<ServerAPI.Response<List<History>>> create() {
                    return Rush2.getServerAPI().histories(token)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread());
                }
            }, new BiConsumer<HistoriesActivity, ServerAPI.Response<List<History>>>() {
                @Override
                public void accept(HistoriesActivity activity,
                                   ServerAPI.Response<List<History>> listResponse) throws Exception {
                    // Only status 0 reaches the view here. Other statuses produce no callback, so the
                    // view must not wait for one; network errors go to onFailed below.
                    if(listResponse.status == 0) {
                        activity.onRequestSuccess(listResponse.content);
                    }
                }
            }, new BiConsumer<HistoriesActivity, Throwable>() {
                @Override
                public void accept(HistoriesActivity activity, Throwable throwable) throws Exception {
                    // Transport errors are reported with code 0 and the throwable's message.
                    activity.onFailed(0, throwable.getMessage());
                }
            });
    }

    public void request()
    {
        // No arguments are needed because the request depends only on the token set in onCreate.
        start(REQ_HISTORIES);
    }
}
