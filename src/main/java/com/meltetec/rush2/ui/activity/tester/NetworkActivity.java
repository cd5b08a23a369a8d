/*
 * On start, builds a report of the active connection from ConnectivityManager, then SIM 1's
 * operator and mobile network type from TelInfo, then the address of every network interface, and
 * shows it all at once.
 */
package com.meltetec.rush2.ui.activity.tester;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.meltetec.rush2.util.TelInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network info: the active connection, its state, the operator and the device's addresses.
 */
public class NetworkActivity extends TesterActivity {

    @Override
    public void startTest(View view) {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active connection, and that case gets its own line instead
        // of the type, state and roaming lines.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        TelInfo info = TelInfo.getInstance(this);
        StringBuilder text = new StringBuilder("网络信息：");
        if (ni == null) {
            text.append("\n当前没有网络连接");
        } else {
            text.append("\n连接类型：").append(ni.getTypeName()).append(" ").append(ni.getSubtypeName())
                    .append("\n状态：").append(ni.getState())
                    .append("\n漫游：").append(ni.isRoaming() ? "是" : "否");
        }
        text.append("\n运营商：").append(TelInfo.operatorName(info.getSim1_MCC_MNC()))
                .append("\n移动网络：").append(TelInfo.getNetworkName(info.getSim1_NetType()));
        // If enumerating the interfaces throws SocketException, the address lines are dropped and
        // the rest of the report is still shown.
        try {
            // Nothing is filtered, so every address of every interface is listed, with the
            // interface name in front of each one.
            for (NetworkInterface ni2 : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni2.getInetAddresses())) {
                    text.append("\n地址：").append(ni2.getName()).append(" ").append(address.getHostAddress());
                }
            }
        } catch (SocketException ignored) {
        }
        // Set directly rather than through showResult, because the whole report is built within
        // the click handler.
        testResult.setText(text);
    }
}
