// A small stand-in for the device-identifier (OAID) library, written from this SDK's calls, not the
// library's code. Plain: this device reports no OAID support.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static String getOAID() {
        return "";
    }
}
