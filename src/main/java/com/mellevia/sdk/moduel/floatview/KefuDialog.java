/*
 * Support menu reached from a parent dialog, built like the account-safety menu but reading
 * SdkSession instead of SdkSession2. The account row picks a password flow by the bound-phone
 * flag, the notice row only shows a coming-soon toast, and the contact row opens
 * ZaixianKefuDialog. Opening a child hides this dialog, and the return paths call showDialog on
 * it.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ForgetPwdDialog;

public class KefuDialog extends BaseDialog {
    BaseDialog showParent;

    public KefuDialog(Activity activity, BaseDialog showParent) {
        super(activity);
        this.showParent = showParent;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_kefu";
    }

    @Override
    public void initView() {
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                showParent.showDialog();
            }
        });

        findView("kefu_account_layout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bound phone leads to ForgetPwdDialog, whose Runnable reshows this dialog.
                // Otherwise PwdDialog receives this dialog as its parent and reshows it on back or
                // after a successful change.
                if (SdkSession.getInstance().isBoundPhone()) {
                    new ForgetPwdDialog(activity, new Runnable() {
                        @Override
                        public void run() {
                            showDialog();
                        }
                    }, true).showDialog();

                } else {
                    new PwdDialog(activity, KefuDialog.this).showDialog();
                }
                hideDialog();
            }
        });

        findView("kefu_notice_layout").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(activity, "敬请期待", Toast.LENGTH_SHORT).show();
            }
        });

        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ZaixianKefuDialog keeps this dialog as showParent, so its back button brings
                // this menu back.
                new ZaixianKefuDialog(activity, KefuDialog.this).showDialog();
                hideDialog();
            }
        });
    }
}
