/*
 * Fetches the game scenes near the device's current position and passes them to GameSceneActivity.
 * requestGameScene starts the single restartable, whose factory reads the location from Rush2.i
 * when it runs, so each start sends the position held at that moment. Success content goes to
 * onGameSceneUpdate without a status check, and thrown errors go to onFailed with code 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.GameScenes;
import com.meltetec.rush2.ui.activity.GameSceneActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class GameScenePresenter extends RxPresenter<GameSceneActivity> {
    final String TAG = getClass().getSimpleName();
    final static  int REQUEST_GAME_SCENE = 1;

    String token;
    double lat;
    double lng;
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // The token is read once at creation and reused for every scene request.
        token = Rush2.i.getCurrentUser().getToken();
        restartableLatestCache(REQUEST_GAME_SCENE,
                new Factory<Observable<ServerAPI.Response<GameScenes>>>() {
                    @Override
                    public Observable<ServerAPI.Response<GameScenes>> create() {
                        // The map holds Double values because only the two coordinates are sent,
                        // under the keys lon and lat.
                        HashMap<String, Double> params = new HashMap<>();
                        params.put("lon", Rush2.i.lng);
                        params.put("lat", Rush2.i.lat);
                        return Rush2.getServerAPI().gameScene(token, params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<GameSceneActivity, ServerAPI.Response<GameScenes>>() {
                    @Override
                    public void accept(GameSceneActivity gameSceneActivity, ServerAPI.Response<GameScenes> listResponse) throws Exception {
                        gameSceneActivity.onGameSceneUpdate(listResponse.content);
                    }
                }, new BiConsumer<GameSceneActivity, Throwable>() {
                    @Override
                    public void accept(GameSceneActivity gameSceneActivity, Throwable throwable) throws Exception {
                        gameSceneActivity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    public void requestGameScene()
    {
        Log.d(TAG, "in method requestGameScene");
        // Calling this again replaces any running request under this id, and the result is
        // delivered once the activity is attached.
        start(REQUEST_GAME_SCENE);
    }

}
