/*
 * First step of password recovery or change: takes a mobile number, asks the server to text a code
 * to it, and on success hides itself and opens PhoneCodeDialog2 with itself as the parent to
 * return to. In change mode the title is replaced and, when the session has a bound mobile, that
 * number is filled in and the code is requested at once without a tap. The back button dismisses
 * the dialog and runs onClose, and a support button opens ProxyWebActivity.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient2;
import com.mellevia.sdk.http.RequestParams2;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.phone.SendSmsAsyncTask;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class ForgetPwdDialog2 extends BaseDialog {
    /**
     * Run right after the back button dismisses this dialog; it must be non-null.
     */
    public Runnable onClose;
    public EditText mobileEdit;
    public TextView titleText;
    /**
     * Set only through the three-argument constructor; false keeps the layout's own title and an
     * empty number field.
     */
    public boolean changeMode;

    public ForgetPwdDialog2(Activity activity, Runnable onClose) {
        super(activity);
        this.onClose = onClose;
    }

    public ForgetPwdDialog2(Activity activity, Runnable onClose, boolean changeMode) {
        super(activity);
        this.onClose = onClose;
        this.changeMode = changeMode;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_forgetpwd";
    }

    @Override
    public void initView() {
        titleText = (TextView) findView("ch_dialog_pwd_title");
        mobileEdit = (EditText) findView("ch_dialog_bound_edit_phone");

        findView("ch_dialog_btn_kf").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps rejected by ClickUtil.isOnceClick are dropped, so rapid repeats don't open
                // several pages, close twice or send several SMS requests.
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                ProxyWebActivity.start(activity, true);
            }
        });
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                dismissDialog();
                onClose.run();
            }
        });

        findView("ch_dialog_bound_btn_ok").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()) {
                    return;
                }
                final String mobile = mobileEdit.getText().toString();
                if (TextUtils.isEmpty(mobile)) {
                    Toast.makeText(activity, "账号不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only emptiness is checked here; a number the server rejects comes back through
                // the request's failed callback.
                requestSmsCode(mobile);
            }
        });

        if (changeMode) {
            titleText.setText("修改登录密码");
            //获取原绑定的账号
            final String orginMobile = SdkSession2.getInstance().getAccountEntry().boundMobile;
            if (!TextUtils.isEmpty(orginMobile)) {
                mobileEdit.setText(orginMobile);
                // Requested from inside initView, so the loading dialog and the SMS send start as
                // soon as the view is set up.
                requestSmsCode(orginMobile);
            }
        }

    }

    /**
     * code is not used; the next dialog gets only the phone and this dialog as its parent, and
     * this one is hidden rather than dismissed so that dialog's back button can show it again.
     */
    private void openPhoneCodeDialog(String code, String phone) {
        hideDialog();
        new PhoneCodeDialog2(activity, phone, this).showDialog();
    }

    private void requestSmsCode(final String mobile) {
        LoadingDialog.start(this.activity);
        RequestParams2 params = new RequestParams2();
        params.setApiPath("sms/send");
        params.putParam("mobile", mobile);
        params.putIntParam("type", SendSmsAsyncTask.TYPE_MB_MOBILE);
        HttpClient2.postMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                // The server's message is shown as is, and the dialog stays open for another try.
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void success(Map<String, String> map) {
                LoadingDialog.stop();
                openPhoneCodeDialog("", mobile);
            }
        });
    }
}
