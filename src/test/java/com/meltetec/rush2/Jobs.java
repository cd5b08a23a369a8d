package com.meltetec.rush2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.User;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/** What the job tests share: users on the stand-in server, and waiting for the app's answers. */
public final class Jobs {
    public static final String DEBUG_MOBILE = "13811111113";

    private Jobs() {
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("the condition did not hold in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A mobile number no test has used yet. */
    public static String newMobile() {
        return String.format("139%08d", new Random().nextInt(100000000));
    }

    /** Logs the mobile in through the app's API and makes it the current user. */
    public static User login(String mobile) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", DEBUG_MOBILE.equals(mobile) ? "123456"
                : Rush2.getServerAPI().getCode(params).blockingFirst().content.code);
        User user = Rush2.getServerAPI().userLogin(params).blockingFirst().content;
        Rush2.i.setCurrentUser(user);
        return user;
    }

    /**
     * From now on the app's requests to these paths fail as if the network were down; with no
     * path, all of them reach the server again.
     */
    public static void failRequests(String... paths) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            for (String path : paths) {
                if (chain.request().url().encodedPath().endsWith("/" + path)) {
                    throw new IOException("network down: " + path);
                }
            }
            return chain.proceed(chain.request());
        }).build();
        try {
            Field api = Rush2.class.getDeclaredField("serverAPI");
            api.setAccessible(true);
            api.set(null, paths.length == 0 ? null : new Retrofit.Builder()
                    .baseUrl(Rush2.i.getString(R.string.server_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ServerAPI.class));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
