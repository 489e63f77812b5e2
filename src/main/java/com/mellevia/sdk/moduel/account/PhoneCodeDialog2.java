/*
 * Second step of password recovery: collects the SMS code for a phone number and hands it, without
 * a request of its own, to ResetPwdDialog, hiding itself so the reset dialog's close can show it
 * again. Its resend countdown reads the shared time kept by MsgCountDown, which is reset when the
 * view is set up and after each successful resend, so it always counts from the latest send. The
 * back button dismisses it and shows the parent dialog if one was given.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.moduel.phone.SendSmsAsyncTask;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;

public class PhoneCodeDialog2 extends BaseDialog {

    /**
     * Number the code was sent to; reused for resends and passed on to ResetPwdDialog.
     */
    private String phone;
    public EditText codeEdit;
    public TextView sendCodeBtn;
    public BaseDialog parentDialog;

    public PhoneCodeDialog2(Activity activity, String phone, BaseDialog dialog) {
        super(activity);
        this.phone = phone;
        this.parentDialog = dialog;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_phone_code";
    }

    @Override
    public void initView() {
        codeEdit = (EditText) findView("ch_dialog_bound_edit_phone");
        sendCodeBtn = (TextView) findView("ch_dialog_pwd_code_text");
        sendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSmsCode(phone);
            }
        });
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // parentDialog may be null, in which case back only closes this dialog.
                if (parentDialog != null) {
                    parentDialog.showDialog();
                }
            }
        });
        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                verifyCode(code);
            }
        });
        //打开时开始倒计时
        MsgCountDown.setCurrentTime();
        updateCountdown();
    }

    private void verifyCode(String code) {
        // No request is made here; the code reaches the server only through ResetPwdDialog's reset
        // request.
        openResetPwdDialog(code, phone);
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode(final String phone) {
        // Without a network the resend is skipped with a toast and the countdown is left as it
        // was.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            CWToast.show(activity, "请检查您当前的网络");
            return;
        }
        new SendSmsAsyncTask(activity, phone,
                SendSmsAsyncTask.TYPE_REGISTER, new IRequestListener<String>() {
            // A failed resend does nothing, so the button keeps its enabled "重新发送" state for
            // another try.
            @Override
            public void failed(int httpcode, String msg) {

            }

            @Override
            public void success(String str) {
                MsgCountDown.setCurrentTime();
                updateCountdown();
            }
        }).execute();
    }

    /**
     * One-second loop measured from MsgCountDown.getLastTime(). Example: 59 999 ms after the last
     * send, times is 59 and the label reads "1s" in the stroke colour; at 60 000 ms times is 60,
     * so the button is enabled, relabelled and turned white. The loop ends once the dialog is no
     * longer showing.
     */
    private void updateCountdown() {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        long diffTime = System.currentTimeMillis() - MsgCountDown.getLastTime();
        int times = (int) (diffTime / 1000);
        if (times > 59) {
            sendCodeBtn.setEnabled(true);
            sendCodeBtn.setText("重新发送");
            sendCodeBtn.setTextColor(ViewUtil.getColorRs(activity, "fjd_white"));
        } else {
            sendCodeBtn.setTextColor(ViewUtil.getColorRs(activity, "fjd_stroke"));
            sendCodeBtn.setEnabled(false);
            sendCodeBtn.setText((60 - times) + "s");
            sendCodeBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateCountdown();
                }
            }, 1000);
        }
    }

    private void openResetPwdDialog(String code, String phone) {
        // The reset dialog's onClose shows this dialog again, so its back button returns here.
        ResetPwdDialog pwdDialog = new ResetPwdDialog(activity, new Runnable() {
            @Override
            public void run() {
                showDialog();
            }
        }, phone, code);
        hideDialog();
        pwdDialog.showDialog();
    }
}
