/*
 * Lists the university packs for one room through a single Nucleus restartable.
 * requestUniversityPack stores the room id and starts the request; the factory sends only that id,
 * as a string, with the token captured at creation. The list goes to onPackListUpdated, and errors
 * go to onFailed with code 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.UniversityPack;
import com.meltetec.rush2.ui.activity.UniversityPackActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class UniversityPackPresenter extends RxPresenter<UniversityPackActivity> {
    final String TAG = getClass().getSimpleName();
    static final int REQUEST_UNIVERSITY_PACK = 1;
    String token;
    /**
     * Read by the factory when it builds the request, so it must be assigned before start is
     * called.
     */
    int roomID;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Fixed when the presenter is created; later requests keep using it.
        token = Rush2.i.getCurrentUser().getToken();
        restartableLatestCache(REQUEST_UNIVERSITY_PACK,
                new Factory<Observable<ServerAPI.Response<List<UniversityPack>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<UniversityPack>>> create() {
                        // A string-to-string map, unlike the speed pack request, and it carries no
                        // coordinates.
                        HashMap<String, String> info = new HashMap<>();
                        info.put("room_id", String.valueOf(roomID));
                        return Rush2.getServerAPI().scanUniversityPack(token, info).
                                subscribeOn(Schedulers.io()).
                                observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<UniversityPackActivity, ServerAPI.Response<List<UniversityPack>>>() {
                    @Override
                    public void accept(UniversityPackActivity universityPackActivity, ServerAPI.
                            Response<List<UniversityPack>> listResponse)
                            throws Exception {
                        // No status check; the content is passed on whatever the server's status.
                        universityPackActivity.onPackListUpdated(listResponse.content);

                    }
                },
                new BiConsumer<UniversityPackActivity, Throwable>() {
                    @Override
                    public void accept(UniversityPackActivity universityPackActivity, Throwable
                            throwable) throws Exception {
                        universityPackActivity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    /**
     * Storing the id before start is what lets the factory send the room requested by this call.
     */
    public void requestUniversityPack(int roomId) {
        Log.d(TAG, "in method requestUniversityPack");
        roomID = roomId;
        start(REQUEST_UNIVERSITY_PACK);
    }
}
