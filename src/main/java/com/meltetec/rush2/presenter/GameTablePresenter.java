/*
 * Loads the game tables for one sid and hands them to GameTableActivity through a Nucleus
 * restartable. onCreate reads the current user's token once and registers the request.
 * requestGameTables stores the sid and then starts the request, and the factory reads that field
 * only when it runs, so the sid must be set first. Results are observed on the main thread, and
 * the latest one is cached for the attached activity.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.GameTables;
import com.meltetec.rush2.ui.activity.GameTableActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class GameTablePresenter extends RxPresenter<GameTableActivity> {
    final String TAG = getClass().getSimpleName();

    static final int REQUEST_GAME_TABLES = 1;
    static final int CREATE_GAME = 3;

    String token;
    String passcode;
    int sid, gid;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The token is taken once here, so requests made later by this presenter keep using this
        // value.
        token = Rush2.i.getCurrentUser().getToken();

        restartableLatestCache(REQUEST_GAME_TABLES,
                new Factory<Observable<ServerAPI.Response<GameTables>>>() {
                    @Override public Observable<ServerAPI.Response<GameTables>> create() {
                        final HashMap<String, Integer> params = new HashMap<>();
                        // sid is read when start() runs the factory, not at registration; before
                        // any requestGameTables call it is 0.
                        params.put("sid", sid);
                        return Rush2.getServerAPI().gameTables(token, params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<GameTableActivity, ServerAPI.Response<GameTables>>() {
                    @Override
                    public void accept(GameTableActivity tableActivity,
                                       ServerAPI.Response<GameTables> listResponse) throws Exception {
                        // The content is forwarded whatever the response status; this handler does
                        // not check it.
                        tableActivity.onTablesUpdate(listResponse.content);
                    }
                },
                new BiConsumer<GameTableActivity, Throwable>() {
                    @Override
                    public void accept(GameTableActivity tableActivity, Throwable throwable) throws Exception {
                        // Transport errors reach the view with code 0 and the throwable's message.
                        tableActivity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    public void requestGameTables(int sid) {
        Log.d(TAG, "in method requestGameTables");
        // This must come before start(), because the factory reads the field when it builds the
        // request.
        this.sid = sid;
        start(REQUEST_GAME_TABLES);
    }
}
