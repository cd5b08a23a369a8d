/*
 * Opens deep links through DeepLinkActivity, as the browser would, and checks which screen each
 * one starts and with which extras. The links cover a game table, a speed contest, a table locked
 * by a passcode and a malformed link. The link screen reloads the cached user when no user is
 * logged in, so the test caches a real login and then empties the current user.
 */
package com.meltetec.rush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.meltetec.rush2.model.GameTables;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.DeepLinkActivity;
import com.meltetec.rush2.ui.activity.GameActivity;
import com.meltetec.rush2.ui.activity.SpeedContestActivity;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobsTest {

    /** Opens the link as the browser would; returns the screen it started. */
    private static Intent open(String path) {
        DeepLinkActivity link = Robolectric.buildActivity(DeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://rush.example" + path))).setup().get();
        assertTrue(link.isFinishing());
        // Returns null when the link started nothing.
        return shadowOf(link).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirScreensAndABadLinkToasts() {
        User user = Jobs.login(Jobs.newMobile());
        user.writeCache(RuntimeEnvironment.getApplication());
        Rush2.i.setCurrentUser(User.emptyUser());

        Intent knock = open("/h/knock/1001/0");
        assertEquals(GameActivity.class.getName(), knock.getComponent().getClassName());
        assertEquals(1001, knock.getIntExtra("gid", 0));
        assertEquals(1, knock.getIntExtra("sid", -1));
        // The link must restore the cached user, since the current user was emptied above.
        assertEquals(user.getToken(), Rush2.i.getCurrentUser().getToken());

        Intent speed = open("/h/speed/5/0");
        assertEquals(SpeedContestActivity.class.getName(), speed.getComponent().getClassName());
        assertEquals(5, speed.getIntExtra("pid", 0));

        HashMap<String, Integer> p = new HashMap<>();
        p.put("sid", 2);
        int gid = 0;
        // Looks up a new ten-player table in section 2; gid stays 0 if none is found.
        for (GameTables.GameTable t : Rush2.getServerAPI().gameTables(user.getToken(), p).blockingFirst()
                .content.list) {
            if (t.status.equals("new") && t.max_player == 10) {
                gid = t.gid;
            }
        }
        Intent locked = open("/h/knockPassWord/" + gid + "/1234");
        assertEquals(0, locked.getIntExtra("sid", -1));
        assertEquals("1234", locked.getStringExtra("passcode"));
        // The passcode link has to work end to end: the room built from its intent shows its
        // players, and is then torn down.
        ActivityController<GameActivity> room = Robolectric.buildActivity(GameActivity.class, locked).setup();
        RecyclerView players = room.get().findViewById(R.id.player_list);
        Jobs.await(() -> players.getAdapter().getItemCount() > 0);
        room.pause().stop().destroy();

        // A non-numeric id starts no screen and shows a toast instead.
        assertNull(open("/h/knock/abc/0"));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
    }
}
