package com.meltetec.rush2.util.network;

import android.content.Context;

import com.meltetec.rush2.util.TelInfo;

/**
 * Network and operator names of a SIM slot, as the server records them. Slot 0 is the SIM that
 * the telephony service reports by default, the only one read here.
 */
public class SimUtils {

    public static String getSimNetworkName(Context context, int slot) {
        return TelInfo.getNetworkName(TelInfo.getInstance(context).getSim1_NetType());
    }

    public static String getSimOperatorName(Context context, int slot) {
        return TelInfo.operatorName(TelInfo.getInstance(context).getSim1_MCC_MNC());
    }
}
