/*
 * Shows the same logout confirmation dialog as LogoutDialog, but built on the SdkSession2 stack.
 * The exit button calls LogoutHelper.logout, and handleEgg opens DebugInfoHelper's toast. Either
 * result of the request dismisses the dialog before it goes to the caller's listener; the close
 * button only dismisses.
 */
package com.mellevia.sdk.moduel.logout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.ViewUtil;

public class LogoutDialogView implements View.OnClickListener {
    private Activity activity;
    private IRequestListener<String> listener;
    private AlertDialog dialog;
    private Button exitButton;
    /**
     * Holds the five most recent tap times, oldest first. It is created on the first tap and
     * cleared after the debug toast is shown.
     */
    private long[] eggHits;
    private ImageView closeButton;

    public LogoutDialogView(Activity activity, IRequestListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

    private void initView(View view) {
        this.exitButton = ViewUtil.getView(view, ViewUtil.getIdRs(this.activity, "fjd_dialog_phonelogin_ok"));
        this.closeButton = ViewUtil.getView(view, ViewUtil.getIdRs(this.activity, "fjd_dialog_login_close"));
    }

    private void handleEgg() {
        try {
            if (this.eggHits == null) {
                this.eggHits = new long[5];
            }
            // Drops the oldest time by shifting left, then stores the current time in the last
            // slot.
            System.arraycopy(this.eggHits, 1, this.eggHits, 0, this.eggHits.length - 1);
            this.eggHits[this.eggHits.length - 1] = SystemClock.uptimeMillis();
            // Taps at 2000, 2100, 2300, 2500 and 2700 trigger the toast, because 2000 >= 2700 -
            // 800.
            if (this.eggHits[0] >= SystemClock.uptimeMillis() - 800L) {
                this.eggHits = null;
                DebugInfoHelper.showMsg(this.activity);
            }

        } catch (Exception e) {
        }
    }

    private void setOnClick() {
        this.exitButton.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
    }

    public void showDialog() {
        this.dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
        // The dialog is shown before its content is set, so the inflated layout replaces what
        // AlertDialog installs on creation.
        this.dialog.show();
        View v = LayoutInflater.from(this.activity).inflate(ViewUtil.getLayoutRs(this.activity, "fjd_dialog_logout"), null);
        this.dialog.setContentView(v);
        this.initView(v);
        // Depends on initView having found both buttons; calling it first would dereference null
        // fields.
        this.setOnClick();
    }

    @Override
    public void onClick(View view) {
        // Views other than the two buttons are ignored, and closing gives the listener no
        // callback.
        if (view != this.exitButton) {
            if (view == this.closeButton) {
                this.dialog.dismiss();
            }

            return;
        }

        // Both results dismiss the dialog first, then go to the listener if one was given.
        LogoutHelper.logout(this.activity, new IRequestListener<String>() {
            @Override
            public void failed(int code, String msg) {
                LogoutDialogView.this.dismiss();
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }

            @Override
            public void success(String success) {
                LogoutDialogView.this.dismiss();
                if (listener != null) {
                    listener.success(success);
                }
            }
        });
    }
}
