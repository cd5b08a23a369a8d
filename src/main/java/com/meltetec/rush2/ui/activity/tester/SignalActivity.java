/*
 * On start, reads the mobile signal level from TelephonyManager where the API allows it, and the
 * WIFI RSSI from WifiManager, and shows both in one text.
 */
package com.meltetec.rush2.ui.activity.tester;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;


/**
 * Signal strength of the mobile network and of the WIFI connection.
 */
public class SignalActivity extends TesterActivity {

    @Override
    public void startTest(View view) {
        String mobile = "未知";
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // getSignalStrength exists from API 28 (P), so on older systems the mobile level stays
        // "未知".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SignalStrength strength = tm.getSignalStrength();
            if (strength != null) {
                // getLevel returns 0 to 4, hence the "/4".
                mobile = String.format("%s/4", strength.getLevel());
            }
        }
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifi = wm.getConnectionInfo();
        // calculateSignalLevel with 5 levels maps the RSSI in dBm to 0 to 4, matching the "/4" in
        // the text.
        testResult.setText(String.format("信号强度：\n移动网络信号等级：%s\nWIFI信号：%sdBm（等级 %s/4）",
                mobile, wifi.getRssi(), WifiManager.calculateSignalLevel(wifi.getRssi(), 5)));
    }
}
