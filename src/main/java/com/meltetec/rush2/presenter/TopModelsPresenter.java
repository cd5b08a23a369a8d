/*
 * Loads one of three ranking lists (users, models, operators) for a fragment, each as its own
 * Nucleus restartable keyed 1, 2 and 3. loadTops starts whichever id it is given, and all three
 * deliver to the same onLoadTopSuccess, so the fragment cannot tell from the call which list
 * arrived. Lists started earlier stay started when another is loaded, so on reattach the cached
 * response of each started list can be delivered again. Errors from any list reach onFailed with
 * code 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.Tops;
import com.meltetec.rush2.ui.fragment.BaseTopFragment;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class TopModelsPresenter extends RxPresenter<BaseTopFragment> {

    static final String TAG = TopModelsPresenter.class.getSimpleName();

    /**
     * These values double as the topKind argument to loadTops, so callers have to pass exactly one
     * of them.
     */
    static final int LOAD_TOP_USERS = 1;
    static final int LOAD_TOP_MODELS = 2;
    static final int LOAD_TOP_OPERATORS = 3;


    @Override
    protected void onCreate(Bundle savedState) {
    super.onCreate(savedState);

        // Takes no request parameters and no token, so each run fetches the same list.
        restartableLatestCache(LOAD_TOP_USERS,
                new Factory<Observable<ServerAPI.Response<List<Tops>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<Tops>>> create() {
                        return Rush2.getServerAPI().topUsers()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<BaseTopFragment, ServerAPI.Response<List<Tops>>>() {
                    @Override
                    public void accept(BaseTopFragment topFragment, ServerAPI.Response<List<Tops>> res)
                            throws Exception {
                        // All three lists land in this one callback, so the fragment must keep
                        // track of which kind it asked for.
                        topFragment.onLoadTopSuccess(res.content);
                    }
                },
                new BiConsumer<BaseTopFragment, Throwable>() {
                    @Override
                    public void accept(BaseTopFragment topFragment, Throwable throwable)
                            throws Exception {
                        // Code 0 for every list, so errors are also not tied to a kind.
                        topFragment.onFailed(0, throwable.getMessage());
                    }
                });

        // Same callback pair as the users list; only the API call differs.
        restartableLatestCache(LOAD_TOP_MODELS,
                new Factory<Observable<ServerAPI.Response<List<Tops>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<Tops>>> create() {

                        return Rush2.getServerAPI().topModels()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<BaseTopFragment, ServerAPI.Response<List<Tops>>>() {
                    @Override
                    public void accept(BaseTopFragment topFragment, ServerAPI.Response<List<Tops>> res)
                            throws Exception {
                        topFragment.onLoadTopSuccess(res.content);
                    }
                },
                new BiConsumer<BaseTopFragment, Throwable>() {
                    @Override
                    public void accept(BaseTopFragment topFragment, Throwable throwable)
                            throws Exception {
                        topFragment.onFailed(0, throwable.getMessage());
                    }
                });

        // Registered last; its id 3 is the top of the LOAD_TOP_* range.
        restartableLatestCache(LOAD_TOP_OPERATORS,
                new Factory<Observable<ServerAPI.Response<List<Tops>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<Tops>>> create() {

                        return Rush2.getServerAPI().topOperators()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<BaseTopFragment, ServerAPI.Response<List<Tops>>>() {
                    @Override
                    public void accept(BaseTopFragment topFragment, ServerAPI.Response<List<Tops>> res)
                            throws Exception {
                        topFragment.onLoadTopSuccess(res.content);
                    }
                },
                new BiConsumer<BaseTopFragment, Throwable>() {
                    @Override
                    public void accept(BaseTopFragment topFragment, Throwable throwable)
                            throws Exception {
                        topFragment.onFailed(0, throwable.getMessage());
                    }
                });
    }

    /**
     * Same as loadTops(LOAD_TOP_USERS).
     */
    public void loadTopUsers() {
        start(LOAD_TOP_USERS);
    }

    /**
     * topKind is used directly as the restartable id with no check, and other started lists are
     * left running. For example, loadTops(2) after loadTops(1) leaves both started, so both cached
     * lists can arrive again when the fragment reattaches.
     */
    public void loadTops(int topKind){
        start(topKind);
    }
}
