/*
 * Runs the sign-in flows for LoginActivity: SMS login, requesting an SMS code, checking a social
 * account and completing registration. Each flow is a Nucleus restartable registered in onCreate.
 * The public methods copy their arguments into shared fields and then call start, and the
 * factories read those fields when they build the request, so the assignment must come first. The
 * fields are shared across flows, and registration sends the mobile and code together with the
 * social identity. Results arrive on the main thread and end in onUserLoginSuccess or
 * onUserLoginFailed, except the code request's success and the social check's 403 branch.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;
import android.util.Log;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.SmsCode;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.LoginActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

public class LoginPresenter extends RxPresenter<LoginActivity> {
    final String TAG = this.getClass().getSimpleName();

    /**
     * These start as empty strings; the identity fields below stay null until checkSocialAccount
     * or registerFullInfo sets them.
     */
    public String mobile = "";
    public String smsCode = "";

    public String nickName;
    public String thirdToken;
    public String thirdUid;
    public String iconUrl;
    public String kind;

    static final int USER_AUTH = 1;
    static final int GET_CODE = 2;
    static final int SOCIAL_CHECK = 3;
    static final int REGISTER = 4;

    /**
     * This parameter map is shared by every login attempt and refilled in create() before each
     * one.
     */
    HashMap<String, String> loginParams = new HashMap<>();
    /**
     * Built once, when the presenter is constructed, around loginParams. create() returns this
     * same observable each time, so the values sent depend on the map contents being read at
     * subscription rather than here.
     */
    final Observable<ServerAPI.Response<User>> loginOb = Rush2.getServerAPI().userLogin(loginParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        restartableLatestCache(USER_AUTH,
                new Factory<Observable<ServerAPI.Response<User>>>() {
            @Override
            public Observable<ServerAPI.Response<User>> create() {
                // Both keys are overwritten on each start, so a repeated login carries the latest
                // mobile and code.
                loginParams.put("mobile", mobile);
                loginParams.put("code", smsCode);
                return loginOb;
            }
        }, new BiConsumer<LoginActivity, ServerAPI.Response<User>>() {
            @Override
            public void accept(LoginActivity activity, ServerAPI.Response<User> response) throws Exception {
                if(response.status == 0){
                    activity.onUserLoginSuccess(response.content);
                } else {
                    activity.onUserLoginFailed(response.status, response.msg);
                }
            }
        }, new BiConsumer<LoginActivity, Throwable>() {
            @Override
            public void accept(LoginActivity activity, Throwable throwable) throws Exception {
                // Transport errors use code 0 and go through the same callback as server refusals.
                activity.onUserLoginFailed(0, throwable.getMessage());
            }
        });

        restartableLatestCache(GET_CODE,
                new Factory<Observable<ServerAPI.Response<SmsCode>>>() {
            @Override
            public Observable<ServerAPI.Response<SmsCode>> create() {
                // A fresh map is built per start here, unlike the login flow's shared one.
                final HashMap<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                return Rush2.getServerAPI().getCode(params)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        }, new BiConsumer<LoginActivity, ServerAPI.Response<SmsCode>>() {
            @Override
            public void accept(LoginActivity loginActivity, ServerAPI.Response<SmsCode> smsCodeResponse) throws Exception {
                // A refused request has no content: its status and message go to the failure
                // callback, as do network errors below.
                if (smsCodeResponse.status == 0) {
                    // On success only the code value from the content is passed on.
                    loginActivity.onSmsCodeSend(smsCodeResponse.content.code);
                } else {
                    loginActivity.onUserLoginFailed(smsCodeResponse.status, smsCodeResponse.msg);
                }
            }
        }, new BiConsumer<LoginActivity, Throwable>() {
            @Override
            public void accept(LoginActivity loginActivity, Throwable throwable) throws Exception {
                loginActivity.onUserLoginFailed(0, throwable.getMessage());
            }
        });

        restartableLatestCache(SOCIAL_CHECK,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        final HashMap<String, String> params = new HashMap<>();
                        params.put("access_token", thirdToken);
                        params.put("uid", thirdUid);
                        params.put("type", kind);

                        return Rush2.getServerAPI().socialCheck(params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<LoginActivity, ServerAPI.Response<User>>() {
                    @Override
                    public void accept(LoginActivity activity, ServerAPI.Response<User> response) throws Exception {
                        if(response.status == 0) {
                            activity.onUserLoginSuccess(response.content);
                        } else if(response.status == 403) {
                            activity.onSocialCheckedNeedRegister();
                        } else {
                            activity.onUserLoginFailed(response.status, response.msg);
                        }
                    }
                },
                new BiConsumer<LoginActivity, Throwable>() {
                    @Override
                    public void accept(LoginActivity activity, Throwable throwable) throws Exception {
                        // Transport errors here use code -99, which differs from the 0 used by the
                        // other flows of this presenter.
                        activity.onUserLoginFailed(-99, throwable.getMessage());
                    }
                });

        restartableLatestCache(REGISTER,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        // This combines values from several steps; registerFullInfo sets all seven
                        // of these fields before it starts this request.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("mobile", mobile);
                        params.put("name", nickName);
                        params.put("code", smsCode);
                        params.put("type", kind);
                        params.put("uid", thirdUid);
                        params.put("access_token", thirdToken);
                        params.put("icon_url", iconUrl);

                        return Rush2.getServerAPI().register(params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<LoginActivity, ServerAPI.Response<User>>() {
                    @Override
                    public void accept(LoginActivity activity, ServerAPI.Response<User> response) throws Exception {
                        if(response.status == 0) {
                            activity.onUserLoginSuccess(response.content);
                        } else {
                            activity.onUserLoginFailed(response.status, response.msg);
                        }
                    }
                },
                new BiConsumer<LoginActivity, Throwable>() {
                    @Override
                    public void accept(LoginActivity activity, Throwable throwable) throws Exception {
                        activity.onUserLoginFailed(0, throwable.getMessage());
                    }
                });
    }

    public void getSmsCode(String mobile) {
        this.mobile = mobile;
        start(GET_CODE);
    }

    public void login(String mobile, String password) {
        this.mobile = mobile;
        // The password is stored in smsCode and sent under the key "code".
        smsCode = password;
        start(USER_AUTH);
    }

    public void checkSocialAccount(HashMap<String, Object> infos) {
        // A missing key leaves the field null; a value that is not a String throws
        // ClassCastException.
        kind = (String) infos.get("rush2_thirdType");
        thirdToken = (String) infos.get("rush2_thirdToken");
        thirdUid = (String) infos.get("rush2_thirdUid");

        start(SOCIAL_CHECK);
    }

    public void registerFullInfo(HashMap<String, Object> infos) {
        // Logs only the number of entries in the map.
        Log.d(TAG, String.format("====>>> %s", infos.keySet().size()));
        // toString() throws NullPointerException if this key or rush2_smscode is missing, while
        // the casts below take a missing key as null.
        mobile = infos.get("rush2_mobile").toString();
        smsCode = infos.get("rush2_smscode").toString();
        kind = (String) infos.get("rush2_thirdType");
        thirdToken = (String) infos.get("rush2_thirdToken");
        thirdUid = (String) infos.get("rush2_thirdUid");
        nickName = (String) infos.get("nickname");
        iconUrl = (String) infos.get("rush2_icon_url");

        start(REGISTER);
    }
}
