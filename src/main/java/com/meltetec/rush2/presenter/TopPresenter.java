/*
 * Serves the tab activity's three ranking lists, each loaded by a Nucleus restartable with its own
 * id from 1 to 3. loadTops stops all three before starting the chosen one, so only the latest
 * tab's request stays active. All lists share onLoadTopSuccess and report errors through onFailed
 * with code 0, so the activity has to remember which tab it asked for.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.Tops;
import com.meltetec.rush2.ui.activity.TopTabActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class TopPresenter extends RxPresenter<TopTabActivity> {

    static final String TAG = TopPresenter.class.getSimpleName();

    /**
     * loadTops loops from the first of these ids to the last, so they have to stay consecutive
     * integers; an id added outside 1 to 3 would not be stopped.
     */
    static final int LOAD_TOP_USERS = 1;
    static final int LOAD_TOP_MODELS = 2;
    static final int LOAD_TOP_OPERATORS = 3;


    @Override
    protected void onCreate(Bundle savedState) {
    super.onCreate(savedState);

        // Each id keeps its own cached latest response. When the activity reattaches, the list
        // that loadTops started last is delivered again.
        restartableLatestCache(LOAD_TOP_USERS,
                new Factory<Observable<ServerAPI.Response<List<Tops>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<Tops>>> create() {
                        // No token or parameters are sent, so repeated starts fetch the same list
                        // again.
                        return Rush2.getServerAPI().topUsers()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<TopTabActivity, ServerAPI.Response<List<Tops>>>() {
                    @Override
                    public void accept(TopTabActivity activity, ServerAPI.Response<List<Tops>> res)
                            throws Exception {
                        // The callback does not say which list this is; the activity relies on its
                        // own record of the selected tab.
                        activity.onLoadTopSuccess(res.content);
                    }
                },
                new BiConsumer<TopTabActivity, Throwable>() {
                    @Override
                    public void accept(TopTabActivity activity, Throwable throwable)
                            throws Exception {
                        // Code 0 for every error, whichever list failed.
                        activity.onFailed(0, throwable.getMessage());
                    }
                });
        restartableLatestCache(LOAD_TOP_MODELS,
                new Factory<Observable<ServerAPI.Response<List<Tops>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<Tops>>> create() {

                        // Delivered through the same success callback as the users list.
                        return Rush2.getServerAPI().topModels()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<TopTabActivity, ServerAPI.Response<List<Tops>>>() {
                    @Override
                    public void accept(TopTabActivity activity, ServerAPI.Response<List<Tops>> res)
                            throws Exception {
                        activity.onLoadTopSuccess(res.content);
                    }
                },
                new BiConsumer<TopTabActivity, Throwable>() {
                    @Override
                    public void accept(TopTabActivity activity, Throwable throwable)
                            throws Exception {
                        activity.onFailed(0, throwable.getMessage());
                    }
                });
        restartableLatestCache(LOAD_TOP_OPERATORS,
                new Factory<Observable<ServerAPI.Response<List<Tops>>>>() {
                    @Override
                    public Observable<ServerAPI.Response<List<Tops>>> create() {

                        // Last of the three lists; its id sets the loop's upper bound in loadTops.
                        return Rush2.getServerAPI().topOperators()
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<TopTabActivity, ServerAPI.Response<List<Tops>>>() {
                    @Override
                    public void accept(TopTabActivity activity, ServerAPI.Response<List<Tops>> res)
                            throws Exception {
                        activity.onLoadTopSuccess(res.content);
                    }
                },
                new BiConsumer<TopTabActivity, Throwable>() {
                    @Override
                    public void accept(TopTabActivity activity, Throwable throwable)
                            throws Exception {
                        activity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    /**
     * Unlike loadTops, this does not stop the other lists, so responses cached for those lists can
     * still be delivered on reattach.
     */
    public void loadTopUsers() {
        start(LOAD_TOP_USERS);
    }

    /**
     * The caller's topKind is used as the restartable id, so it must be one of the LOAD_TOP_* ids.
     * The other lists are stopped, so a reattached activity gets only this one again.
     */
    public void loadTops(int topKind){
        // Also stops topKind itself, which drops its old cached response and any request still
        // running, so the start below sends a fresh request. For example, loadTops(3) stops ids 1,
        // 2 and 3, then starts 3 again.
        for (int kind = LOAD_TOP_USERS; kind <= LOAD_TOP_OPERATORS; kind++) {
            stop(kind);
        }
        // Must come after the loop; starting first would let the loop stop the request it had just
        // started.
        start(topKind);
    }
}
