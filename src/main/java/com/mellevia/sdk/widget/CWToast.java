/*
 * Shows msg as a short system toast through the given context.
 */
package com.mellevia.sdk.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * A short toast with the SDK's message.
 */
public class CWToast {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
