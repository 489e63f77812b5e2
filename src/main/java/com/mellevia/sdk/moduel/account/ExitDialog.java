/*
 * Shows a non-cancellable dialog whose body is an inflated layout holding a message rendered from
 * HTML; show builds and displays it, and dismiss closes it.
 */
package com.mellevia.sdk.moduel.account;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.utils.ViewUtil;

/**
 * 退出对话框
 */
public class ExitDialog {

    private AlertDialog dialog;
    private Context context;
    private String message;
    private TextView messageView;

    public ExitDialog(Context context, String msg) {
        this.context = context;
        this.message = msg;
    }

    private void bindMessage(View contentView) {
        messageView = (TextView) ViewUtil.getView(contentView, ViewUtil.getIdRs(context, "exit_msg"));
        // A null or empty message leaves the text blank instead of going through Html.fromHtml.
        messageView.setText(TextUtils.isEmpty(message) ? "" : Html.fromHtml(message));
    }

    /**
     * Does nothing if show was never called.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        dialog = new AlertDialog.Builder(context, ViewUtil.getStyleRs(context, "ch_base_style")).create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The layout is set only after show(), because AlertDialog installs its own content when
        // first shown and would replace content set earlier.
        View contentView = LayoutInflater.from(context).inflate(ViewUtil.getLayoutRs(context, "fjd_dialog_exit"), null);
        dialog.setContentView(contentView);
        bindMessage(contentView);
    }
}
