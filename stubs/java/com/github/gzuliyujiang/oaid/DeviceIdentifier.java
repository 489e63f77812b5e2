// A small stand-in for the device-identifier (OAID) library, written from this SDK's calls, not the
// library's code. Plain: this device reports no OAID support.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public class DeviceIdentifier {
    /** Nothing to register: no identifier provider is present. */
    public static void register(Application application) {
    }
}
