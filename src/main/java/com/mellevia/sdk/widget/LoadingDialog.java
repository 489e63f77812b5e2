/*
 * Tracks at most one shared indicator at a time, held in current.
 */
package com.mellevia.sdk.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A loading indicator with a message. The static start and stop drive the one shared indicator
 * shown while a request runs; start replaces any that is showing.
 */
public class LoadingDialog extends ProgressDialog {

    private static LoadingDialog current;

    public LoadingDialog(Activity activity, String msg) {
        super(activity);
        setMessage(msg);
        // Not cancelable by back, so the indicator stays until stop runs.
        setCancelable(false);
    }

    public static void start(Activity activity) {
        // Stopping first keeps one dialog at most. If the activity is null or finishing, the old
        // one still closes and none replaces it.
        stop();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        current = new LoadingDialog(activity, "加载中...");
        current.show();
    }

    public static void stop() {
        if (current != null) {
            // Dismisses only a showing dialog; current is cleared either way, so the next start
            // begins fresh.
            if (current.isShowing()) {
                current.dismiss();
            }
            current = null;
        }
    }
}
