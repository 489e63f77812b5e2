/*
 * Checks a phone number against one precompiled pattern.
 */
package com.mellevia.sdk.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Format checks for what users type.
 */
public class VerifyFormatUtil {
    // 11位手机号，1开头，第二位3-9
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isPhoneNum(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return false;
        }
        // The whole string must match: "13812345678" passes, while "12812345678", one with spaces
        // and one with a +86 prefix fail.
        return PHONE.matcher(phoneNum).matches();
    }
}
