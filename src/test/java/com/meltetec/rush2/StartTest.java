/*
 * Tests the app's launch path: the splash screen decides which user to start with, checking any
 * cached user against the server, and then opens MainActivity. start() is shared by StartScreen
 * and each test here. It waits until the splash screen finishes and checks that the next screen is
 * MainActivity. The tests then inspect Rush2.i's current user, the fragments of the main screen,
 * or the user cache on disk.
 */
package com.meltetec.rush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.MainActivity;
import com.meltetec.rush2.ui.activity.SplashActivity;
import com.meltetec.rush2.ui.fragment.AccountFragment;
import com.meltetec.rush2.ui.fragment.FindFragment;
import com.meltetec.rush2.ui.fragment.HomeFragment;
import com.meltetec.rush2.ui.fragment.TopModelsFragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the launcher screen and returns the screen it opened. */
    static Intent start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen finishes only after its startup work is done, so waiting for
        // isFinishing also waits for the user sync.
        Jobs.await(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void withoutCachedUserStartOpensMainPagesAsEmptyUser() {
        Intent next = start();
        assertTrue(Rush2.i.getCurrentUser().isEmptyUser());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<Class<?>> pages = new ArrayList<>();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            pages.add(f.getClass());
        }
        // The first four fragments must be the four main pages in this order. subList throws if
        // fewer than four fragments are attached.
        assertEquals(List.of(HomeFragment.class, TopModelsFragment.class, FindFragment.class,
                AccountFragment.class), pages.subList(0, 4));
    }

    @Test
    public void cachedUserIsSyncedAndCachedAgain() {
        User debug = Jobs.login(Jobs.newMobile());
        // A point value of -1 can't come from the server, so after start() a non-negative value
        // shows the user was refreshed from the server.
        debug.setPoint(-1);
        debug.writeCache(RuntimeEnvironment.getApplication());

        start();
        User current = Rush2.i.getCurrentUser();
        assertEquals(debug.getToken(), current.getToken());
        assertTrue(current.getPoint() >= 0);
        // Reloading from disk shows the refreshed point count was written back to the cache.
        assertEquals(current.getPoint(), User.localLoad(RuntimeEnvironment.getApplication()).getPoint());
    }

    @Test
    public void failedSyncToastsAndGoesOnAsEmptyUser() {
        User stale = User.emptyUser();
        // The server doesn't know this token, so the sync at start fails.
        stale.setToken("no-such-token");
        stale.writeCache(RuntimeEnvironment.getApplication());

        start();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("刷新用户失败"));
        assertTrue(Rush2.i.getCurrentUser().isEmptyUser());
    }
}
