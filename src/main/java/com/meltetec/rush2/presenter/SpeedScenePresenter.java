/*
 * Fetches nearby rooms for the speed scene screen using one Nucleus restartable. requestRoom only
 * starts the request; the factory reads the app-wide latitude and longitude when it builds the
 * request, so each call uses the coordinates held at that time. The room list goes to
 * onSpeedSceneUpdated, and any error goes to onFailed with code 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.Room;
import com.meltetec.rush2.ui.activity.SpeedSceneActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class SpeedScenePresenter extends RxPresenter<SpeedSceneActivity> {
    final String TAG = getClass().getSimpleName();
    static final int REQUEST_ROOM = 1;
    String token;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Taken from the current user at creation and reused for every later request.
        token = Rush2.i.getCurrentUser().getToken();
        restartableLatestCache(REQUEST_ROOM,
                new Factory<Observable<ServerAPI.Response<List<Room>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<Room>>> create() {
                        // A new map is built per request, so the coordinates are sampled when the
                        // request is made, not when the presenter is created.
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("lat", Rush2.i.lat);
                        data.put("lon", Rush2.i.lng);
                        return Rush2.getServerAPI().
                                scanRoom(token, data).
                                subscribeOn(Schedulers.io()).
                                observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<SpeedSceneActivity, ServerAPI.Response<List<Room>>>() {
                    @Override
                    public void accept(SpeedSceneActivity speedSceneActivity, ServerAPI.
                            Response<List<Room>> listResponse)
                            throws Exception {
                        // No status check; content is handed over even when the server reports a
                        // failure.
                        speedSceneActivity.onSpeedSceneUpdated(listResponse.content);

                    }
                },
                new BiConsumer<SpeedSceneActivity, Throwable>() {
                    @Override
                    public void accept(SpeedSceneActivity speedSceneActivity, Throwable throwable)
                            throws Exception {
                        speedSceneActivity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    /**
     * Takes no parameters; repeated calls resend the latest coordinates.
     */
    public void requestRoom() {
        Log.d(TAG, "in method requestRoom");
        start(REQUEST_ROOM);
    }
}
