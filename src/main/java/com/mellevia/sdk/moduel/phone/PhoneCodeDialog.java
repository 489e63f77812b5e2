/*
 * Shows a dialog where the user types the SMS code sent to a given number, with a resend link
 * locked by a 60-second countdown. initView wires the resend, back and submit clicks, stamps
 * MsgCountDown and starts updateSmsCount, which reposts itself every second on the resend view
 * until 60 seconds pass or the dialog stops showing. Submit goes through
 * LoginRequestApi.phoneRegister; on success resultMode.isBack becomes false, the caller's
 * showParent runs and the dialog closes. Resend runs a SendSmsTask and restarts the countdown only
 * when that task reports success.
 */
package com.mellevia.sdk.moduel.phone;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.moduel.account.FindPwdDialog;
import com.mellevia.sdk.moduel.login.LoginRequestApi;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

public class PhoneCodeDialog extends BaseDialog {
    TextView reGetCode;
    /**
     * Set by the caller through setRunnable and run after a back press or a successful submit;
     * resultMode tells the two apart.
     */
    Runnable showParent;
    private ResultMode resultMode = new ResultMode();
    private String phoneNumber; // 根据手机号码 重新发送验证码
    /**
     * Compared with SendSmsTask.TYPE_REGISTER in commit and passed unchanged to resend requests.
     */
    private int smsType = 0; // 手机类型 1为快速登录 ,2 为绑定手机, 3为找回密码
    EditText editCode;

    public PhoneCodeDialog(Activity activity, String number, int smsType) {
        super(activity);
        this.phoneNumber = number;
        this.smsType = smsType;
    }

    public void setRunnable(Runnable runnable) {
        showParent = runnable;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_phone_code";

    }


    @Override
    public void initView() {
        editCode = (EditText) findView("ch_dialog_bound_edit_phone");
        reGetCode = (TextView) findView("ch_dialog_pwd_code_text");

        reGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMsg(phoneNumber); // 重新发送验证码
            }
        });

        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before showParent runs so the runnable, reading getResultMode, already sees
                // a back press.
                resultMode.isBack = true;

                // showParent is run without a null check, so setRunnable must be called before
                // the user can press back or submit.
                showParent.run();
                dismissDialog();
            }
        });

        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String temp_code = editCode.getText().toString(); // 输入的验证码
                // Empty input stops here with a toast and sends no request.
                if (TextUtils.isEmpty(temp_code)){
                    Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                commit(temp_code);
            }
        });

        /*开始60秒倒计时*/
        MsgCountDown.setCurrentTime();
        // The time was just stamped, so this first call sees about 0 elapsed seconds, shows 60s
        // and posts the next tick.
        updateSmsCount();

    }

    private void updateSmsCount() {
        // Ends the loop once the dialog is gone or hidden, so a tick firing after dismiss neither
        // updates the view nor posts another.
        if (dialog == null || !dialog.isShowing()) {
            return;
        }

        // Whole seconds since the last send; for example 12,400 ms elapsed gives 12, and the label
        // below reads 48s.
        int timer = (int) ((System.currentTimeMillis() - MsgCountDown.getLastTime()) / 1000);
        // From 60 elapsed seconds on, resend is enabled and no further tick is posted; until then
        // the link cannot be clicked.
        if (timer > 59) {
            reGetCode.setEnabled(true);
            reGetCode.setText("重新发送");
            reGetCode.setTextColor(Color.parseColor("#ffffff"));

        } else {
            reGetCode.setTextColor(Color.parseColor("#a39dce"));
            reGetCode.setEnabled(false);
            // The label runs from 60s down to 1s, one posted tick per second, until the branch
            // above is reached.
            reGetCode.setText((60 - timer) + "s");

            //时间倒计时
            reGetCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();
                }
            }, 1000);
        }

    }

    /**
     * 点击提交按钮
     * @param editContent 输入的验证码
     */
    private void commit(String editContent) {
        // Only the register type sends a request; for any other smsType submit has no effect.
        if (smsType == SendSmsTask.TYPE_REGISTER) {
            // The loading indicator is stopped in both callbacks below, so it never outlives the
            // request.
            LoadingDialog.start(activity);
            LoginRequestApi.phoneRegister(phoneNumber, editContent, new IRequestListener<String>() {
                @Override
                public void success(String data) {
                    LoadingDialog.stop();
                    doSuccess();
                    LogUtil.debugLog("phoneLoginResult" + data);
                }

                // isBack is set false before showParent runs, so the caller can tell a successful
                // code from a back press.
                private void doSuccess() {
                    LoadingDialog.stop();
                    resultMode.isBack = false;
                    showParent.run();
                    dismissDialog();
                }

                @Override
                public void failed(int code, String msg) {
                    LoadingDialog.stop();
                    // The dialog stays open on failure, so the user can correct the code and
                    // submit again.
                    CWToast.show(activity, "进入游戏失败：" + msg);
                }
            });
        }


    }

    /**
     * Opens FindPwdDialog with the same runnable and number, then closes this dialog.
     */
    private void goToNext(String miss_text, String phoneNumber) {
        new FindPwdDialog(activity, showParent, miss_text, phoneNumber).showDialog();
        dismissDialog();
    }

    private void sendMsg(String number) {

        // With no connection only a toast appears; neither the request nor the countdown restarts.
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查您当前的网络");
            return;
        }

        // Resends ask for a code of the dialog's own smsType.
        SendSmsTask task = new SendSmsTask(activity, number, smsType, new IRequestListener<String>() { // 发送短信验证码
            @Override
            public void success(String data) {
                /*验证码发送成功*/
                MsgCountDown.setCurrentTime();
                // Restamping restarts the 60-second countdown; on failure the callback is empty,
                // so the link stays enabled and the task's own toast is all the user sees.
                updateSmsCount();
            }

            @Override
            public void failed(int code, String msg) {
            }
        });

        // The task's onPostExecute shows the result toast and then calls the listener above.
        task.execute();


    }

    /**
     * Returns the same object the buttons write to, so a read inside showParent sees the last
     * action.
     */
    public ResultMode getResultMode() {
        return resultMode;
    }


    /**
     * isBack starts true and only a successful submit sets it false.
     */
    public class ResultMode {
        /**
         * 直接返回快速登录
         */
        public boolean isBack = true;
        public boolean loginSuccess = false;
        public String errorMsg = "";

    }


}
