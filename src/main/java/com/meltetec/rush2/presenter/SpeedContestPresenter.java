/*
 * Drives a three-step pack flow for a contest screen: fetching pack info, a pre-open call and a
 * real open call, each registered as a Nucleus restartable whose latest result is cached and
 * delivered to the attached activity on the main thread. The public methods store their arguments
 * in fields and then start the matching restartable, whose factory reads those fields when it
 * builds the request. The real open call reuses the map handed to preOpen and adds the timestamp
 * from realOpen, so preOpen has to run first. Every network error reaches the activity as onFailed
 * with code 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.AsyncPackTopTend;
import com.meltetec.rush2.model.OpenPackHelperModel;
import com.meltetec.rush2.ui.activity.SpeedContestActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class SpeedContestPresenter extends RxPresenter<SpeedContestActivity> {

    /**
     * Restartable ids; each must be distinct within this presenter, because start and the result
     * caching are keyed by them.
     */
    static final int REQEUST_PACK_INFO = 0;
    static final int REQUEST_PRE_OPEN_PACK = 1;
    static final int REQUEST_REAL_OPEN_PACK = 2;
    /**
     * Read once in onCreate, so all three requests send the token of the user who was current when
     * the presenter was created.
     */
    public String token;
    public int packId;
    /**
     * Holds the caller's own map rather than a copy, so the "pid" and "ts" entries added by the
     * factories show up in that map too.
     */
    public HashMap<String,Object> phoneInfos;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        token = Rush2.i.getCurrentUser().getToken();
        restartableLatestCache(REQEUST_PACK_INFO,
                new Factory<Observable<ServerAPI.Response<AsyncPackTopTend>>>() {
                    @Override
                    public Observable<ServerAPI.Response<AsyncPackTopTend>> create() {
                        // A fresh map per request, unlike the pre-open and real-open factories,
                        // which write into phoneInfos.
                        HashMap<String,Object> map=new HashMap<>();
                        map.put("pid",packId);
                        return Rush2.getServerAPI().packTopTend(token,map)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<SpeedContestActivity, ServerAPI.Response<AsyncPackTopTend>>() {
                    @Override
                    public void accept(SpeedContestActivity activity, ServerAPI.Response<AsyncPackTopTend>
                            response) throws Exception {
                        // Only status 0 reaches the activity; any other status is dropped with no
                        // callback, so the screen gets neither detail nor failure.
                        if (response.status == 0) {
                            activity.requestPackDetail(response.content);
                        }
                    }
                },
                new BiConsumer<SpeedContestActivity, Throwable>() {
                    @Override
                    public void accept(SpeedContestActivity activity, Throwable throwable)
                            throws Exception {
                        // The code is always 0 here, so the activity cannot tell this error apart
                        // from the other two requests' errors by code.
                        activity.onFailed(0, throwable.getMessage());
                    }
                });

        restartableLatestCache(REQUEST_PRE_OPEN_PACK,
                new Factory<Observable<ServerAPI.Response<OpenPackHelperModel>>>() {
                    @Override
                    public Observable<ServerAPI.Response<OpenPackHelperModel>> create() {
                        // Overwrites any "pid" already in the caller's map with the id most
                        // recently passed to preOpen.
                        phoneInfos.put("pid",packId);
                        return Rush2.getServerAPI().preOpenRoomPack(token,phoneInfos)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<SpeedContestActivity, ServerAPI.Response<OpenPackHelperModel>>() {
                    @Override
                    public void accept(SpeedContestActivity activity, ServerAPI.
                            Response<OpenPackHelperModel> openPackHelperModelResponse)
                            throws Exception {
                        // No status check here: content is passed on whatever the status, so
                        // onPreRequest must cope with a failed or empty response.
                        activity.onPreRequest(openPackHelperModelResponse.
                                content);

                    }
                },
                new BiConsumer<SpeedContestActivity, Throwable>() {
                    @Override
                    public void accept(SpeedContestActivity activity, Throwable throwable)
                            throws Exception {
                        activity.onFailed(0, throwable.getMessage());
                    }
                });

        restartableLatestCache(REQUEST_REAL_OPEN_PACK,
                new Factory<Observable<ServerAPI.Response<OpenPackHelperModel>>>() {
                    @Override
                    public Observable<ServerAPI.Response<OpenPackHelperModel>> create() {
                        phoneInfos.put("pid",packId);
                        // Adds to the same map filled during preOpen. For example, after
                        // preOpen(7, info) and realOpen(7, ts), the request carries the phone
                        // entries plus pid 7 and ts.
                        phoneInfos.put("ts",pre_open_ts);
                        return Rush2.getServerAPI().realOpenRoomPack(token,phoneInfos)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<SpeedContestActivity, ServerAPI.Response<OpenPackHelperModel>>() {
                    @Override
                    public void accept(SpeedContestActivity activity, ServerAPI.
                            Response<OpenPackHelperModel> openPackHelperModelResponse)
                            throws Exception {
                        // As with the pre-open result, content is handed over without checking
                        // status.
                        activity.onRealRequest(openPackHelperModelResponse.
                                content);

                    }
                },
                new BiConsumer<SpeedContestActivity, Throwable>() {
                    @Override
                    public void accept(SpeedContestActivity activity, Throwable throwable)
                            throws Exception {
                        activity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    public void requestPackInfo(int id){
        packId=id;
        start(REQEUST_PACK_INFO);
    }

    /**
     * The map is kept by reference and later reused by realOpen.
     */
    public void preOpen(int packID, HashMap<String,Object> info){
        packId=packID;
        phoneInfos=info;
        start(REQUEST_PRE_OPEN_PACK);
    }

    /**
     * Set by realOpen just before its request starts; the factory reads it when it builds the
     * request.
     */
    public long pre_open_ts;

    /**
     * Depends on phoneInfos having been set by an earlier preOpen call, because the factory writes
     * into that map.
     */
    public void realOpen(int packID,long pre_open_ts){
        packId=packID;
        this.pre_open_ts=pre_open_ts;
        start(REQUEST_REAL_OPEN_PACK);
    }

}
