/*
 * Wraps a non-cancelable AlertDialog that is built on first use, and whose content is the layout
 * named by the subclass's getLayoutId. The first showDialog builds, shows and fills the window,
 * then calls initView. Later calls only show the same instance again, until dismissDialog drops
 * it; the next showDialog then rebuilds everything.
 */
package com.mellevia.sdk.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mellevia.sdk.utils.ViewUtil;

public abstract class BaseDialog {

    protected Activity activity;

    protected AlertDialog dialog;

    /**
     * Set only when showDialog builds a new dialog, so findView works from initView onward.
     */
    private View view;

    public BaseDialog(Activity activity) {
        super();
        this.activity = activity;
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // The window is set up after show(), so the custom content set below replaces the
            // AlertDialog's own. Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for
            // text fields in the layout.
            Window window = dialog.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            view = LayoutInflater.from(this.activity).inflate(ViewUtil.getLayoutRs(activity,
                    getLayoutId()), null);
            window.setContentView(view);
            initView();
        } else {
            dialog.show();
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
        dialog = null;
    }

    public void hideDialog() {
        dialog.hide();
    }

    public <T extends View> T findView(String rsName) {
        return ViewUtil.getView(view, ViewUtil.getIdRs(activity, rsName));
    }

    public abstract String getLayoutId();

    public abstract void initView();
}
