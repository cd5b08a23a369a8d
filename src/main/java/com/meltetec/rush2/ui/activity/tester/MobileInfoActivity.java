/*
 * On start, reads the model, maker, Android release and SDK level from Build, and the operator,
 * network type and number of SIM 1 from TelInfo, then writes them as one text.
 */
package com.meltetec.rush2.ui.activity.tester;

import android.os.Build;
import android.view.View;

import com.meltetec.rush2.util.TelInfo;

/**
 * Device info: the model, maker, system, operator, network type and number of this device.
 */
public class MobileInfoActivity extends TesterActivity {

    @Override
    public void startTest(View view) {
        TelInfo info = TelInfo.getInstance(this);
        // The operator and network names come from TelInfo helpers that turn SIM 1's raw codes
        // into readable names.
        testResult.setText("设备信息："
                + "\n型号：" + Build.MODEL
                + "\n厂商：" + Build.MANUFACTURER
                + "\n系统：Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"
                + "\n运营商：" + TelInfo.operatorName(info.getSim1_MCC_MNC())
                + "\n网络类型：" + TelInfo.getNetworkName(info.getSim1_NetType())
                + "\n本机号码：" + info.getSim1_MSISDN());
    }
}
