/*
 * Binds a phone number to the current account with an SMS code. The send button requests a code
 * and then runs a 60-second countdown on itself. The confirm button posts phone and code; on
 * success it records the phone in the SdkSession account entry, marks the session as phone-bound,
 * closes this dialog, reshows the parent and tells the optional listener. Going back closes and
 * reshows the same way but reports an empty phone. Each request shows a loading indicator that
 * both callbacks stop, and a failure only shows a toast and keeps the dialog open.
 */
package com.mellevia.sdk.moduel.floatview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.login.AccountEntry;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class  BoundDialog extends BaseDialog {
    /**
     * Reshown on go-back and on success; it may be null, and then nothing is reshown.
     */
    BaseDialog parent;
    EditText editPhone;
    EditText editCode;
    TextView sendCode;
    BoundListener listener;

    public BoundDialog(Activity activity, BaseDialog parentDialog) {
        super(activity);
        parent = parentDialog;
    }

    /**
     * Optional. Told the phone once it is bound; go-back passes an empty string to mean nothing was
     * bound.
     */
    public void setListener(BoundListener callBack){
        this.listener = callBack;
    }


    @Override
    public String getLayoutId() {
        return "fjd_dialog_bound";
    }

    @Override
    public void initView() {
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ClickUtil.isOnceClick()){
                    return;
                }
                dismissDialog();
                if (parent != null) {
                    parent.showDialog();
                }
                if (listener != null) {
                    listener.boundPhone("");
                }
            }
        });
        sendCode = (TextView) findView("ch_dialog_bound_btn_send");
        sendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()){
                    return;
                }
                String phone = editPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                sendCode(phone);
            }
        });
        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                // Both fields must be non-empty; their format is not checked before the request.
                String phone = editPhone.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                String code = editCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(activity, "验证码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                commit(phone, code);
            }
        });

        // Found after the listeners that read them; this works because clicks only arrive after
        // initView returns.
        editPhone = (EditText) findView("ch_dialog_bound_edit_phone");
        editCode = (EditText) findView("ch_dialog_bound_edit_code");
    }

    private void sendCode(final String phone) {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("sms/send");
        params.setUserId();
        params.setKV("mobile", phone);
        params.setKV("type", "2");
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LoadingDialog.stop();
                Toast.makeText(activity, "发送成功", Toast.LENGTH_SHORT).show();
                // Records the send time that updateSmsCount counts from, then starts the
                // countdown.
                MsgCountDown.setCurrentTime();
                updateSmsCount();
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                Toast.makeText(activity, "发送失败:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Counts whole seconds since MsgCountDown's last send and reschedules itself on the button
     * every second until 60 have passed. For example, 15,500 ms elapsed gives second = 15, so the
     * button is disabled and shows "45s". At 60 s or more it is enabled again with its send label.
     * Polling stops once dialog is null or not showing, and only a new successful send starts it
     * again.
     */
    private void updateSmsCount() {
        if (dialog == null || dialog.isShowing() == false) {
            return;
        }
        // Integer division truncates, so 59,999 ms gives 59 and the label "1s".
        int second = (int) ((System.currentTimeMillis() - MsgCountDown.getLastTime()) / 1000);
        if (second > 59) {
            sendCode.setEnabled(true);
            sendCode.setText("发送验证码");
        } else {
            sendCode.setEnabled(false);
            sendCode.setText((60 - second) + "s");
            sendCode.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();
                }
            }, 1000);
        }
    }

    private void commit(final String phone, String code) {
        LoadingDialog.start(activity);
        Params params = new Params();
        params.setPassportUrl("user/mobile-bind");
        params.setUserId();
        params.setKV("mobile", phone);
        params.setKV("code", code);
        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                // The session entry gets the phone and the bound flag is set to "1" before the
                // dialog closes, so dialogs that read SdkSession afterwards see the phone as
                // bound.
                LoadingDialog.stop();
                Toast.makeText(activity, "绑定成功", Toast.LENGTH_SHORT).show();
                //更新手机绑定状态
                AccountEntry entry = SdkSession.getInstance().getAccountEntry();
                entry.boundMobile = phone;
                SdkSession.getInstance().setAccountEntry(entry);
                SdkSession.getInstance().setIsBoundPhone("1");

                dismissDialog();
                if (parent != null) {
                    parent.showDialog();
                }
                if (listener != null) {
                    listener.boundPhone(phone);
                }
            }

            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                Toast.makeText(activity, "绑定失败:" + msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
