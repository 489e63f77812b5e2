/*
 * Account-security menu opened from another dialog, which is passed in as the parent. Each row
 * checks SdkSession2's bound-phone flag and opens a follow-up dialog, handing it either this
 * instance or a callback that reshows it, then hides itself. The back button dismisses this dialog
 * and reshows the parent. The parent must be non-null, since the back path calls it without a
 * check.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.account.ChangeBoundDialog;
import com.mellevia.sdk.moduel.account.ForgetPwdDialog2;

public class AccountSafeDialog extends BaseDialog {
    /**
     * Shown again when the back button is pressed; nothing else in this class uses it.
     */
    public BaseDialog parentDialog;

    public AccountSafeDialog(Activity activity, BaseDialog parentDialog) {
        super(activity);
        this.parentDialog = parentDialog;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_accountsafe";
    }

    @Override
    public void initView() {
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismissDialog();
                parentDialog.showDialog();
            }
        });

        findView("kefu_account_layout").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Without a bound phone no dialog opens, and this one stays visible behind a toast
                // saying no phone is bound.
                if (SdkSession2.getInstance().isBoundPhone()) {
                    new ChangeBoundDialog(activity, AccountSafeDialog.this).showDialog();
                    hideDialog();
                } else {
                    Toast.makeText(activity, "您还未绑定手机", Toast.LENGTH_SHORT).show();
                }
            }
        });

        findView("kefu_notice_layout").setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               // Bound users get ForgetPwdDialog2, whose Runnable reshows this dialog; other users
               // get ChangePwdDialog with this dialog as its parent. In both branches this dialog
               // hides afterwards.
               if (SdkSession2.getInstance().isBoundPhone()) {
                   new ForgetPwdDialog2(activity, new Runnable() {
                       public void run() {
                           showDialog();
                       }
                   }, true).showDialog();
               } else {
                   new ChangePwdDialog(activity, AccountSafeDialog.this).showDialog();
               }
                hideDialog();
            }
        });

        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new KefuContactDialog(activity, AccountSafeDialog.this).showDialog();
                hideDialog();
            }
        });
    }
}
