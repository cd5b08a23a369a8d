/*
 * Tests the university packs flow: a room list leads to its packs, and each pack opens the
 * asynchronous pack screen, which is refreshed by a pull. The tests reuse SpeedContestJobsTest's
 * network setup, pull gesture, failure checks and record lookup, so both pack screens are checked
 * against the same rules. packsOfFirstRoom and open step through the screens, building each
 * activity from the intent the previous one started and waiting for it to load.
 */
package com.meltetec.rush2;

import static com.meltetec.rush2.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltetec.rush2.model.UniversityPack;
import com.meltetec.rush2.ui.activity.AsyncPackActivity;
import com.meltetec.rush2.ui.activity.UniversityActivity;
import com.meltetec.rush2.ui.activity.UniversityPackActivity;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UniversityPackJobsTest {

    /**
     * JUnit runs this after every test in the class, calling failRequests with no paths, as in
     * SpeedContestJobsTest.
     */
    @After
    public void online() {
        Jobs.failRequests();
    }

    /** The packs of the first room, reached from UniversityActivity. */
    private static UniversityPackActivity packsOfFirstRoom() {
        UniversityActivity rooms = Robolectric.buildActivity(UniversityActivity.class).setup().get();
        RecyclerView list = rooms.findViewById(R.id.university_recycler_view);
        // The room list is expected to hold exactly two rooms; the wait doesn't finish until both
        // rows are attached.
        Jobs.await(() -> list.getChildCount() == 2);
        assertEquals("人民广场", text(list.getChildAt(0), R.id.tv_scene_name));
        list.getChildAt(0).performClick();
        UniversityPackActivity packs = Robolectric.buildActivity(UniversityPackActivity.class,
                shadowOf(rooms).getNextStartedActivity()).setup().get();
        RecyclerView rows = packs.findViewById(R.id.university_pack_recycler_view);
        // The returned pack screen already shows both of its rows, with the valid pack first and
        // the ended pack second.
        Jobs.await(() -> rows.getChildCount() == 2);
        return packs;
    }

    private static AsyncPackActivity open(UniversityPackActivity packs, int row) {
        RecyclerView rows = packs.findViewById(R.id.university_pack_recycler_view);
        rows.getChildAt(row).performClick();
        Intent i = shadowOf(packs).getNextStartedActivity();
        AsyncPackActivity pack = Robolectric.buildActivity(AsyncPackActivity.class, i).setup().get();
        TextView title = pack.findViewById(R.id.tvPackTitle);
        // Waiting for a non-empty title means the pack's details have loaded before the caller
        // reads the screen.
        Jobs.await(() -> title.getText().length() > 0);
        return pack;
    }

    @Test
    public void roomsLeadToPacksAndAPullOpensAValidOne() throws Exception {
        String name = Jobs.login(Jobs.newMobile()).getName();
        // A mobile network is set so the pull can run the contest; the other two tests don't call
        // phone().
        SpeedContestJobsTest.phone(ConnectivityManager.TYPE_MOBILE);
        UniversityPackActivity packs = packsOfFirstRoom();
        assertEquals("人民广场-校区", packs.getTitle().toString());
        View valid = ((RecyclerView) packs.findViewById(R.id.university_pack_recycler_view)).getChildAt(0);
        assertEquals("50MB - 周末校园包", text(valid, R.id.tv_game_section_title));
        assertTrue(text(valid, R.id.tv_game_player_count).matches("\\d+人/5人"));
        // Each bound is eight digits or hyphens followed by a time of two-digit hours and minutes,
        // with a tilde between start and end.
        assertTrue(text(valid, R.id.tv_game_status).matches("[-\\d]{8} \\d\\d:\\d\\d ~ [-\\d]{8} \\d\\d:\\d\\d"));

        AsyncPackActivity pack = open(packs, 0);
        TextView title = pack.findViewById(R.id.tvPackTitle);
        assertEquals("50M拼速奖励", title.getText().toString());
        assertEquals(0, title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG);

        SpeedContestJobsTest.pull(pack, R.id.refreshLayout);
        View mine = SpeedContestJobsTest.recordOf(pack.findViewById(R.id.recyclerView), name);
        assertTrue(text(mine, R.id.tv_delay).matches("\\d+ms"));
        assertEquals("4G", text(mine, R.id.tv_net_type));
        ImageView operator = mine.findViewById(R.id.iv_operator);
        // The operator appears as an icon rather than text here, so the test checks which drawable
        // resource the icon was created from.
        assertEquals(R.drawable.ic_operator_unicom, shadowOf(operator.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void failedRequestsOfAPackAreToldAndEndThePull() {
        Jobs.login(Jobs.newMobile());
        UniversityPackActivity packs = packsOfFirstRoom();
        // The failure is set before the row click because the pack screen requests the ranking
        // during setup.
        Jobs.failRequests("room/pack/tops");
        ((RecyclerView) packs.findViewById(R.id.university_pack_recycler_view)).getChildAt(0).performClick();
        AsyncPackActivity pack = Robolectric.buildActivity(AsyncPackActivity.class,
                shadowOf(packs).getNextStartedActivity()).setup().get();
        Jobs.await(() -> SpeedContestJobsTest.FAILED.equals(ShadowToast.getTextOfLatestToast()));
        SpeedContestJobsTest.pullsThatFailEnd(pack);
    }

    @Test
    public void endedPackIsMarkedStruckThroughAndCannotBePulled() throws Exception {
        String token = Jobs.login(Jobs.newMobile()).getToken();
        UniversityPackActivity packs = packsOfFirstRoom();
        RecyclerView rows = packs.findViewById(R.id.university_pack_recycler_view);
        View ended = rows.getChildAt(1);
        assertEquals("40MB - 上周校园包 - 已结束", text(ended, R.id.tv_game_section_title));
        // The ended row is marked with a solid background in the ended card colour.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.card_ended_background),
                ((ColorDrawable) ended.getBackground()).getColor());

        AsyncPackActivity pack = open(packs, 1);
        TextView title = pack.findViewById(R.id.tvPackTitle);
        assertEquals("40M拼速奖励", title.getText().toString());
        assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        SpeedContestJobsTest.pull(pack, R.id.refreshLayout);
        assertFalse(((SwipeRefreshLayout) pack.findViewById(R.id.refreshLayout)).isRefreshing());
        // As on the contest screen, pulling an ended pack never collects phone information.
        assertEquals(null, pack.getPresenter().phoneInfos);

        // reloaded with valid packs only, the card that showed the ended one loses its background
        HashMap<String, String> room = new HashMap<>();
        // The room id comes from the intent that opened the pack list; getIntExtra returns 0 if it
        // is missing.
        room.put("room_id", String.valueOf(packs.getIntent().getIntExtra("room_id", 0)));
        // The first entry in the room's packs from the server is the valid pack, as on screen at
        // row 0.
        UniversityPack valid = Rush2.getServerAPI().scanUniversityPack(token, room).blockingFirst().content.get(0);
        // The same valid pack is passed twice so that row 1, which showed the ended pack, is
        // rebound with a valid one.
        packs.onPackListUpdated(Arrays.asList(valid, valid));
        Jobs.await(() -> text(rows.getChildAt(1), R.id.tv_game_section_title).equals("50MB - 周末校园包"));
        for (int i = 0; i < 2; i++) {
            // Both rows must have lost the ended background, so binding a valid pack must clear a
            // background left over from an ended one.
            assertFalse(rows.getChildAt(i).getBackground() instanceof ColorDrawable);
        }
    }
}
