/*
 * First step of password recovery, or of changing the password: it takes a phone number, asks the
 * passport service to send an SMS code, then hides itself and opens FindPwdCodeDialog. It passes
 * itself to that dialog, so the later step has this instance as its parent. In change-password
 * mode the title changes, and when the session has a bound mobile, initView fills it in and sends
 * the code at once with no tap. A support button opens the customer-service web page, and back
 * dismisses and runs the caller's callback.
 */
package com.mellevia.sdk.moduel.account;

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
import com.mellevia.sdk.moduel.phone.SendSmsTask;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class ForgetPwdDialog extends BaseDialog {

    EditText                                 editPhone;

    TextView                                 titleView;

    Runnable                                 showParent;

    /**
     * This flag is false unless the three-argument constructor sets it; it selects change-password
     * mode in initView.
     */
    boolean                                  isChangePwd;

    public ForgetPwdDialog(Activity activity, Runnable showParent) {
        super(activity);
        this.showParent = showParent;
    }

    public ForgetPwdDialog(Activity activity, Runnable showParent, boolean isChangePwd) {
        super(activity);
        this.showParent = showParent;
        this.isChangePwd = isChangePwd;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_forgetpwd";
    }

    @Override
    public void initView() {

        titleView = (TextView) findView("ch_dialog_pwd_title");

        editPhone = (EditText) findView("ch_dialog_bound_edit_phone");

        findView("ch_dialog_btn_kf").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 同击
                if (!ClickUtil.isOnceClick()) {
                    return;
                }

                // Each handler returns early when ClickUtil.isOnceClick rejects the tap, so quick
                // repeated taps don't open the page or send requests twice.
                ProxyWebActivity.openKf(activity, true);
            }
        });

        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 同击
                if (!ClickUtil.isOnceClick()) {
                    return;
                }

                dismissDialog();
                // Dismissed before the parent callback runs, so both dialogs are never on screen
                // together.
                showParent.run();
            }
        });

        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // 同击
                if (!ClickUtil.isOnceClick()) {
                    return;
                }

                // Only emptiness is checked; the number's format is left for the server to reject.
                final String phone = editPhone.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(activity, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                commit(phone);
            }
        });

        // This runs after every listener is wired, so the auto-send in change-password mode
        // behaves like a tap on OK. When the bound mobile is empty, the field stays blank for
        // manual entry.
        if (isChangePwd) {
            titleView.setText("修改登录密码");

            String phone =  SdkSession.getInstance().getAccountEntry().boundMobile;
            if (!TextUtils.isEmpty(phone)) {
                editPhone.setText(phone);
                commit(phone);
            }
        }
    }

    private void commit(final String phone) {

        LoadingDialog.start(activity);

        Params params = new Params();

        params.setPassportUrl("sms/send");
        params.setKV("mobile", phone);
        // The type value sent with the number is SendSmsTask.TYPE_MB_MOBILE; the request path is
        // built from "sms/send" by setPassportUrl.
        params.setKV("type", SendSmsTask.TYPE_MB_MOBILE);

        HttpClient.postGetMap(params, new IRequestListener<Map<String, String>>() {

            @Override
            public void success(Map<String, String> data) {
                LoadingDialog.stop();
                // The next step opens only after the code request succeeds; on failure the server
                // error is shown and this dialog stays up.
                goToNext("", phone);
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void goToNext(String msg, String phone) {
        // Hidden, not dismissed, and handed to FindPwdCodeDialog as its parent, so this same
        // instance stays available to be shown again.
        hideDialog();

        new FindPwdCodeDialog(activity, phone, this).showDialog();
    }
}
