/*
 * Checks whether an Activity is still usable before UI work is done on it.
 */
package com.mellevia.sdk.utils;

import android.app.Activity;

public class SdkUtils {

    /**
     * True while the activity can still show toasts and be finished: not null, not finishing and
     * not destroyed.
     */
    public static boolean isValid(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
