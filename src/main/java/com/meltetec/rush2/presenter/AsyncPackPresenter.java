/*
 * Drives the three server calls behind opening a pack: fetching its info, a pre-open request and a
 * real-open request. Each public method stores its arguments in fields and then starts a
 * restartable, and that restartable's factory reads the fields when it builds the request, so the
 * fields must be set before start. Every call runs on the io scheduler and reaches the attached
 * AsyncPackActivity on the main thread, with thrown errors sent to onFailed with code 0. realOpen
 * reuses the map that preOpen stored, so preOpen has to run first.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.AsyncPackTopTend;
import com.meltetec.rush2.model.OpenPackHelperModel;
import com.meltetec.rush2.ui.activity.AsyncPackActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class AsyncPackPresenter extends RxPresenter<AsyncPackActivity> {

    /**
     * Restartable ids. They only need to differ from each other within this presenter, because
     * start(id) looks up the factory registered under the same id.
     */
    static final int REQEUST_PACK_INFO = 0;
    static final int REQUEST_PRE_OPEN_PACK = 1;
    static final int REQUEST_REAL_OPEN_PACK = 2;

    /**
     * These fields are shared by the factories below. Each factory reads them when it runs, not
     * when it is registered, so a request sends the latest values set by the public methods.
     */
    public String token;
    public int packId;
    public HashMap<String, Object> phoneInfos;
    public long pre_open_ts;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        // The token is read once when the presenter is created, so every request from this
        // presenter carries the token the current user had at that moment.
        token = Rush2.i.getCurrentUser().getToken();

        restartableLatestCache(REQEUST_PACK_INFO,
                new Factory<Observable<ServerAPI.Response<AsyncPackTopTend>>>() {
            @Override
            public Observable<ServerAPI.Response<AsyncPackTopTend>> create() {
                HashMap<String, Object> params = new HashMap<>();
                // Only the pack id is sent; for example, requestPackInfo(7) produces the params
                // {pid=7}.
                params.put("pid", packId);
                return Rush2.getServerAPI().packTopTend(token, params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        }, new BiConsumer<AsyncPackActivity, ServerAPI.Response<AsyncPackTopTend>>() {
            @Override
            public void accept(AsyncPackActivity asyncPackActivity, ServerAPI.Response<AsyncPackTopTend> listResponse) throws Exception {
                // The response content goes to the activity without any status check here.
                asyncPackActivity.requestPackDetail(listResponse.content);
            }
        },new BiConsumer<AsyncPackActivity, Throwable>() {
            @Override
            public void accept(AsyncPackActivity asyncPackActivity, Throwable throwable) throws Exception {
                asyncPackActivity.onFailed(0, throwable.getMessage());
            }
        });

        restartableLatestCache(REQUEST_PRE_OPEN_PACK,
                new Factory<Observable<ServerAPI.Response<OpenPackHelperModel>>>() {
                    @Override
                    public Observable<ServerAPI.Response<OpenPackHelperModel>> create() {
                        // Adds pid into the caller's own map that was passed to preOpen, so that
                        // map also holds the pack id once the request is built.
                        phoneInfos.put("pid", packId);

                        return Rush2.getServerAPI().preOpenRoomPack(token, phoneInfos)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<AsyncPackActivity, ServerAPI.Response<OpenPackHelperModel>>() {
                    @Override
                    public void accept(AsyncPackActivity asyncPackActivity, ServerAPI.Response<OpenPackHelperModel> openPackHelperModelResponse) throws Exception {
                        asyncPackActivity.onPreRequest(openPackHelperModelResponse.content);
                    }
                },new BiConsumer<AsyncPackActivity, Throwable>() {
                    @Override
                    public void accept(AsyncPackActivity asyncPackActivity, Throwable throwable) throws Exception {
                        asyncPackActivity.onFailed(0, throwable.getMessage());
                    }
                });

        restartableLatestCache(REQUEST_REAL_OPEN_PACK,
                new Factory<Observable<ServerAPI.Response<OpenPackHelperModel>>>() {
                    @Override
                    public Observable<ServerAPI.Response<OpenPackHelperModel>> create() {
                        // phoneInfos is the map stored by preOpen; if preOpen was never called it
                        // is null and building this request fails. For example, preOpen(7, info)
                        // followed by realOpen(7, 12345) sends the entries of info plus pid=7 and
                        // ts=12345.
                        phoneInfos.put("pid", packId);
                        phoneInfos.put("ts", pre_open_ts);

                        return Rush2.getServerAPI().realOpenRoomPack(token, phoneInfos)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<AsyncPackActivity, ServerAPI.Response<OpenPackHelperModel>>() {
                    @Override
                    public void accept(AsyncPackActivity asyncPackActivity, ServerAPI.Response<OpenPackHelperModel> openPackHelperModelResponse) throws Exception {
                        asyncPackActivity.onRealRequest(openPackHelperModelResponse.content);
                    }
                },new BiConsumer<AsyncPackActivity, Throwable>() {
                    @Override
                    public void accept(AsyncPackActivity asyncPackActivity, Throwable throwable) throws Exception {
                        asyncPackActivity.onFailed(0, throwable.getMessage());
                    }
                });

    }

    public void requestPackInfo(int packId)
    {
        // packId must be assigned before start, because start runs the factory at once and the
        // factory reads the field then. Starting again under the same id replaces the earlier
        // subscription.
        this.packId = packId;
        start(REQEUST_PACK_INFO);
    }

    public void preOpen(int packID, HashMap<String,Object> phoneNetInfos)
    {
        this.packId = packID;
        phoneInfos = phoneNetInfos;
        start(REQUEST_PRE_OPEN_PACK);
    }

    /**
     * The ts argument is kept in pre_open_ts and sent under the key ts, next to the device map
     * that preOpen stored.
     */
    public void realOpen(int packID, long ts)
    {
        this.packId = packID;
        pre_open_ts = ts;

        start(REQUEST_REAL_OPEN_PACK);
    }
}
