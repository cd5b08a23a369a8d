/*
 * Checks the game screens against the live server: scene and table lists, creating and joining a
 * private table, the rules and refusals of table creation, a full three-player round, and leaving
 * or being refused entry. Helpers call ServerAPI directly and block on the first emission, so
 * server state is set up or read back without the UI, while Jobs.await polls the main looper for
 * the screens' updates. Jobs.login makes every user it logs in the current user, so each test
 * resets the current user after logging in others, and the order of logins matters.
 */
package com.meltetec.rush2;

import static com.meltetec.rush2.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltetec.rush2.api.ServerAPI;
import com.meltetec.rush2.model.GameInfo;
import com.meltetec.rush2.model.GameTables;
import com.meltetec.rush2.model.History;
import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.CreateGameActivity;
import com.meltetec.rush2.ui.activity.GameActivity;
import com.meltetec.rush2.ui.activity.GameSceneActivity;
import com.meltetec.rush2.ui.activity.GameTableActivity;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {

    /**
     * Read on each call rather than kept, since Jobs.failRequests can swap the API object held by
     * Rush2.
     */
    private static ServerAPI api() {
        return Rush2.getServerAPI();
    }

    /**
     * Request body for the game calls that take only a table id.
     */
    private static HashMap<String, Integer> gid(int gid) {
        HashMap<String, Integer> p = new HashMap<>();
        p.put("gid", gid);
        return p;
    }

    private static void join(User u, int gid) {
        // Status 0 is what the server sends for a successful join; anything else fails the
        // caller's test.
        assertEquals(0, api().joinGame(u.getToken(), new HashMap<>(gid(gid))).blockingFirst().status);
    }

    private static List<GameTables.GameTable> tables(String token, int sid) {
        HashMap<String, Integer> p = new HashMap<>();
        p.put("sid", sid);
        // Unwraps the response down to the table list of scene sid.
        return api().gameTables(token, p).blockingFirst().content.list;
    }

    /** A new, empty system table of the scene with that many seats. */
    private static int newTable(String token, int sid, int maxPlayer) {
        // Takes the first table in server order that is new, has no players and has exactly
        // maxPlayer seats; fails when none matches.
        for (GameTables.GameTable t : tables(token, sid)) {
            if (t.status.equals("new") && t.player_count == 0 && t.max_player == maxPlayer) {
                return t.gid;
            }
        }
        throw new AssertionError("no new table");
    }

    /** Three fresh users play the table through the server's calls; returns the richest. */
    private static User play(int gid) {
        // Each Jobs.login replaces the current user, so after this loop the app's current user is
        // users[2], not the owner a caller may want.
        User[] users = new User[3];
        for (int i = 0; i < 3; i++) {
            users[i] = Jobs.login(Jobs.newMobile());
            join(users[i], gid);
        }
        // The first user starts the game once all three have joined.
        assertEquals(0, api().gameStart(users[0].getToken(), gid(gid)).blockingFirst().status);
        User best = null;
        int most = -1;
        for (User u : users) {
            // Each user picks up once; v is the value the server returns for that pickup.
            int v = api().gamePickup(u.getToken(), gid(gid)).blockingFirst().content.v;
            // Strictly greater keeps the earliest user on a tie, for example values 30, 50, 50
            // return the second user.
            if (v > most) {
                most = v;
                best = u;
            }
        }
        return best;
    }

    /** Scrolls the list to the row and returns it once it is laid out. */
    private static View row(RecyclerView rv, int pos) {
        // Waits for the adapter to hold the row, because scrolling to an absent position would not
        // lay it out.
        Jobs.await(() -> rv.getAdapter().getItemCount() > pos);
        rv.scrollToPosition(pos);
        // The holder exists only after layout, so the wait idles the looper until the scrolled row
        // is bound.
        Jobs.await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    @Test
    public void scenesNearTheDeviceOpenTheirTables() {
        String token = Jobs.login(Jobs.newMobile()).getToken();
        GameSceneActivity scenes = Robolectric.buildActivity(GameSceneActivity.class).setup().get();
        // The first scene row is expected to be the beginner scene with a table count such as
        // "12桌".
        View first = row(scenes.findViewById(R.id.scene_recycler_view), 0);
        assertEquals("新手场", text(first, R.id.tv_scene_name));
        assertTrue(text(first, R.id.tv_scene_info).matches("\\d+桌"));

        first.performClick();
        Intent next = shadowOf(scenes).getNextStartedActivity();
        // Tapping the first scene opens its tables with sid 1.
        assertEquals(1, next.getIntExtra("sid", -1));
        GameTableActivity tables = Robolectric.buildActivity(GameTableActivity.class, next).setup().get();
        // The divider line is hidden for a public scene; the private-table test expects it visible
        // for sid 0.
        assertEquals(View.GONE, tables.findViewById(R.id.line).getVisibility());
        // The server's list for scene 1 is the reference each on-screen row is compared with,
        // position by position.
        List<GameTables.GameTable> list = tables(token, 1);
        for (int i = 0; i < list.size(); i++) {
            View r = row(tables.findViewById(R.id.rv_game_section), i);
            assertEquals(list.get(i).name, text(r, R.id.tv_game_section_title));
            assertEquals("编号:" + list.get(i).gid, text(r, R.id.tv_game_status));
            // New tables show the enter label; any other status shows the ended label.
            assertEquals(list.get(i).status.equals("new") ? "进入" : "结束", text(r, R.id.btn_enter_game));
        }
    }

    private static String hud(CreateGameActivity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // The message box is taken as the last child added to the content view, with its text as
        // that box's second child.
        ViewGroup box = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        return ((TextView) box.getChildAt(1)).getText().toString();
    }

    private static void fill(CreateGameActivity a, String points, String players, String password) {
        ((EditText) a.findViewById(R.id.et_amount)).setText(points);
        ((EditText) a.findViewById(R.id.et_count)).setText(players);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        // Submitting with these values runs the screen's own checks before any request is sent.
        a.findViewById(R.id.btn_ok).performClick();
    }

    private static void joinDialog(GameTableActivity tables, String number, String password) {
        tables.findViewById(R.id.btn_join).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_game_id)).setText(number);
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, such as a toast or starting the game
        // activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void privateTablesCreateAGameAndJoinItByNumber() {
        // A scene 2 table with five seats is played so the returned owner holds points to spend on
        // creating a table.
        User owner = play(newTable(Jobs.login(Jobs.newMobile()).getToken(), 2, 5));
        // play leaves its last logged-in user as current, so the owner is made current again
        // before the screens read it.
        Rush2.i.setCurrentUser(owner);
        int points = api().refreshUser(owner.getToken()).blockingFirst().content.getPoint();
        GameTableActivity tables = Robolectric.buildActivity(GameTableActivity.class,
                new Intent().putExtra("sid", 0)).setup().get();
        assertEquals(View.VISIBLE, tables.findViewById(R.id.line).getVisibility());

        tables.findViewById(R.id.btn_create).performClick();
        // The create screen is started for a result, and the request code lets the table screen
        // tell its result apart.
        ShadowActivity.IntentForResult request = shadowOf(tables).getNextStartedActivityForResult();
        assertEquals(GameTableActivity.REQUEST_CREATE, request.requestCode);
        CreateGameActivity create = Robolectric.buildActivity(CreateGameActivity.class, request.intent)
                .setup().get();
        // Waiting until the shown balance matches the server's value ensures the screen has loaded
        // the user before submitting.
        Jobs.await(() -> text(create, R.id.tv_profit).equals(String.valueOf(points)));
        // 100 points, 3 players and password 4321 pass every local check.
        fill(create, "100", "3", "4321");
        Jobs.await(create::isFinishing);
        assertEquals(GameTableActivity.CREATE_OK, shadowOf(create).getResultCode());
        // Feeds the result back to the table screen, which reloads its list so the new table
        // appears.
        shadowOf(tables).receiveResult(request.intent, GameTableActivity.CREATE_OK, null);

        List<GameTables.GameTable> list = tables(owner.getToken(), 0);
        // Walks back from the end to the last table marked as owned; at least one owned row must
        // exist, or the index runs below zero.
        int pos = list.size() - 1;
        while (!list.get(pos).owner) {
            pos--;
        }
        int gid = list.get(pos).gid;
        View mine = row(tables.findViewById(R.id.rv_game_section), pos);
        assertEquals(owner.getName() + "创建的游戏", text(mine, R.id.tv_game_section_title));
        assertEquals("编号:" + gid + "|密码:4321", text(mine, R.id.tv_game_status));
        assertEquals("0人/3人", text(mine, R.id.tv_game_player_count));
        // Creating the table took 100 points, so a balance of 350 must now read 250.
        assertEquals(points - 100, api().refreshUser(owner.getToken()).blockingFirst().content.getPoint());

        // An empty number must be rejected with a toast before any request.
        joinDialog(tables, "", "");
        assertEquals("请输入房间号码", ShadowToast.getTextOfLatestToast());
        // Clearing toasts means the next assertion cannot pass on this toast left over.
        ShadowToast.reset();
        // An eleven-digit number is rejected with the same toast as an empty one.
        joinDialog(tables, "12345678901", "");
        assertEquals("请输入房间号码", ShadowToast.getTextOfLatestToast());
        joinDialog(tables, String.valueOf(gid), "4321");
        Intent next = shadowOf(tables).getNextStartedActivity();
        // The password typed in the dialog is passed on as the passcode extra.
        assertEquals("4321", next.getStringExtra("passcode"));
        ActivityController<GameActivity> room = Robolectric.buildActivity(GameActivity.class, next).setup();
        RecyclerView players = room.get().findViewById(R.id.player_list);
        // The owner alone is in the room once the server's player list arrives.
        Jobs.await(() -> players.getAdapter().getItemCount() == 1);
        // Tearing the room down lets it leave the game and close its connection.
        room.pause().stop().destroy();
    }

    @Test
    public void createGameRulesAndTheServersRefusal() {
        // A fresh user has 0 points, which the screen must show before the checks below.
        Jobs.login(Jobs.newMobile());
        CreateGameActivity create = Robolectric.buildActivity(CreateGameActivity.class).setup().get();
        Jobs.await(() -> text(create, R.id.tv_profit).equals("0"));
        // Each failed check shows a message and keeps the screen open: 99 points is under the 100
        // minimum.
        fill(create, "99", "3", "1234");
        assertEquals("最少需要100积分", hud(create));
        fill(create, "100", "2", "1234");
        assertEquals("最少需要3人", hud(create));
        // The password must be four digits, so three are refused.
        fill(create, "100", "3", "123");
        assertEquals("请输入4位数字密码", hud(create));

        // Valid input passes the local checks, but the server refuses with 402 because the user
        // lacks points.
        fill(create, "100", "3", "1234");
        Jobs.await(create::isFinishing);
        assertEquals("创建房间失败[402]:积分不足, 需要100积分", ShadowToast.getTextOfLatestToast());
        // The refused creation finishes the screen with result code -99 rather than CREATE_OK.
        assertEquals(-99, shadowOf(create).getResultCode());
    }

    @Test
    public void threeUsersPlayARoundInTheGameRoom() {
        User b = Jobs.login(Jobs.newMobile());
        User c = Jobs.login(Jobs.newMobile());
        // a is logged in last so it is the current user, the one who enters the room.
        User a = Jobs.login(Jobs.newMobile());
        int gid = newTable(a.getToken(), 1, 5);
        ActivityController<GameActivity> room = Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("gid", gid).putExtra("sid", 1)).setup();
        GameActivity g = room.get();
        RecyclerView players = g.findViewById(R.id.player_list);
        TextView marquee = g.findViewById(R.id.marquee_view);
        TextView label = g.findViewById(R.id.tv_label);
        Jobs.await(() -> players.getAdapter().getItemCount() == 1);
        // The room's total is expected to show 100 points for this scene 1 table.
        assertEquals("100积分", text(g, R.id.tv_all_profit));
        g.findViewById(R.id.btn_start).performClick();
        // One player is below the three needed, so the start button only shows a toast.
        assertEquals("至少达到3人才能开始游戏", ShadowToast.getTextOfLatestToast());

        // Joins go through the server, so the room learns of b only from its messages: the list
        // grows and the marquee names b.
        join(b, gid);
        Jobs.await(() -> players.getAdapter().getItemCount() == 2
                && marquee.getText().toString().equals(b.getName() + "加入了游戏"));
        join(c, gid);
        Jobs.await(() -> players.getAdapter().getItemCount() == 3);
        // c leaves and rejoins to check that a departure shrinks the list and names c.
        api().outGame(c.getToken(), gid(gid)).blockingFirst();
        Jobs.await(() -> players.getAdapter().getItemCount() == 2
                && marquee.getText().toString().equals(c.getName() + "离开了游戏"));
        join(c, gid);
        Jobs.await(() -> players.getAdapter().getItemCount() == 3);

        g.findViewById(R.id.btn_start).performClick();
        // Starting with three players shows a five-second countdown, with the full-table marquee.
        Jobs.await(() -> label.getText().toString().equals("倒计时：5..."));
        assertEquals("已经坐满，游戏马上开始", marquee.getText().toString());
        // Each second of simulated time moves the label down by one: 4, 3, 2, 1.
        for (int n = 4; n > 0; n--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("倒计时：" + n + "...", label.getText().toString());
        }
        // The fifth second hides the label and invites players to open the red pack.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, label.getVisibility());
        assertEquals("赶快抢红包...", marquee.getText().toString());

        g.findViewById(R.id.iv_open_pack).performClick();
        // "?" is the share's text until the open tap gets the server's answer.
        Jobs.await(() -> !text(g, R.id.tv_my_profit).equals("?"));
        String share = text(g, R.id.tv_my_profit);
        // the ranks show once the reloaded players arrive, the user's row with its share
        Jobs.await(() -> {
            // The ranks are expected in rows 1 to 3; the lambda holds once any row shows a's name,
            // its rank and the same share text as tv_my_profit.
            boolean shown = false;
            for (int i = 0; i < 3; i++) {
                // row waits and scrolls on its own, so each check of the outer wait may also idle
                // the looper.
                View r = row(players, i);
                shown |= text(r, R.id.tv_seq).equals(String.valueOf(i + 1))
                        && text(r, R.id.tv_username).equals(a.getName()) && text(r, R.id.tv_delay).equals(share);
            }
            return shown;
        });
        // The share reads like "35积分"; removing the suffix leaves 35, which must equal a's whole
        // balance, since a started with 0.
        int v = Integer.parseInt(share.replace("积分", ""));
        assertEquals(v, api().refreshUser(a.getToken()).blockingFirst().content.getPoint());
        // The newest history entry is expected first, naming the game red pack with the same
        // value.
        History h = api().histories(a.getToken()).blockingFirst().content.get(0);
        assertEquals("游戏红包", h.name);
        assertEquals(v, h.value);

        g.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(g).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must carry a link with the knock type and the table id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("type=knock&num=" + gid));
        room.pause().stop().destroy();
    }

    @Test
    public void leavingSendsOutAndARefusedJoinClosesTheRoom() throws Exception {
        User a = Jobs.login(Jobs.newMobile());
        int gid = newTable(a.getToken(), 1, 8);
        ActivityController<GameActivity> room = Robolectric.buildActivity(GameActivity.class,
                new Intent().putExtra("gid", gid).putExtra("sid", 1)).setup();
        RecyclerView players = room.get().findViewById(R.id.player_list);
        Jobs.await(() -> players.getAdapter().getItemCount() == 1);
        // The up button must finish the room, and destroying it must take a off the table.
        shadowOf(room.get()).clickMenuItem(android.R.id.home);
        assertTrue(room.get().isFinishing());
        room.pause().stop().destroy();
        // Removal on the server happens after the room closes, so the wait polls the player list
        // until it is empty.
        Jobs.await(() -> api().freshPlayers(a.getToken(), gid(gid)).blockingFirst().content.isEmpty());
        // the room's queue went with its connection: the broker returns a message for the room
        GameInfo info = api().joinGame(a.getToken(), new HashMap<>(gid(gid))).blockingFirst().content;
        ConnectionFactory factory = new ConnectionFactory();
        // host has the form name:port, split at the colon.
        factory.setHost(info.host.split(":")[0]);
        factory.setPort(Integer.parseInt(info.host.split(":")[1]));
        factory.setUsername(Rush2.i.getString(R.string.amqp_user));
        factory.setPassword(Rush2.i.getString(R.string.amqp_password));
        try (Connection connection = factory.newConnection()) {
            Channel channel = connection.createChannel();
            AtomicBoolean returned = new AtomicBoolean();
            // Set before publishing so a message the broker cannot route is noticed.
            channel.addReturnListener((code, text, exchange, key, properties, body) -> returned.set(true));
            Jobs.await(() -> {
                try {
                    // mandatory is true, so the broker returns the message when no queue is bound;
                    // publishing repeats until one comes back, that is until the room's queue is
                    // gone.
                    channel.basicPublish(info.exchange, info.key, true, null, "{}".getBytes());
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                return returned.get();
            });
        }
        api().outGame(a.getToken(), gid(gid)).blockingFirst();

        // Entering a scene 2 table with passcode 0000 must be refused with 403, which closes the
        // room.
        int locked = newTable(a.getToken(), 2, 10);
        GameActivity wrong = Robolectric.buildActivity(GameActivity.class, new Intent()
                .putExtra("gid", locked).putExtra("sid", 2).putExtra("passcode", "0000")).setup().get();
        Jobs.await(wrong::isFinishing);
        assertEquals("进入游戏失败[403]: 密码错误", ShadowToast.getTextOfLatestToast());

        int ended = newTable(a.getToken(), 1, 5);
        // play starts the table, so a later entry is refused with 409.
        play(ended);
        // play made another user current, so a is made current again before the late entry.
        Rush2.i.setCurrentUser(a);
        GameActivity late = Robolectric.buildActivity(GameActivity.class, new Intent()
                .putExtra("gid", ended).putExtra("sid", 1)).setup().get();
        Jobs.await(late::isFinishing);
        assertEquals("进入游戏失败[409]: 游戏已经开始或结束", ShadowToast.getTextOfLatestToast());
    }
}
