/*
 * The pay method takes an activity, an info string and an amount, but its body is empty, so
 * calling it does nothing.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;

public class IpayNowMgr {

    public static void pay(Activity context, String info,float money) {
    }
}
