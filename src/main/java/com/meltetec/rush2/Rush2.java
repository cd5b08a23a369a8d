/*
 * Application subclass that keeps app-wide state reachable through the static i: the signed-in
 * user, the last known coordinates and a Retrofit client for ServerAPI that is built on first use.
 * onCreate must run before getServerAPI, because building the client reads the base url from i's
 * string resources.
 */
package com.meltetec.rush2;

import android.app.Application;

import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.User;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: holds the current user, the device's last location and the server's API.
 */
public class Rush2 extends Application {
    /**
     * Assigned in onCreate, so it is null until the application object has been created.
     */
    public static Rush2 i;

    /** The device's last location, kept by the map screen. */
    public double lat;
    public double lng;

    /**
     * Starts as User.emptyUser(), so it holds a value before any setCurrentUser call.
     */
    private User currentUser = User.emptyUser();
    private static ServerAPI serverAPI;

    @Override
    public void onCreate() {
        super.onCreate();
        i = this;
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(User user) {
        currentUser = user;
    }

    public static ServerAPI getServerAPI() {
        // Built on the first call and reused after that, with Gson converting JSON bodies and the
        // RxJava2 adapter making each call return an Observable.
        if (serverAPI == null) {
            serverAPI = new Retrofit.Builder()
                    .baseUrl(i.getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ServerAPI.class);
        }
        return serverAPI;
    }
}
