/*
 * Shows an account-and-password registration form. initDialog finds its views by resource name and
 * wires four handlers: a back button that reopens LoginAccountDialog, a submit button, and two
 * links that open the user agreement and the privacy page while the dialog is hidden. Submitting
 * checks the agreement box and both trimmed fields, then calls LoginRequestApi.loginRegister
 * behind a loading dialog. Success dismisses the dialog and reports the typed name with the
 * session's current user id and token. Failure shows a toast and leaves the form open.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

public class LoginRegistDialog extends BaseLoginDialog {
    public LoginRegistDialog(Activity context, LoginCallBack callBack) {
        super(context, callBack, ViewUtil.getLayoutRs(context, "fjd_dialog_regist"));
    }

    ImageView imgBack;
    EditText editAccount;
    EditText editPassword;
    Button okBtn;


    private CheckBox cbx;
    private TextView userProtal;
    private TextView privateProtal;

    @Override
    protected void initDialog() {
        imgBack=(ImageView) getView("ch_dialog_info_goback");
        editAccount=(EditText) getView("fjd_dialog_regist_account");
        editPassword=(EditText) getView("fjd_dialog_regist_pwd");
        okBtn=(Button) getView("ch_dialog_bound_btn_ok");
        // Going back dismisses this dialog and opens a new LoginAccountDialog with the same
        // callback; nothing typed here is carried over.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()){
                    return;
                }
                LoginRegistDialog.this.dismiss();
                new LoginAccountDialog(activity,callback).show();
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeat taps rejected by ClickUtil.isOnceClick are ignored, so one tap starts at
                // most one registration.
                if (!ClickUtil.isOnceClick()){
                    return;
                }
                doRegist();
            }
        });

        cbx = (CheckBox) getView("ch_dialog_login_cbx");

        userProtal = (TextView) getView("fjd_dialog_phonelogin_useragreement");
        userProtal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()){
                    return;
                }

                String url = SdkSession.getInstance().getUserDoc();
                if (!TextUtils.isEmpty(url)) {
                    // The form is hidden rather than dismissed, so its input survives while the
                    // page is open. The Runnable shows the form again.
                    ProxyWebActivity.openWebView(activity, url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    dialog.hide();
                } else {
                    // Without a configured URL, only a toast appears and the dialog stays as it
                    // is.
                    Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
                }
            }
        });
        privateProtal = (TextView) getView("fjd_dialog_phonelogin_private");
        privateProtal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ClickUtil.isOnceClick()){
                    return;
                }

                String url = SdkSession.getInstance().getPrivateDoc();
                if (!TextUtils.isEmpty(url)) {
                    ProxyWebActivity.openWebView(activity, url, new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                    dialog.hide();
                } else {
                    Toast.makeText(activity, "还未配置隐私政策", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void doRegist(){
        // Validation order is agreement, then user name, then password. The first failure shows a
        // toast and returns without any request.
        if (!cbx.isChecked()) {
            CWToast.show(activity, "请阅读并同意协议");
            return;
        }
        String userName = editAccount.getText().toString().trim();
        // Both fields are trimmed, so a value made only of spaces counts as empty, and leading or
        // trailing spaces are never sent.
        String password=editPassword.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            CWToast.show(activity, "请输入用户名");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            CWToast.show(activity, "密码");
            return;
        }
        doNormalRegister(userName, password);
    }
    /**
     * The loading dialog is stopped on both paths. On success, callbackSuccess receives the name
     * typed here together with the id and token read from the session.
     */
    private void doNormalRegister(final String userName, String passwd) {
        LoadingDialog.start(activity);
        LoginRequestApi.loginRegister(userName, passwd, new IRequestListener<String>() {

            @Override
            public void success(String result) {
                LoadingDialog.stop();
                doSuccess();
            }

            private void doSuccess() {
                dismiss();
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);
            }
        });
    }
}
