/*
 * Loads the list of speed packs for one room through a single Nucleus restartable, sending the
 * room id and the app's current coordinates. requestSpeedPack stores the room id and starts the
 * request; the factory builds the parameters when it runs. The list goes to onPackListUpdated, and
 * errors go to onFailed with code 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.SpeedPack;
import com.meltetec.rush2.ui.activity.SpeedPackActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class SpeedPackPresenter extends RxPresenter<SpeedPackActivity> {
    final String TAG = getClass().getSimpleName();
    static final int REQUEST_SPEED_PACK = 1;
    String token;
    int roomID;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Captured once at creation; later requests reuse this token.
        token = Rush2.i.getCurrentUser().getToken();
        restartableLatestCache(REQUEST_SPEED_PACK,
                new Factory<Observable<ServerAPI.Response<List<SpeedPack>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<SpeedPack>>> create() {
                        // Built anew for every run, so each request carries the latitude and
                        // longitude held at that moment, not those from an earlier run.
                        HashMap<String, Object> info = new HashMap<>();
                        // Sent as a string, unlike the numeric coordinates that follow.
                        info.put("room_id", String.valueOf(roomID));
                        info.put("lon", Rush2.i.lng);
                        info.put("lat", Rush2.i.lat);
                        return Rush2.getServerAPI().
                                scanSpeedPack(token, info).
                                subscribeOn(Schedulers.io()).
                                observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<SpeedPackActivity, ServerAPI.Response<List<SpeedPack>>>() {
                    @Override
                    public void accept(SpeedPackActivity speedPackActivity, ServerAPI.
                            Response<List<SpeedPack>> listResponse)
                            throws Exception {
                        // The content is passed on without checking status, so the activity
                        // receives whatever list the server returned, possibly null.
                        speedPackActivity.onPackListUpdated(listResponse.content);

                    }
                },
                new BiConsumer<SpeedPackActivity, Throwable>() {
                    @Override
                    public void accept(SpeedPackActivity speedPackActivity, Throwable throwable)
                            throws Exception {
                        speedPackActivity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    /**
     * The id must be stored before start, because the factory reads roomID when it builds the
     * request.
     */
    public void requestSpeedPack(int roomId) {
        Log.d(TAG, "in method requestSpeedPack");
        roomID = roomId;
        start(REQUEST_SPEED_PACK);
    }
}
