/*
 * Supports the exchange screen with three server calls: refreshing the current user, listing
 * exchange options, and performing an exchange for a chosen option id. The restartables are
 * registered in create after the base class has run. Each public method only starts one of them,
 * and exchange first stores the option id that its factory reads. Status 0 means success; any
 * other status goes to onFailed with the server's status and message, and thrown errors go to
 * onFailed with code 0. Only the refresh call stores the returned user as the app-wide current
 * user.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.ExchangeOption;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.ExchangeActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class ExchangePresenter extends RxPresenter<ExchangeActivity> {
    static final String TAG = ExchangePresenter.class.getSimpleName();
    static final int REFRESH_USER = 0;
    static final int EXCHANGE = 1;
    static final int REQ_EXCHANGE_OPTIONS = 2;

    String token;
    int exchangeOptionID;

    /**
     * Registration happens in the public create override, after super.create, rather than in
     * onCreate. The restartables must exist before any of the start calls below is made.
     */
    @Override
    public void create(Bundle bundle) {
        super.create(bundle);
        // The token is read once here and reused by all three requests for the life of the
        // presenter.
        token = Rush2.i.getCurrentUser().getToken();
        restartableLatestCache(REFRESH_USER,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        return Rush2.getServerAPI().refreshUser(token)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<ExchangeActivity, ServerAPI.Response<User>>() {
                    @Override
                    public void accept(ExchangeActivity activity, ServerAPI.Response<User> response) throws Exception {
                        if (response.status == 0) {
                            // The refreshed user becomes the current user before the activity is
                            // told. onUserUpdated gets no argument, so the new data is only
                            // available through the stored current user.
                            Rush2.i.setCurrentUser(response.content);
                            activity.onUserUpdated();
                        } else {
                            activity.onFailed(response.status, response.msg);
                        }
                    }
                }, new BiConsumer<ExchangeActivity, Throwable>() {
                    @Override
                    public void accept(ExchangeActivity activity, Throwable throwable) throws Exception {
                        activity.onFailed(0, throwable.getMessage());
                    }
                });
        restartableLatestCache(REQ_EXCHANGE_OPTIONS,
                new Factory<Observable<ServerAPI.Response<ExchangeOption>>>() {
                    @Override
                    public Observable<ServerAPI.Response<ExchangeOption>> create() {
                        // Only the token is sent; the option list depends on no field of this
                        // presenter.
                        return Rush2.getServerAPI().exchangeOptionList(token)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<ExchangeActivity, ServerAPI.Response<ExchangeOption>>() {
                    @Override
                    public void accept(ExchangeActivity activity, ServerAPI.Response<ExchangeOption> res) throws Exception {
                        if(res.status == 0) {
                            // The whole content goes to the activity on status 0, and any other
                            // status is reported through onFailed.
                            activity.onExchangeOptionsUpdated(res.content);
                        } else {
                            activity.onFailed(res.status, res.msg);
                        }
                    }
                }, new BiConsumer<ExchangeActivity, Throwable>() {
                    @Override
                    public void accept(ExchangeActivity activity, Throwable throwable) throws Exception {
                        activity.onFailed(0, throwable.getMessage());
                    }
                });
        restartableLatestCache(EXCHANGE,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        // Sends the chosen option id alone; for example, exchange(3) sends {id=3}.
                        HashMap<String, Integer> params = new HashMap<>();
                        params.put("id", exchangeOptionID);
                        return Rush2.getServerAPI().exchange(token, params).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                }, new BiConsumer<ExchangeActivity, ServerAPI.Response<User>>() {
                    @Override
                    public void accept(ExchangeActivity exchangeActivity, ServerAPI.Response<User> response) throws Exception {
                        if (response.status == 0) {
                            // On success only the value of getV() from the returned user is passed
                            // on. Unlike the refresh call, this path does not store the returned
                            // user as the current user.
                            exchangeActivity.onExchangeSuccess(response.content.getV());
                        } else {
                            exchangeActivity.onFailed(response.status, response.msg);
                        }
                    }
                }, new BiConsumer<ExchangeActivity, Throwable>() {
                    @Override
                    public void accept(ExchangeActivity exchangeActivity, Throwable throwable) throws Exception {
                        exchangeActivity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    public void refreshUser() {
        start(REFRESH_USER);
    }

    public void reqExchangeOptions() {
        start(REQ_EXCHANGE_OPTIONS);
    }
    /**
     * The id must be stored before start, because start builds the request at once from
     * exchangeOptionID.
     */
    public void exchange(int optionId) {
        exchangeOptionID = optionId;
        start(EXCHANGE);
    }

}
