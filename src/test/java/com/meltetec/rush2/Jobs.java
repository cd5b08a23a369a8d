package com.meltetec.rush2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meltetec.rush2.model.User;

import java.util.HashMap;
import java.util.Random;
import java.util.function.BooleanSupplier;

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

    /** The text of the TextView with that id under root. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
