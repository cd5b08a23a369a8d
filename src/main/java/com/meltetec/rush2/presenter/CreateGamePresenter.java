/*
 * Backs the create-game screen with two server calls: refreshing the current user and creating a
 * game. createGame copies its arguments into fields and then starts the restartable, whose factory
 * reads those fields when it builds the request; refreshUser needs no arguments. Status 0 in a
 * response counts as success and goes to the activity's success callback. Any other status goes to
 * the failure callback with the server's status and message, and a thrown error goes to the
 * failure callback with code 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.GameInfo;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.CreateGameActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class CreateGamePresenter extends RxPresenter<CreateGameActivity> {
    static final String TAG = CreateGamePresenter.class.getSimpleName();
    static final int USER_REFRESH = 0;
    static final int CREATE_GAME = 1;

    /**
     * The token is set once in onCreate. The game fields are written by createGame just before its
     * request starts, and the factory reads them.
     */
    String token;
    String gameName;
    int gameProfit;
    int gamePlayerCount;
    String gamePasscode;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        token = Rush2.i.getCurrentUser().getToken();
        restartableLatestCache(USER_REFRESH,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        return Rush2.getServerAPI().refreshUser(token).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<CreateGameActivity, ServerAPI.Response<User>>() {
                    @Override
                    public void accept(CreateGameActivity acitivity, ServerAPI.Response<User> response) throws Exception {
                        // On success the refreshed user replaces the app-wide current user before
                        // the activity is told, so code that reads Rush2.i afterwards sees the new
                        // data.
                        if(response.status == 0) {
                            Rush2.i.setCurrentUser(response.content);
                            Log.d(TAG,response.content.toString());
                            acitivity.onUserRefreshed(response.content);
                        } else {
                            acitivity.onRefreshFailed(response.status, response.msg);
                        }
                    }
                }, new BiConsumer<CreateGameActivity, Throwable>() {
                    @Override
                    public void accept(CreateGameActivity activity, Throwable throwable) throws Exception {
                        // Thrown errors carry no server status, so code 0 is passed together with
                        // the exception message.
                        activity.onRefreshFailed(0, throwable.getMessage());
                    }
                });
        restartableLatestCache(CREATE_GAME,
                new Factory<Observable<ServerAPI.Response<GameInfo>>>() {
                    @Override
                    public Observable<ServerAPI.Response<GameInfo>> create() {
                        // The arguments map to server keys; for example, createGame("Room", 50, 4,
                        // "1234") sends {name=Room, value=50, max_player=4, password=1234}.
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("name", gameName);
                        params.put("value", gameProfit);
                        params.put("max_player", gamePlayerCount);
                        params.put("password", gamePasscode);
                        return Rush2.getServerAPI().createGame(token, params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<CreateGameActivity, ServerAPI.Response<GameInfo>>() {
                    @Override
                    public void accept(CreateGameActivity activity, ServerAPI.Response<GameInfo> res) throws Exception {
                        if(res.status == 0) {
                            // Success hands the created game's info to the activity; a non-zero
                            // status passes the server's code and message instead.
                            activity.onCreatedSuccess(res.content);
                        } else {
                            activity.onCreateFailed(res.status, res.msg);
                        }
                    }
                }, new BiConsumer<CreateGameActivity, Throwable>() {
                    @Override
                    public void accept(CreateGameActivity activity, Throwable throwable) throws Exception {
                        activity.onCreateFailed(0, throwable.getMessage());
                    }
                });
    }

    public void refreshUser() {
        start(USER_REFRESH);
    }

    /**
     * All four fields must be assigned before start, since start runs the factory immediately and
     * the factory reads them at that point.
     */
    public void createGame(String name, int reward, int maxPlayer, String passcode) {
        gameName = name;
        gameProfit = reward;
        gamePlayerCount = maxPlayer;
        gamePasscode = passcode;
        start(CREATE_GAME);
    }
}
