/*
 * Plays the demo round that the home screen offers and checks its outcome, then checks that
 * leaving the screen ends the round's thread. The demo ticks in real seconds, so awaitDemo polls
 * by wall clock and drains the main looper between checks, so that posted UI updates get run. The
 * first test follows the demo section's enter button into PlayGameActivity, waits through the
 * countdown, opens the pack and compares each player's share with the pool. The second test reads
 * the private round thread and checks that destroying the screen stops it.
 */
package com.meltetec.rush2;

import static com.meltetec.rush2.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meltetec.rush2.ui.activity.MainActivity;
import com.meltetec.rush2.ui.activity.PlayGameActivity;
import com.meltetec.rush2.ui.fragment.HomeFragment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DemoRoundJobsTest {

    /** Like Jobs.await, for the demo's real one-second ticks: up to 60 s. */
    private static void awaitDemo(BooleanSupplier condition) {
        // Polls every 50 ms for up to 60 seconds and fails once that time is up.
        for (long end = System.currentTimeMillis() + 60000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > end) {
                fail("the demo did not get there in time");
            }
            // Idling the main looper runs the UI updates the demo thread has posted since the last
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static View row(RecyclerView rv, int pos) {
        // A position off screen has no view holder until it is scrolled to and laid out, hence the
        // wait.
        rv.scrollToPosition(pos);
        Jobs.await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void demoSectionPlaysARoundWhoseSharesAddUpToThePool() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                home = f.getView();
            }
        }
        RecyclerView sections = home.findViewById(R.id.rv_game_section);
        Jobs.await(() -> sections.getChildCount() == 1);
        sections.getChildAt(0).findViewById(R.id.btn_enter_game).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The single demo section starts the game for three players.
        assertEquals(3, next.getIntExtra("player_count", 0));

        PlayGameActivity play = Robolectric.buildActivity(PlayGameActivity.class, next).setup().get();
        View root = play.getWindow().getDecorView();
        // The pool is the number before the unit suffix, so a label of "30M流量积分" gives 30.
        int pool = Integer.parseInt(text(root, R.id.tv_all_profit).replace("M流量积分", ""));
        RecyclerView players = play.findViewById(R.id.player_list_rv);
        View pack = play.findViewById(R.id.open_rush);
        // Wait first for the countdown digit, then for the pack to become clickable, by which time
        // the countdown label is gone.
        awaitDemo(() -> text(root, R.id.tv_rush_ct).matches("[1-9]"));
        assertEquals(3, players.getAdapter().getItemCount());
        awaitDemo(pack::isClickable);
        assertEquals(View.GONE, play.findViewById(R.id.tv_rush_ct).getVisibility());

        pack.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("游戏结束", text(root, R.id.marqueeView));
        int sum = 0;
        for (int i = 0; i < 3; i++) {
            View row = row(players, i);
            assertEquals(String.valueOf(i + 1), text(row, R.id.tv_seq));
            assertEquals("demo-" + (i + 1), text(row, R.id.tv_username));
            // Each row's share is its tv_delay text; the three shares must add up to the pool.
            sum += Integer.parseInt(text(row, R.id.tv_delay));
        }
        assertEquals(pool, sum);
        // The player's own winnings equal the first row's share plus the points suffix.
        assertEquals(text(row(players, 0), R.id.tv_delay) + "积分", text(root, R.id.tv_profit));
    }

    @Test
    public void leavingTheDemoEndsItsRound() throws Exception {
        ActivityController<PlayGameActivity> screen = Robolectric.buildActivity(PlayGameActivity.class,
                new Intent().putExtra("player_count", 3)).setup();
        Field field = PlayGameActivity.class.getDeclaredField("mock");
        field.setAccessible(true);
        // The round runs on a thread kept in the private mock field; it must be alive after setup.
        Thread round = (Thread) field.get(screen.get());
        assertTrue(round.isAlive());
        screen.pause().stop().destroy();
        // Waits up to five seconds for the thread to end after the screen is destroyed.
        round.join(5000);
        assertFalse(round.isAlive());
    }
}
