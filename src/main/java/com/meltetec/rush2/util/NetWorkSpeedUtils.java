package com.meltetec.rush2.util;

import android.os.Build;

/**
 * The device facts sent along with network results.
 */
public class NetWorkSpeedUtils {

    /** Model and maker, e.g. "Pixel 7-Google". */
    public static String deviceModel() {
        return String.format("%s-%s", Build.MODEL, Build.MANUFACTURER);
    }
}
