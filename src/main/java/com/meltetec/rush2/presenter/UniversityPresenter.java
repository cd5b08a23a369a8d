/*
 * Fetches the room list for the university screen through one Nucleus restartable, sending only
 * the user's token. requestRoom starts the request, the list goes to onUniversityUpdated, and any
 * error goes to onFailed with code 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.Room;
import com.meltetec.rush2.ui.activity.UniversityActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class UniversityPresenter extends RxPresenter<UniversityActivity> {
    final String TAG = getClass().getSimpleName();
    static final int REQUEST_ROOM = 1;
    String token;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Captured once at creation and reused by every request.
        token = Rush2.i.getCurrentUser().getToken();
        restartableLatestCache(REQUEST_ROOM,
                new Factory<Observable<ServerAPI.Response<List<Room>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<Room>>> create() {
                        // Calls the scanRoom variant that takes only the token, so no location is
                        // sent, unlike the speed scene screen.
                        return Rush2.getServerAPI().scanRoom(token).
                                subscribeOn(Schedulers.io()).
                                observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<UniversityActivity, ServerAPI.Response<List<Room>>>() {
                    @Override
                    public void accept(UniversityActivity universityActivity, ServerAPI.
                            Response<List<Room>> listResponse)
                            throws Exception {
                        // Content is handed over without checking the response status.
                        universityActivity.onUniversityUpdated(listResponse.content);

                    }
                },
                new BiConsumer<UniversityActivity, Throwable>() {
                    @Override
                    public void accept(UniversityActivity universityActivity, Throwable throwable)
                            throws Exception {
                        universityActivity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    /**
     * Takes no arguments; each call sends the same request with the same token.
     */
    public void requestRoom() {
        Log.d(TAG, "in method requestRoom");
        start(REQUEST_ROOM);
    }

}
