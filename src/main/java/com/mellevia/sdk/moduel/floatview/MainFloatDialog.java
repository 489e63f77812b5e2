/*
 * Main panel of the floating menu, filled from SdkSession2 when initView runs: account name,
 * phone-binding label and real-name-auth label. Each tap first passes through
 * ClickUtil.isOnceClick. The panel then hides and opens a sub-dialog (certification, binding,
 * support or gift), which gets this instance or a listener that reshows it. Switching account
 * hides the panel and passes control to FjdSdk.switchAccount. The close button is the only action
 * that dismisses the panel rather than hiding it.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.api.FjdSdk;
import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.pay.CertificationDialog2;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.utils.ClickUtil;

public class MainFloatDialog extends BaseDialog {
    public MainFloatDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getLayoutId() {
        return "fjd_float_main";
    }

    @Override
    public void initView() {
        findView("fjd_dialog_login_close").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Every handler here returns early when ClickUtil.isOnceClick() returns false, so
                // such a click does nothing.
                if (!ClickUtil.isOnceClick()) return;
                dismissDialog();
            }
        });

        TextView accountText = (TextView) findView("fjd_floatmain_account");
        accountText.setText(SdkSession2.getInstance().getUserName());

        // The phone label is set only here, from the session flag at the time the view is built.
        TextView bindphone = (TextView) findView("fjd_floatmain_phone");
        if (SdkSession2.getInstance().isBoundPhone()) {
            bindphone.setText("已绑定手机");
        } else {
            bindphone.setText("绑定手机");
        }


        // Declared final so the certification listener below can capture it and rewrite its text
        // after success.
        final TextView identify = (TextView) findView("fjd_floatmain_identify");
        identify.setText(SdkSession2.getInstance().isAuthed() ? "已实名认证" : "未实名认证");
        identify.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                // Already-authenticated users get no action. Otherwise both callbacks reshow this
                // panel; success also re-reads isAuthed, so the label changes only if the session
                // now reports true.
                if (!SdkSession2.getInstance().isAuthed()) {
                    hideDialog();
                    new CertificationDialog2(activity, new CertificationListener() {
                        public void faild() {
                            showDialog();
                        }

                        public void success() {
                            showDialog();
                            identify.setText(SdkSession2.getInstance().isAuthed() ? "已实名认证" : "未实名认证");
                        }
                    }).showDialog();
                }
            }
        });

        bindphone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                // Tapping the label when a phone is already bound does nothing; otherwise
                // BoundDialog gets this panel as its parent.
                if (!SdkSession2.getInstance().isBoundPhone()) {
                    hideDialog();
                    new BoundDialog(activity, MainFloatDialog.this).showDialog();
                }
            }
        });

        findView("fjd_floatmain_kefuLayout").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                hideDialog();
                new KefuDialog(activity, MainFloatDialog.this).showDialog();
            }
        });

        findView("fjd_floatmain_settingLayout").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                hideDialog();
                new GiftDialog(activity, MainFloatDialog.this).showDialog();
            }
        });

        findView("fjd_floatmain_swichLayout").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                // The panel is hidden, not dismissed, before the switch call.
                hideDialog();
                FjdSdk.switchAccount(activity);
            }
        });
    }
}
