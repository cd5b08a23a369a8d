/*
 * Uploads a new head image and changes the display name for ProfileActivity. onCreate takes the
 * token once and registers two restartables. uploadHead and changeName store the path or name in a
 * field and then start the matching request, whose factory reads that field when it runs. Both
 * requests report server refusals and transport errors to onFailed, with the server status or 0.
 */
package com.meltetec.rush2.presenter;

import android.os.Bundle;

import com.meltetec.rush2.Rush2;
import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.ProfileActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

import nucleus5.presenter.Factory;
import nucleus5.presenter.RxPresenter;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ProfilePresenter extends RxPresenter<ProfileActivity> {
    static final String TAG = ProfilePresenter.class.getSimpleName();

    static final int UPLOAD_HEAD = 1;
    static final int CHANGE_NAME = 2;

    String token;
    String path;
    String name;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        token = Rush2.i.getCurrentUser().getToken();

        restartableLatestCache(UPLOAD_HEAD,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        // path must be set by uploadHead first; new File(null) throws
                        // NullPointerException.
                        File img = new File(path);

                        // The file is wrapped as a body with media type multipart/form-data and
                        // sent as form field "file" under its own name; for the path /sdcard/a.jpg
                        // the file name sent is a.jpg.
                        RequestBody requestFile =
                                RequestBody.create(MediaType.parse("multipart/form-data"), img);
                        MultipartBody.Part body =
                                MultipartBody.Part.createFormData("file", img.getName(), requestFile);

                        return Rush2.getServerAPI().uploadHead(token, body)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<ProfileActivity, ServerAPI.Response<User>>() {
                    @Override
                    public void accept(ProfileActivity activity, ServerAPI.Response<User> res) throws Exception {
                        if(res.status == 0) {
                            // The server's URL comes from getUrl() on the returned User. path is
                            // read again here, at delivery, so it is the value most recently set
                            // by uploadHead.
                            activity.onUploadSuccess(res.content.getUrl(), path);
                        } else {
                            activity.onFailed(res.status, res.msg);
                        }
                    }
                },
                new BiConsumer<ProfileActivity, Throwable>() {
                    @Override
                    public void accept(ProfileActivity activity, Throwable throwable) throws Exception {
                        // Transport errors report code 0 with the throwable's message.
                        activity.onFailed(0, throwable.getMessage());
                    }
                });

        restartableLatestCache(CHANGE_NAME,
                new Factory<Observable<ServerAPI.Response<User>>>() {
                    @Override
                    public Observable<ServerAPI.Response<User>> create() {
                        HashMap<String, String> params = new HashMap<>();
                        // name is read when the request is built, so changeName must set it before
                        // start.
                        params.put("name", name);
                        return Rush2.getServerAPI().changeName(token, params)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread());
                    }
                },
                new BiConsumer<ProfileActivity, ServerAPI.Response<User>>() {
                    @Override
                    public void accept(ProfileActivity activity, ServerAPI.Response<User> res) throws Exception {
                        if(res.status == 0) {
                            // The whole returned User goes to the activity, unlike the upload,
                            // which passes only its URL.
                            activity.onChangeNameSuccess(res.content);
                        } else {
                            activity.onFailed(res.status, res.msg);
                        }
                    }
                },
                new BiConsumer<ProfileActivity, Throwable>() {
                    @Override
                    public void accept(ProfileActivity activity, Throwable throwable) throws Exception {
                        activity.onFailed(0, throwable.getMessage());
                    }
                });
    }

    public void uploadHead(String path) {
        this.path = path;
        start(UPLOAD_HEAD);
    }

    public void changeName(String name) {
        this.name = name;
        start(CHANGE_NAME);
    }
}
