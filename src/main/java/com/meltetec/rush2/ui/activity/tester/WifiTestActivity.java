/*
 * Shows the device's Wi-Fi DHCP addresses and its connection IP and MAC in a text view. onCreate
 * takes one snapshot of DhcpInfo and WifiInfo and stores it in fields. wifiTest formats that
 * stored snapshot each time it runs, so the output shows the state at creation, not at the moment
 * of the call.
 */
package com.meltetec.rush2.ui.activity.tester;

import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.meltetec.rush2.R;

public class WifiTestActivity extends AppCompatActivity {
    TextView wifiResult;
    Button wifitest;

    private WifiManager my_wifiManager ;
    /**
     * Set only in onCreate, so a reconnect after that is not reflected until the activity is
     * created again.
     */
    private DhcpInfo dhcpInfo;
    private WifiInfo wifiInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_test);

        wifiResult = findViewById(R.id.wifiResult);
        wifitest = findViewById(R.id.wifiTest);
        my_wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        dhcpInfo = my_wifiManager.getDhcpInfo();
        wifiInfo = my_wifiManager.getConnectionInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //wifiTest button
    public void wifitest(View view) {
        wifiTest();
    }

    /**
     * Builds six DHCP lines and two Wi-Fi lines, then replaces the whole text of wifiResult rather
     * than appending to it.
     */
    public void wifiTest(){
        //dhcp information
        String IPAdress = "\nipAddress：" + intToIp(dhcpInfo.ipAddress);
        String Netmask = "\nnetmask：" + intToIp(dhcpInfo.netmask);
        String Gateway = "\ngateway：" + intToIp(dhcpInfo.gateway);
        String Server = "\nserverAddress：" + intToIp(dhcpInfo.serverAddress);
        String DNS1 = "\ndns1："+ intToIp(dhcpInfo.dns1);
        String DNS2 = "\ndns2："+ intToIp(dhcpInfo.dns2);
        System.out.println(intToIp(dhcpInfo.ipAddress));
        System.out.println(intToIp(dhcpInfo.netmask));
        System.out.println(intToIp(dhcpInfo.gateway));
        System.out.println(intToIp(dhcpInfo.serverAddress));
        System.out.println(intToIp(dhcpInfo.dns1));
        System.out.println(intToIp(dhcpInfo.dns2));

        // The lease duration goes only to standard output and never to the screen.
        System.out.println(dhcpInfo.leaseDuration);

        //WIFI information
        String IP = "\nIpAddress：" + intToIp(wifiInfo.getIpAddress());//获取IP地址
        String MAC = "\nMacAddress：" + wifiInfo.getMacAddress();//获取物理地址

        //Wifi param set text
        wifiResult.setText("网络信息：" + IPAdress + Netmask + Gateway + Server + DNS1 + DNS2
                + "\nWifi信息：" + IP + MAC);
    }
    /**
     * Reads the lowest byte first, so 0x0101A8C0 becomes 192.168.1.1. Masking each shift with 0xFF
     * removes the sign extension from the arithmetic shift.
     */
    private String intToIp(int ip) {
        return  (ip & 0xFF) + "."
                +  ((ip >> 8) & 0xFF) + "."
                +  ((ip >> 16) & 0xFF) + "."
                +  (ip >> 24 & 0xFF);
    }
}
