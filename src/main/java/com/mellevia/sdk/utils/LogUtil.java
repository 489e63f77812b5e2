/*
 * Sends debug and error lines to Android's log, under the SDK's fixed tag unless the caller passes
 * one.
 */
package com.mellevia.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, under one tag unless a caller gives its own.
 */
public class LogUtil {
    private static final String TAG = "FjdSdk";

    public static void debugLog(String msg) {
        debugLog(TAG, msg);
    }

    public static void debugLog(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so a null msg still logs.
        Log.d(tag, String.valueOf(msg));
    }

    public static void errorLog(String msg) {
        errorLog(TAG, msg);
    }

    public static void errorLog(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
