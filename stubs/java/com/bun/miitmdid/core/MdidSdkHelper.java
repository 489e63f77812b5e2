// A small stand-in for the device-identifier (OAID) library, written from this SDK's calls, not the
// library's code. Plain: this device reports no OAID support.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    /** Returned by InitSdk: identifiers are not supported on this device. */
    private static final int NOT_SUPPORTED = -1;

    /** Answers the listener at once: not supported, with empty identifiers. */
    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, new IdSupplier() {
                @Override
                public String getOAID() {
                    return "";
                }

                @Override
                public String getVAID() {
                    return "";
                }

                @Override
                public String getAAID() {
                    return "";
                }
            });
        }
        return NOT_SUPPORTED;
    }
}
