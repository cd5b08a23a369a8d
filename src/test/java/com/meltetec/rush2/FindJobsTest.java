/*
 * Drives the find page of MainActivity end to end: it checks two row titles, taps each of the nine
 * rows, checks which tool screen each tap starts, then runs every started tool and checks its
 * result text. A DHCP address is placed on the shadow WifiManager before any screen exists, so the
 * wifi tool has an address to report. The run helper clicks a screen's button and polls through
 * Jobs.await until the result text carries an expected prefix. A second test checks the ping
 * tool's text for a host that cannot be resolved.
 */
package com.meltetec.rush2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltetec.rush2.ui.activity.MainActivity;
import com.meltetec.rush2.ui.activity.tester.MobileInfoActivity;
import com.meltetec.rush2.ui.activity.tester.NetworkActivity;
import com.meltetec.rush2.ui.activity.tester.PingActivity;
import com.meltetec.rush2.ui.activity.tester.SignalActivity;
import com.meltetec.rush2.ui.activity.tester.SpeedTestActivity;
import com.meltetec.rush2.ui.activity.tester.WifiTestActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FindJobsTest {
    /**
     * The index is the list row position, and null marks rows 1 to 3, which must start no
     * activity. Its size also sizes the screens array in the test, so a new row needs an entry
     * here at the right position.
     */
    static final List<Class<? extends Activity>> SCREENS = Arrays.asList(SpeedTestActivity.class, null, null, null, MobileInfoActivity.class,
            SignalActivity.class, NetworkActivity.class, PingActivity.class, WifiTestActivity.class);

    /** Taps the start button of a screen and waits until its result text starts with the prefix. */
    private static String run(Activity screen, int button, int result, String prefix) {
        // Looked up before the click so the polling lambda keeps reading this same view.
        TextView text = screen.findViewById(result);
        screen.findViewById(button).performClick();
        // Polling on the prefix ends the wait only once the screen has written a result of that
        // form; Jobs.await fails the test after ten seconds otherwise.
        Jobs.await(() -> text.getText().toString().startsWith(prefix));
        return text.getText().toString();
    }

    @Test
    public void findRowsOpenTheToolsAndEachShowsItsResult() {
        DhcpInfo dhcp = new DhcpInfo();
        // The wifi screen, checked last, is expected to report this address as ipAddress
        // 192.168.1.1.
        dhcp.ipAddress = 0x0101A8C0;
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setDhcpInfo(dhcp);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The third fragment held by the support manager is the one whose view holds findlistview.
        ListView rows = main.getSupportFragmentManager().getFragments().get(2).getView()
                .findViewById(R.id.findlistview);
        // Checking the titles of rows 5 and 6 ties those positions to SignalActivity and
        // NetworkActivity in SCREENS.
        assertTrue(((Map<?, ?>) rows.getItemAtPosition(5)).get("title3").toString().contains("信号强度"));
        assertTrue(((Map<?, ?>) rows.getItemAtPosition(6)).get("title3").toString().contains("网络"));
        Activity[] screens = new Activity[SCREENS.size()];
        for (int i = 0; i < SCREENS.size(); i++) {
            rows.performItemClick(null, i, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only what
            // its own tap started, and null means the row started nothing.
            Intent next = shadowOf(main).getNextStartedActivity();
            if (SCREENS.get(i) == null) {
                assertNull(next);
            } else {
                assertEquals(SCREENS.get(i).getName(), next.getComponent().getClassName());
                // The started intent is passed in so the screen gets the same extras as a real
                // launch.
                screens[i] = Robolectric.buildActivity(SCREENS.get(i), next).setup().get();
            }
        }

        assertTrue(run(screens[0], R.id.testStart, R.id.testResult, "下载：").startsWith("下载：1024KB\n用时："));
        assertTrue(run(screens[4], R.id.testStart, R.id.testResult, "设备信息")
                .contains("型号：" + Build.MODEL));
        assertTrue(run(screens[5], R.id.testStart, R.id.testResult, "信号强度").contains("WIFI信号："));
        assertTrue(run(screens[6], R.id.testStart, R.id.testResult, "网络信息").contains(" 127.0.0.1"));
        ((EditText) screens[7].findViewById(R.id.pingHost)).setText(" 127.0.0.1 ");
        // The host was typed with spaces around it, but the prefix has none, so the screen is
        // expected to trim the input before pinging; the text must end with four sent and four
        // received.
        assertTrue(run(screens[7], R.id.testStart, R.id.testResult, "Ping 127.0.0.1：")
                .endsWith("已发送 4，已接收 4"));
        assertTrue(run(screens[8], R.id.wifiTest, R.id.wifiResult, "网络信息")
                .contains("ipAddress：192.168.1.1"));
    }

    @Test
    public void pingOfAnUnknownHostSaysItCannotBeReached() {
        // Built with no intent, so the host comes only from the text field.
        PingActivity ping = Robolectric.buildActivity(PingActivity.class).setup().get();
        ((EditText) ping.findViewById(R.id.pingHost)).setText("no such host");
        assertTrue(run(ping, R.id.testStart, R.id.testResult, "Ping no such host：")
                .contains("无法访问目标主机"));
    }
}
