/*
 * Builds a modal alert from resources looked up by name. The views are found once in the
 * constructor and the setters only fill them.
 */
package com.mellevia.sdk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellevia.sdk.utils.ViewUtil;

/**
 * A plain alert with a title, a message and an ok and a cancel button (layout fjd_dialog_alert).
 * The texts and listeners may be set before or after show; each button hides until it is set.
 */
public class CWAlertDialog extends Dialog {

    private TextView titleTv;

    private TextView contentTv;

    private Button okBtn;

    private Button cancelBtn;

    public CWAlertDialog(Activity activity) {
        super(activity, ViewUtil.getStyleRs(activity, "ch_base_style"));
        // Back presses and outside taps cannot close it, and setButton adds no dismiss, so a
        // button listener must dismiss the dialog itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(ViewUtil.getLayoutRs(activity, "fjd_dialog_alert"));
        titleTv = findViewById(ViewUtil.getIdRs(activity, "fjd_alert_title"));
        contentTv = findViewById(ViewUtil.getIdRs(activity, "fjd_alert_content"));
        okBtn = findViewById(ViewUtil.getIdRs(activity, "fjd_alert_ok"));
        cancelBtn = findViewById(ViewUtil.getIdRs(activity, "fjd_alert_cancel"));
        // Both buttons start hidden, so an alert that sets only ok shows one button.
        okBtn.setVisibility(View.GONE);
        cancelBtn.setVisibility(View.GONE);
    }

    /**
     * Overrides Dialog's title so the text goes into the layout's own title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    public void setContent(String content) {
        contentTv.setText(content);
    }

    public void setOkButton(String text, View.OnClickListener listener) {
        setButton(okBtn, text, listener);
    }

    public void setCancelButton(String text, View.OnClickListener listener) {
        setButton(cancelBtn, text, listener);
    }

    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        // Setting a button shows it even with a null listener; a tap on it then does nothing.
        button.setVisibility(View.VISIBLE);
    }
}
