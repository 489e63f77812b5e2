/*
 * Shows a logout confirmation dialog. Its confirm button calls LogoutRequestApi.logout and its
 * close button only dismisses it. Whatever the request returns, the dialog is dismissed before the
 * result is passed on to the caller's listener. handleEgg records recent tap times and opens
 * EggHelper's debug toast after five quick taps.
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

public class LogoutDialog implements View.OnClickListener {
    private Activity activity;
    private IRequestListener<String> listener;
    private AlertDialog dialog;
    private Button exitGame;
    private ImageView closeButton;

    /**
     * Holds the five most recent tap times from SystemClock.uptimeMillis, oldest first. It is
     * created on the first tap and set back to null once it fires.
     */
    private long[] eggHits;

    public LogoutDialog(Activity activity, IRequestListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        // show() runs before setContentView so that the custom layout replaces the content
        // AlertDialog installs when it is first shown.
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
        dialog.show();
        View parentView = LayoutInflater.from(activity).inflate(ViewUtil.getLayoutRs(activity, "fjd_dialog_logout"), null);
        dialog.setContentView(parentView);
        // initView has to run before setOnClick, which uses the buttons that initView finds.
        initView(parentView);
        setOnClick();
    }


    private void initView(View view) {
        exitGame = ViewUtil.getView(view, ViewUtil.getIdRs(activity, "fjd_dialog_phonelogin_ok"));
        closeButton = ViewUtil.getView(view, ViewUtil.getIdRs(activity, "fjd_dialog_login_close"));
    }

    private void setOnClick() {
        exitGame.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == exitGame) {
            LogoutRequestApi.logout(activity, new IRequestListener<String>() {
                @Override
                public void success(String s) {
                    LogoutDialog.this.dismiss();
                    if (listener != null) {
                        listener.success(s);
                    }
                }

                @Override
                public void failed(int code, String msg) {
                    LogoutDialog.this.dismiss();
                    if (listener != null) {
                        listener.failed(code, msg);
                    }
                }
            });
        } else if (view == closeButton) {
            // Closing never calls the listener, so the caller gets no callback in this case.
            dialog.dismiss();
        }
    }


    private void handleEgg() {
        try {
            if(eggHits == null) { eggHits = new long[5]; }
            // Shifts every time left by one slot to drop the oldest, then stores the current time
            // in the last slot.
            System.arraycopy(eggHits, 1, eggHits, 0, eggHits.length-1);
            eggHits[eggHits.length-1] = SystemClock.uptimeMillis();
            // Fires when the oldest of the last five taps is within 800 ms. For taps at 1000,
            // 1150, 1300, 1450 and 1600, the check is 1000 >= 1600 - 800, which is true.
            if (eggHits[0] >= (SystemClock.uptimeMillis()-800)) {
                eggHits = null;
                EggHelper.showMsg(activity);
            }
        } catch (Exception e) {}
    }


}
