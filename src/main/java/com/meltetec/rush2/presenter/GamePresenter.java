/*
 * Runs the server calls of a single game screen: refreshing the player list, leaving, joining,
 * picking up and asking to start. Every public method writes the game id into a shared field, and
 * joinGame also writes the passcode, before starting the matching restartable. The factories read
 * these fields when they build each request, so a call with a different gid changes what any later
 * started or restarted request sends. Join and pickup treat status 0 as success and send other
 * statuses or thrown errors to their failure callbacks, while refresh only delivers the player
 * list. Requests run on the io scheduler and results arrive on the main thread.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.GameInfo;
import com.meltetec.rush2.model.GamePlayer;
import com.meltetec.rush2.ui.activity.GameActivity;
import com.meltetec.rush2.util.NetWorkSpeedUtils;
import com.meltetec.rush2.util.network.SimUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class GamePresenter extends RxPresenter<GameActivity> {
    final String TAG = getClass().getSimpleName();

    /**
     * Restartable ids. Only their distinctness matters, because start(id) uses them to find the
     * factory registered under the same id.
     */
    static final int REFRESH_PLAYER = 1;
    static final int PICKUP = 2;
    static final int GET_OUT = 3;
    static final int REQ_START = 4;
    static final int JOIN_GAME = 9;

    String token;
    int gid; //what game id this is in

    /**
     * joinGame stores this value and it is sent as password; no other request reads it.
     */
    String passcode;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The token is taken once from the current user, so all five requests send the same token
        // for as long as this presenter lives.
        token = Rush2.i.getCurrentUser().getToken();

        //获取所有参加game的用户的信息
        restartableLatestCache(REFRESH_PLAYER,
                new Factory<Observable<ServerAPI.Response<List<GamePlayer>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<GamePlayer>>> create() {
                        // The refresh request sends only the game id; for example,
                        // refreshPalyers(12) sends {gid=12}.
                        HashMap<String, Integer> params = new HashMap<>();
                        params.put("gid",gid);
                        return Rush2.getServerAPI().freshPlayers(token, params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<GameActivity, ServerAPI.Response<List<GamePlayer>>>() {
                    @Override
                    public void accept(GameActivity gameActivity, ServerAPI.Response<List<GamePlayer>> listResponse) throws Exception {
                        // The list is forwarded without checking the response status.
                        gameActivity.onUpdatePlayers(listResponse.content);
                    }
                }, new BiConsumer<GameActivity, Throwable>() {
                    @Override
                    public void accept(GameActivity gameActivity, Throwable throwable) throws Exception {
                    //do nothing if some error occur
                    }
                });

        //这里会请求服务器当前player退出本game
        restartableLatestCache(GET_OUT,
                new Factory<Observable<ServerAPI.Response<GameInfo>>>() {
                    @Override
                    public Observable<ServerAPI.Response<GameInfo>> create() {
                        HashMap<String, Integer> params = new HashMap<>();
                        params.put("gid",gid);
                        return Rush2.getServerAPI().outGame(token, params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<GameActivity, ServerAPI.Response<GameInfo>>() {
                    @Override
                    public void accept(GameActivity gameActivity, ServerAPI.Response<GameInfo> listResponse) throws Exception {

                    }
                }, new BiConsumer<GameActivity, Throwable>() {
                    @Override
                    public void accept(GameActivity gameActivity, Throwable throwable) throws Exception {

                    }
                });

        restartableLatestCache(JOIN_GAME,
                new Factory<Observable<ServerAPI.Response<GameInfo>>>() {
                    @Override
                    public Observable<ServerAPI.Response<GameInfo>> create() {
                        // The map holds Object values because it mixes the int game id, the
                        // location from Rush2.i and strings. The location is read when the factory
                        // runs, so a restart sends the position held at that time, not the one
                        // from the first joinGame call.
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("gid", gid);
                        params.put("lon", Rush2.i.lng);
                        params.put("lat", Rush2.i.lat);
                        // The application supplies the context for the SIM lookups, so this
                        // request also starts while no activity is attached.
                        params.put("net_type", SimUtils.getSimNetworkName(Rush2.i, 0));
                        params.put("op", SimUtils.getSimOperatorName(Rush2.i, 0));
                        params.put("mobile_model", NetWorkSpeedUtils.deviceModel());
                        // passcode is whatever joinGame last stored. A null passcode is put into
                        // the map as a null value.
                        params.put("password", passcode);
                        return Rush2.getServerAPI().joinGame(token, params)
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<GameActivity, ServerAPI.Response<GameInfo>>() {
                    @Override
                    public void accept(GameActivity activity, ServerAPI.Response<GameInfo> res) throws Exception {
                        // Status 0 is success. A non-zero status keeps the server's code and
                        // message, while thrown errors use code 0.
                        if(res.status == 0) {
                            activity.onJoinGameInfo(res.content);
                        } else {
                            activity.onJoinFailed(res.status, res.msg);
                        }
                    }
                }, new BiConsumer<GameActivity, Throwable>() {
                    @Override
                    public void accept(GameActivity activity, Throwable throwable) throws Exception {
                        activity.onJoinFailed(0, throwable.getMessage());
                    }
                });

        restartableLatestCache(PICKUP,
                new Factory<Observable<ServerAPI.Response<GameInfo>>>() {
                    @Override
                    public Observable<ServerAPI.Response<GameInfo>> create() {
                        HashMap<String, Integer> params = new HashMap<>();
                        // Pickup sends only the game id, read from the shared field when start
                        // runs the factory.
                        params.put("gid",gid);
                        return Rush2.getServerAPI().gamePickup(token, params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<GameActivity, ServerAPI.Response<GameInfo>>() {
                    @Override
                    public void accept(GameActivity activity, ServerAPI.Response<GameInfo> res) throws Exception {
                        if(res.status == 0) {
                            // The returned game info goes to onPickupOk on status 0; other
                            // statuses go to onPickupFailed with the server's code and message.
                            activity.onPickupOk(res.content);
                        } else {
                            activity.onPickupFailed(res.status, res.msg);
                        }
                    }
                }, new BiConsumer<GameActivity, Throwable>() {
                    @Override
                    public void accept(GameActivity activity, Throwable throwable) throws Exception {
                        activity.onPickupFailed(0, throwable.getMessage());
                    }
                });

        //这里将向服务器请求开始游戏
        restartableLatestCache(REQ_START,
                new Factory<Observable<ServerAPI.Response<GameInfo>>>() {
                    @Override
                    public Observable<ServerAPI.Response<GameInfo>> create() {
                        HashMap<String, Integer> params = new HashMap<>();
                        params.put("gid",gid);
                        return Rush2.getServerAPI().gameStart(token, params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<GameActivity, ServerAPI.Response<GameInfo>>() {
                    @Override
                    public void accept(GameActivity gameActivity, ServerAPI.Response<GameInfo> gameInfoResponse) throws Exception {
                    }
                }, new BiConsumer<GameActivity, Throwable>() {
                    @Override
                    public void accept(GameActivity gameActivity, Throwable throwable) throws Exception {

                    }
                });
    }

    public void refreshPalyers(int gid)
    {
        Log.d(TAG, "in method refreshPalyers");
        // gid is set before start because the factory reads it when start runs. It also becomes
        // the id sent by any other request started later.
        this.gid = gid;
        start(REFRESH_PLAYER);
    }

    public void outGame(int gid)
    {
        // Leaving overwrites gid like every other call, so later restarts of the other requests
        // use this id too.
        this.gid = gid;
        start(GET_OUT);
    }

    public void joinGame(int gid, String passcode)
    {
        Log.d(TAG, "in method joinGame");
        this.gid = gid;
        // Both fields are read inside the join factory, so they must be set before
        // start(JOIN_GAME).
        this.passcode = passcode;
        start(JOIN_GAME);
    }
    public void pickup(int gid) {
        this.gid = gid;
        start(PICKUP);
    }
    public void requestStart(int gid)
    {
        this.gid = gid;
        start(REQ_START);
    }
}
