/*
 * Robolectric tests that drive the login, account page, profile, histories and exchange screens
 * against the server reached through the Jobs helpers. Each test builds real activities, types and
 * clicks by view id, then polls with Jobs.await until asynchronous results show on screen. The
 * tests share the app's current user in Rush2.i and the locally cached user, so most tests first
 * set that user themselves, with Jobs.login or an empty user. The private helpers find views, read
 * adapter rows, and cut the SMS countdown short so that a test does not wait for the real timer.
 */
package com.meltetec.rush2;

import static com.meltetec.rush2.Jobs.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.meltetec.rush2.model.User;
import com.meltetec.rush2.ui.activity.AuthBaseActivity;
import com.meltetec.rush2.ui.activity.ExchangeActivity;
import com.meltetec.rush2.ui.activity.HistoriesActivity;
import com.meltetec.rush2.ui.activity.LoginActivity;
import com.meltetec.rush2.ui.activity.MainActivity;
import com.meltetec.rush2.ui.activity.ProfileActivity;
import com.meltetec.rush2.ui.activity.TopTabActivity;
import com.meltetec.rush2.ui.fragment.AccountFragment;
import com.soundcloud.android.crop.CropImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 to 8: SMS code, login, social login, account page, profile, histories, exchange. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Runs after every test and calls Jobs.failRequests with no paths, the counterpart of the
     * sms/code call in the first test.
     */
    @After
    public void online() {
        Jobs.failRequests();
    }

    @Test
    public void smsCodeIsFilledInAndTheButtonCountsDown() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A seven-digit number is refused with a toast before anything is sent, and the code field
        // stays empty.
        type(login, R.id.tv_login_mobile, "1381111");
        click(login, R.id.btn_get_code);
        assertEquals("请输入合法的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(login, R.id.tv_login_code));

        Button button = login.findViewById(R.id.btn_get_code);
        type(login, R.id.tv_login_mobile, Jobs.newMobile());
        click(login, R.id.btn_get_code);
        // The button stops taking clicks as soon as the countdown starts, before the code comes
        // back.
        assertFalse(button.isClickable());
        Jobs.await(() -> text(login, R.id.tv_login_code).matches("\\d{6}"));
        Jobs.await(() -> button.getText().toString().matches("\\d+秒后重试"));
        endCountdown(button);

        // From here the sms/code request fails, so the toast carries status 0 and the network
        // message; the countdown still has to be ended before the button is usable again.
        Jobs.failRequests("sms/code");
        click(login, R.id.btn_get_code);
        Jobs.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败[0:network down"));
        endCountdown(button);
    }

    @Test
    public void loginCachesTheUserAndReturnsLoginOkToTheScreenThatAsked() throws Exception {
        // With no logged-in user, ProfileActivity starts login for a result; a cancelled result
        // makes it finish itself.
        ProfileActivity cancelled = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        IntentForResult ask = shadowOf(cancelled).getNextStartedActivityForResult();
        shadowOf(cancelled).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        HistoriesActivity histories = Robolectric.buildActivity(HistoriesActivity.class).setup().get();
        ask = shadowOf(histories).getNextStartedActivityForResult();
        assertEquals(AuthBaseActivity.REQ_LOGIN, ask.requestCode);
        // Building LoginActivity from the intent that HistoriesActivity sent keeps the REQ_LOGIN
        // request, so its result can be handed back.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask.intent).setup().get();
        String mobile = Jobs.newMobile();
        type(login, R.id.tv_login_mobile, mobile);
        // A wrong code gets a 400 toast and leaves the current user empty.
        type(login, R.id.tv_login_code, "000000");
        click(login, R.id.btn_login);
        Jobs.await(() -> "登录失败[400:验证码错误]".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Rush2.i.getCurrentUser().isEmptyUser());

        smsCode(login, mobile);
        click(login, R.id.btn_login);
        Jobs.await(login::isFinishing);
        assertEquals(LoginActivity.LOGIN_OK, shadowOf(login).getResultCode());
        User user = Rush2.i.getCurrentUser();
        assertEquals(mobile, user.getMobile());
        // The login must write the user to local storage as well as set it in memory; both carry
        // the same token.
        assertEquals(user.getToken(), User.localLoad(login).getToken());
        shadowOf(histories).receiveResult(ask.intent, LoginActivity.LOGIN_OK, null);
        // LOGIN_OK keeps the asking screen open, unlike the cancel above.
        assertFalse(histories.isFinishing());
    }

    @Test
    public void debugButtonsLogInTheDebugAccount() {
        for (int id : new int[]{R.id.btn_debug_login1, R.id.btn_debug_login2, R.id.btn_debug_login3}) {
            // The user is emptied before each button, so every pass really logs in instead of
            // finding someone already logged in.
            Rush2.i.setCurrentUser(User.emptyUser());
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            click(login, id);
            Jobs.await(login::isFinishing);
            assertEquals(Jobs.DEBUG_MOBILE, Rush2.i.getCurrentUser().getMobile());
        }
    }

    @Test
    public void socialAccountBindsAPhoneOnceThenLogsInDirectly() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_weixin_login);
        View panel = login.findViewById(R.id.social_view);
        // The first social login has no bound phone, so the binding panel appears with a generated
        // nickname.
        Jobs.await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("还差最后一步，请绑定手机号", text(login, R.id.tv_login_title));
        String nickname = text(login, R.id.tv_nickname);
        assertTrue(nickname.startsWith("微信用户"));

        String mobile = Jobs.newMobile();
        smsCode(login, mobile);
        click(login, R.id.btn_login);
        Jobs.await(login::isFinishing);
        User bound = Rush2.i.getCurrentUser();
        // Binding keeps the social nickname as the user's name and the SMS-checked number as the
        // mobile.
        assertEquals(nickname, bound.getName());
        assertEquals(mobile, bound.getMobile());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(again, R.id.btn_weixin_login);
        // The same social account logs in a second time without the panel and gets back the same
        // user token.
        Jobs.await(again::isFinishing);
        assertEquals(bound.getToken(), Rush2.i.getCurrentUser().getToken());

        LoginActivity qq = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(qq, R.id.btn_qq_login);
        // A QQ login is a different social account, so it asks for binding again with its own
        // nickname prefix.
        Jobs.await(() -> qq.findViewById(R.id.social_view).getVisibility() == View.VISIBLE);
        assertTrue(text(qq, R.id.tv_nickname).startsWith("QQ用户"));
    }

    @Test
    public void accountPageShowsTheUserLogsInAndOutAndOpensTheAccountScreens() {
        // the pager may tell a page it is shown before the page has its views
        AccountFragment.newInstance(null, null).setUserVisibleHint(true);
        // StartTest.start() gives MainActivity its start intent; page 3 of the pager is the
        // account page, chosen without animation.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, StartTest.start()).setup();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3, false);
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The loop keeps the view of the last AccountFragment the manager holds.
            page = f instanceof AccountFragment ? f.getView() : page;
        }
        // page is reassigned in the loop, so it is copied into a local that the lambdas below can
        // capture.
        View account = page;
        assertEquals("点击登录", text(account, R.id.user_name));
        assertTrue(text(account, R.id.user_profit).contains("登录后查看积分余额"));

        account.findViewById(R.id.user_name).performClick();
        IntentForResult ask = shadowOf(main).getNextStartedActivityForResult();
        // The main screen is paused and stopped while login runs, and restarted and resumed
        // afterwards, so the account page updates through its resume path as it does on a device.
        controller.pause().stop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask.intent).setup().get();
        click(login, R.id.btn_debug_login1);
        Jobs.await(login::isFinishing);
        shadowOf(main).receiveResult(ask.intent, shadowOf(login).getResultCode(), null);
        controller.restart().resume();
        Jobs.await(() -> "调试账号".equals(text(account, R.id.user_name)));
        int point = Rush2.i.getCurrentUser().getPoint();
        assertTrue(text(account, R.id.user_profit).contains("你已获得" + point + "积分"));

        // Starts already recorded are dropped so that each read below returns the start caused by
        // its own grid click.
        shadowOf(main).clearNextStartedActivities();
        RecyclerView grid = account.findViewById(R.id.info_list);
        // Grid positions 0 to 3 open these screens in this order.
        Class<?>[] screens = {ProfileActivity.class, HistoriesActivity.class, ExchangeActivity.class,
                TopTabActivity.class};
        for (int i = 0; i < screens.length; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // With a user logged in, this button logs out: name and head go back to the defaults, and
        // the in-memory and cached users are both cleared.
        account.findViewById(R.id.btn_login).performClick();
        assertEquals("点击登录", text(account, R.id.user_name));
        ImageView head = account.findViewById(R.id.iv_user_head);
        assertEquals(R.mipmap.default_head_s, shadowOf(head.getDrawable()).getCreatedFromResId());
        assertTrue(Rush2.i.getCurrentUser().isEmptyUser());
        assertNull(User.localLoad(main));
    }

    @Test
    public void profileRenamesAndUploadsACroppedHeadFromTheGallery() throws Exception {
        User user = Jobs.login(Jobs.newMobile());
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        assertEquals(user.getName(), text(profile, R.id.tv_name));

        // This 21-character name is refused by the server with status 400, which shows as a retry
        // toast; the short name below is accepted.
        rename(profile, "一二三四五六七八九十一二三四五六七八九十多");
        Jobs.await(() -> "网络操作失败[400]，请重试！".equals(ShadowToast.getTextOfLatestToast()));
        rename(profile, "新的名字");
        Jobs.await(() -> "新的名字".equals(text(profile, R.id.tv_name)));
        assertEquals("新的名字", Rush2.i.getCurrentUser().getName());

        click(profile, R.id.line1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri picked = image(new File(profile.getCacheDir(), "picked.jpg"));
        // A real JPEG is returned as the picked image, since the crop step reads the file.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

        IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picked, crop.intent.getData());
        // The output path comes from the crop request's EXTRA_OUTPUT; a JPEG is written there
        // before the crop result is sent back.
        Uri out = image(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
        Jobs.await(() -> Rush2.i.getCurrentUser().getHeadUrl().matches("http.*/uploads/u\\d+-\\d+\\.jpg"));
        // The head URL held locally must equal the one the server reports for a fresh refresh of
        // the user.
        assertEquals(Rush2.i.getCurrentUser().getHeadUrl(),
                Rush2.getServerAPI().refreshUser(user.getToken()).blockingFirst().content.getHeadUrl());
    }

    @Test
    public void historiesShowTheUsersPointChanges() {
        Jobs.login(Jobs.DEBUG_MOBILE);
        HistoriesActivity histories = Robolectric.buildActivity(HistoriesActivity.class).setup().get();
        ListView list = histories.findViewById(R.id.history_list);
        Jobs.await(() -> list.getAdapter().getCount() > 0);
        // Rows run newest first, so the last position holds the oldest change: the starting grant
        // of +1000 with a minute-precision time.
        View oldest = row(list, list.getAdapter().getCount() - 1);
        assertTrue(text(oldest, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("初始积分", text(oldest, R.id.tv_type));
        assertEquals("+1000", text(oldest, R.id.tv_points));
    }

    @Test
    public void exchangeChecksItsInputAndTradesPointsForData() {
        User stale = User.emptyUser();
        // An unknown token gets an error the screen shows, possibly in the HUD, which is why shows
        // searches the whole window.
        stale.setToken("no-such-token");
        Rush2.i.setCurrentUser(stale);
        ExchangeActivity failed = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        Jobs.await(() -> shows(failed, "token无效, 请重新登录"));
        type(failed, R.id.textView4, Jobs.DEBUG_MOBILE);
        click(failed, R.id.button);
        // Even with a valid number, the stale user is refused at the points check.
        assertTrue(shows(failed, "您的积分不够兑换这个流量包！"));

        Jobs.login(Jobs.DEBUG_MOBILE);
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        RecyclerView grid = exchange.findViewById(R.id.recyclerView);
        // The packs load asynchronously: four cells in three columns, with the balance label
        // filled in.
        Jobs.await(() -> grid.getChildCount() == 4
                && text(exchange, R.id.tv_current_profit).matches("可兑换积分余额：\\d+积分"));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // The first pack is selected by default and the number field starts with the user's own
        // mobile.
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.iv_selected).getVisibility());
        assertEquals("10M", text(grid.getChildAt(0), R.id.tv_exchange1));
        assertEquals(Jobs.DEBUG_MOBILE, text(exchange, R.id.textView4));
        int before = Rush2.i.getCurrentUser().getPoint();

        type(exchange, R.id.textView4, "1381111");
        click(exchange, R.id.button);
        assertTrue(shows(exchange, "请输入正确的手机号码！"));
        type(exchange, R.id.textView4, Jobs.DEBUG_MOBILE);
        // The fourth pack costs more than the debug account holds.
        grid.getChildAt(3).performClick();
        click(exchange, R.id.button);
        assertTrue(shows(exchange, "您的积分不够兑换这个流量包！"));

        grid.getChildAt(0).performClick();
        click(exchange, R.id.button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Jobs.await(() -> "兑换成功!".equals(ShadowToast.getTextOfLatestToast()));
        int after = Rush2.i.getCurrentUser().getPoint();
        // The 10M pack takes at least 100 points, and the balance label must show the new total.
        assertTrue(after <= before - 100);
        assertEquals("可兑换积分余额：" + after + "积分", text(exchange, R.id.tv_current_profit));

        HistoriesActivity histories = Robolectric.buildActivity(HistoriesActivity.class).setup().get();
        ListView list = histories.findViewById(R.id.history_list);
        Jobs.await(() -> list.getAdapter().getCount() > 1);
        boolean found = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = row(list, i);
            // The history must gain the matching 10M exchange row with -100.
            found |= text(r, R.id.tv_type).equals("兑换流量10M") && text(r, R.id.tv_points).equals("-100");
        }
        assertTrue(found);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Asking the adapter directly builds a row for any position, even one not on screen, with
        // no view to reuse.
        return adapter.getView(position, null, list);
    }

    /** Whether a TextView on the screen (the HUD included) shows the text. */
    private static boolean shows(Activity activity, String text) {
        // isShown excludes views that are hidden themselves or sit under a hidden parent.
        for (TextView view : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (view.isShown() && text.equals(view.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree depth first, root before children, so index 0 is the first match in layout
     * order.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Asks for the code as the user does and lets the countdown end. */
    private static void smsCode(LoginActivity login, String mobile) throws Exception {
        type(login, R.id.tv_login_mobile, mobile);
        // The field is cleared first, because a code left over such as "000000" already matches
        // six digits and would end the wait at once.
        type(login, R.id.tv_login_code, "");
        click(login, R.id.btn_get_code);
        Jobs.await(() -> text(login, R.id.tv_login_code).matches("\\d{6}"));
        endCountdown(login.findViewById(R.id.btn_get_code));
    }

    /** Cuts the running countdowns short and waits for the button to come back. */
    private static void endCountdown(Button button) throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The countdown threads are matched by class name and their public seconds field is
            // set to 1, so each ends within about a tick.
            if (thread.getClass().getSimpleName().equals("FreezeThread")) {
                Field seconds = thread.getClass().getField("seconds");
                seconds.setAccessible(true);
                seconds.setInt(thread, 1);
            }
        }
        Jobs.await(() -> button.isClickable() && button.getText().toString().equals("获取验证码"));
    }

    private static void rename(ProfileActivity profile, String name) {
        click(profile, R.id.line2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog's first EditText takes the new name.
        views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Writes a small real JPEG image to the file. */
    private static Uri image(File file) throws Exception {
        // An 8 by 8 RGB image, written with ImageIO as JPEG, so anything decoding it finds valid
        // data.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }
}
