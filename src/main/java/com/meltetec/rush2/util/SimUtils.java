package com.meltetec.rush2.util;

/**
 * Checks on phone numbers.
 */
public class SimUtils {

    /**
     * A mainland mobile number: 11 digits starting with 13 to 19, e.g. "13811111113".
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }
}
