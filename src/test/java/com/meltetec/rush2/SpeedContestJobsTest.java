/*
 * Robolectric tests of the speed-contest flow: a scene list leads to its packs, a valid pack opens
 * the contest screen, and pulling that screen's refresh layout records the user's own speed row.
 * Each test logs in a fresh mobile user through Jobs, then fakes the phone's SIM and active
 * network with phone(). It builds each next activity from the intent the previous one started.
 * pull, pullsThatFailEnd and recordOf are package-visible so UniversityPackJobsTest reuses them
 * for its pack screen. Failures are injected per request path with Jobs.failRequests before the
 * screen that makes that request is built or pulled.
 */
package com.meltetec.rush2;

import static com.meltetec.rush2.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meltetec.rush2.ui.activity.SpeedContestActivity;
import com.meltetec.rush2.ui.activity.SpeedPackActivity;
import com.meltetec.rush2.ui.activity.SpeedSceneActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeedContestJobsTest {

    /**
     * JUnit runs this after every test in the class, whether the test passed or failed, and it
     * calls failRequests with no paths.
     */
    @After
    public void online() {
        Jobs.failRequests();
    }

    private static String dialogMessage() {
        // Reads the message view of the most recently shown dialog; this fails with a
        // NullPointerException if no dialog has been shown yet.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
    }

    /** A unicom SIM on LTE, with the active network of the given type. */
    static void phone(int networkType) {
        // Sets up the shadowed system services that the contest screen reads: the phone-state
        // permission, an LTE network type, a SIM operator and the active connection. The tests
        // expect LTE to show as "4G" and this operator to show as "unicom" in the user's record
        // row.
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted before the TelephonyManager is read, because without it the
        // app's telephony reads would be refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(tm).setSimOperator("46001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only networkType changes between callers: TYPE_MOBILE lets a contest run, while
        // TYPE_WIFI makes the contest screen show its mobile-only warning.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Drags a finger down the refresh layout and lets it go. */
    static void pull(Activity activity, int layoutId) {
        SwipeRefreshLayout layout = activity.findViewById(layoutId);
        long t = SystemClock.uptimeMillis();
        // Touches the horizontal centre so the gesture lands inside the layout. This relies on the
        // layout having been measured, because an unmeasured layout has a width of 0.
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Ten moves, 10 ms apart, each 40 px lower than the last: move 10 is at y = 5 + 400 = 405
        // at t + 100 ms. That is far enough past the refresh trigger distance for the layout to
        // start refreshing.
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, 5 + 40 * i, 0));
        }
        // The finger lifts at the last move's height, 110 ms after touching down.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 405, 0));
        // Advances the main looper by one second of simulated time so the release animation and
        // the refresh listener run before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * The toast text the screens show for a failed network request; the tests compare the whole
     * string.
     */
    static final String FAILED = "网络操作失败[0]，请重试！";

    /** A pull whose pre-open, then one whose real open fails, is told and ends. */
    static void pullsThatFailEnd(Activity activity) {
        SwipeRefreshLayout layout = activity.findViewById(R.id.refreshLayout);
        // The two paths are tried in order in separate pulls, so each failure case is checked on
        // its own.
        for (String path : new String[]{"room/pack/pre_open", "room/pack/open"}) {
            // The toast is cleared first so the wait below can't pass on the previous iteration's
            // toast.
            ShadowToast.reset();
            Jobs.failRequests(path);
            pull(activity, R.id.refreshLayout);
            Jobs.await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
            // After the toast appears, the looper is drained so any pending UI update that stops
            // the spinner runs before the assertion.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(layout.isRefreshing());
        }
    }

    /** Waits for the row of the user's own record to show in the list. */
    static View recordOf(RecyclerView records, String name) {
        // A one-element array lets the lambda store the row it finds, because a lambda can't
        // assign a captured local variable.
        View[] row = new View[1];
        Jobs.await(() -> {
            // Only the RecyclerView's currently attached children are scanned, so the user's row
            // must be on screen. If several rows match, the last one wins.
            for (int i = 0; i < records.getChildCount(); i++) {
                if (text(records.getChildAt(i), R.id.tv_username).equals(name)) {
                    row[0] = records.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void speedScenesLeadToPacksAndAPullOpensTheContest() throws Exception {
        String name = Jobs.login(Jobs.newMobile()).getName();
        // A fixed location is set on the app singleton before the scene list loads. The test then
        // expects two scenes, with the first one named as asserted below.
        Rush2.i.lat = 31.2989;
        Rush2.i.lng = 121.5015;
        phone(ConnectivityManager.TYPE_MOBILE);

        SpeedSceneActivity scenes = Robolectric.buildActivity(SpeedSceneActivity.class).setup().get();
        RecyclerView rooms = scenes.findViewById(R.id.speed_scene_recycler_view);
        Jobs.await(() -> rooms.getChildCount() == 2);
        assertEquals("复旦大学", text(rooms.getChildAt(0), R.id.tv_scene_name));
        // Clicking the first scene doesn't launch anything by itself. Robolectric records the
        // intent, and the next line builds the pack screen from it.
        rooms.getChildAt(0).performClick();

        SpeedPackActivity packs = Robolectric.buildActivity(SpeedPackActivity.class,
                shadowOf(scenes).getNextStartedActivity()).setup().get();
        assertEquals("复旦大学-测速列表", packs.getTitle().toString());
        RecyclerView rows = packs.findViewById(R.id.university_pack_recycler_view);
        Jobs.await(() -> rows.getChildCount() == 2);
        View valid = rows.getChildAt(0);
        View ended = rows.getChildAt(1);
        assertEquals("25MB - 复旦拼速", text(valid, R.id.pack_title));
        assertTrue(text(valid, R.id.pack_user_count).matches("\\d+人/2人"));
        assertTrue(text(valid, R.id.pack_time).matches("将于\\d\\d:\\d\\d结束"));
        assertEquals(View.GONE, valid.findViewById(R.id.btn_enter_grey).getVisibility());
        assertEquals("15MB - 昨日拼速", text(ended, R.id.pack_title));
        assertTrue(text(ended, R.id.pack_time).matches("已结束\\[\\d\\d:\\d\\d]"));
        assertEquals(View.GONE, ended.findViewById(R.id.btn_enter).getVisibility());
        valid.findViewById(R.id.btn_enter).performClick();

        Intent toContest = shadowOf(packs).getNextStartedActivity();
        // getIntExtra falls back to 0 and getBooleanExtra to false, so these asserts fail if the
        // extras are missing.
        assertEquals(5, toContest.getIntExtra("pid", 0));
        assertTrue(toContest.getBooleanExtra("enabled", false));
        SpeedContestActivity contest = Robolectric.buildActivity(SpeedContestActivity.class, toContest).setup().get();
        assertEquals("网速测试-复旦大学", contest.getTitle().toString());
        View screen = contest.getWindow().getDecorView();
        Jobs.await(() -> text(screen, R.id.tv_pack_title).equals("25M拼速奖励"));
        assertTrue(text(screen, R.id.textView3).startsWith("网速前2名奖励，已有"));
        // No dialog has appeared because phone() set a mobile network; the Wi-Fi test gets the
        // mobile-only warning instead.
        assertEquals(null, ShadowDialog.getLatestDialog());

        pull(contest, R.id.refreshLayout);
        // The pull runs the contest, after which the user's own row should appear in the list,
        // found by the name from the login.
        View mine = recordOf(contest.findViewById(R.id.rv_record_list), name);
        assertTrue(text(mine, R.id.tv_delay).matches("\\d+ms"));
        assertEquals("robolectri", text(mine, R.id.tv_model));
        assertEquals("4G", text(mine, R.id.tv_net_type));
        assertEquals("unicom", text(mine, R.id.tv_operator));
        // After the user joins, the joined count in the reward text can no longer be zero.
        assertFalse(text(screen, R.id.textView3).contains("已有0人"));
    }

    @Test
    public void failedRequestsOfPacksAndContestAreToldAndEndThePull() {
        Jobs.login(Jobs.newMobile());
        phone(ConnectivityManager.TYPE_MOBILE);
        // The pack list request is made to fail before the pack screen is built, because the
        // screen requests it during setup.
        Jobs.failRequests("room/speed_packs");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SpeedPackActivity.class);
        // Only scene_id is passed; the failure toast is expected even without a scene name.
        Robolectric.buildActivity(SpeedPackActivity.class, i.putExtra("scene_id", 2)).setup();
        Jobs.await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));

        ShadowToast.reset();
        // The contest screen is built directly from an intent carrying the same extras the pack
        // screen sends, with its ranking request failing during setup.
        Jobs.failRequests("room/pack/tops");
        SpeedContestActivity contest = Robolectric.buildActivity(SpeedContestActivity.class, new Intent()
                .putExtra("pid", 5).putExtra("scene_name", "复旦大学").putExtra("enabled", true)).setup().get();
        Jobs.await(() -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
        pullsThatFailEnd(contest);
    }

    @Test
    public void endedPackCannotBePulledAndOffMobileNetworkWarns() throws Exception {
        Jobs.login(Jobs.newMobile());
        // The active network is Wi-Fi, so the contest screen is expected to open with its
        // mobile-only warning dialog.
        phone(ConnectivityManager.TYPE_WIFI);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SpeedPackActivity.class);
        i.putExtra("scene_id", 2);
        i.putExtra("scene_name", "复旦大学");
        SpeedPackActivity packs = Robolectric.buildActivity(SpeedPackActivity.class, i).setup().get();
        RecyclerView rows = packs.findViewById(R.id.university_pack_recycler_view);
        Jobs.await(() -> rows.getChildCount() == 2);
        // On the ended row only the grey button is visible, and clicking it still opens the
        // contest screen, in an ended state.
        rows.getChildAt(1).findViewById(R.id.btn_enter_grey).performClick();

        SpeedContestActivity contest = Robolectric.buildActivity(SpeedContestActivity.class,
                shadowOf(packs).getNextStartedActivity()).setup().get();
        assertEquals(contest.getString(R.string.speed_mobile_network_only), dialogMessage());
        assertEquals("网速测试 - 已经结束", contest.getTitle().toString());
        TextView title = contest.findViewById(R.id.tv_pack_title);
        Jobs.await(() -> title.getText().toString().equals("15M拼速奖励"));
        assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        pull(contest, R.id.refreshLayout);
        // A pull on an ended pack never starts refreshing or collects phone information, so
        // phoneInfos stays null.
        assertFalse(((SwipeRefreshLayout) contest.findViewById(R.id.refreshLayout)).isRefreshing());
        assertEquals(null, contest.getPresenter().phoneInfos);

        // Each click shows a dialog or starts an intent right away, so dialogMessage and
        // getNextStartedActivity read their results with no waiting.
        contest.findViewById(R.id.textView6).performClick();
        assertEquals(contest.getString(R.string.speed_rule_explain), dialogMessage());
        contest.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, and the shared text intent is wrapped in its
        // EXTRA_INTENT.
        Intent share = shadowOf(contest).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share/share_room.html?type=speed&num=6"));
    }
}
