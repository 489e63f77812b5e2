/*
 * Asks the user to do real-name certification before continuing. Cancel reports failure to the
 * listener and closes. Confirm closes this prompt and opens CertificationDialog with the same
 * listener, so the final result comes from there. The underlined info text opens the local
 * "Notice" page in the web activity.
 */
package com.mellevia.sdk.moduel.pay;

import android.app.Activity;
import android.graphics.Paint;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;

public class CertificationTipsDialog extends BaseDialog {

    private TextView infoText;

    private Activity activity;

    private CertificationListener listener;

    public CertificationTipsDialog(Activity activity,CertificationListener listener) {
        super(activity);
        this.activity=activity;
        this.listener=listener;
    }

    @Override
    public String getLayoutId() {
        return "cw_dialog_certification_tip";
    }

    @Override
    public void initView() {
        findView("cw_dialog_cetip_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike in CertificationDialog, the listener is called without a null check, so a
                // non-null listener is required here.
                listener.faild();
                dismissDialog();
            }
        });

        findView("cw_dialog_cetip_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                new CertificationDialog(activity,listener).showDialog();
            }
        });

        infoText = (TextView) findView("cw_dialog_cetip_info");
        // Paint.setFlags replaces the whole flag set with the underline flag alone, so
        // anti-aliasing is switched back on in the next line.
        infoText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        infoText.getPaint().setAntiAlias(true);
        infoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProxyWebActivity.loadLocalHtml(activity,"Notice");
            }
        });
    }
}
