/*
 * Reads the active network from ConnectivityManager afresh on every call and keeps no state, so
 * each result reflects the moment of the call.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state.
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no service or no active network, which every public method treats as
        // having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Available means the network could be used, which can hold before it is connected, so
        // this may be true while isNetworkConnected is false.
        return info != null && info.isAvailable();
    }

    /**
     * "wifi", "mobile", the type's name for others, or "none" without a network.
     */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // Other connected types, such as Ethernet, fall back to the system's type name.
        return info.getTypeName();
    }
}
