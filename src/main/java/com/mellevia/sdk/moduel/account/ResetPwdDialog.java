/*
 * Last step of password recovery: takes a new password twice for the phone and SMS code gathered
 * earlier and posts all three to the reset endpoint. Two eye icons each switch one field between
 * plain and masked text, each with its own flag. On success the locally stored login for the
 * session's current user name, if there is one, gets the new password and the dialog is dismissed;
 * on failure the server message is shown and the dialog stays open. The back button dismisses it
 * and runs onClose, which PhoneCodeDialog2 uses to show itself again.
 */
package com.mellevia.sdk.moduel.account;

import android.app.Activity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.base.BaseDialog;
import com.mellevia.sdk.http.HttpClient2;
import com.mellevia.sdk.http.RequestParams2;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.local.UserDatabase;
import com.mellevia.sdk.moduel.login.LoginUserInfo;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.Map;

public class ResetPwdDialog extends BaseDialog {
    /**
     * Run only from the back button; a successful reset dismisses without calling it.
     */
    public Runnable onClose;
    public EditText newPwdEdit;
    public EditText confirmPwdEdit;
    /**
     * SMS code passed on from PhoneCodeDialog2 and sent unchanged as the code parameter.
     */
    public String code;
    /**
     * The full number is sent in the request; only the form masked by SocialHelper.getMosaicPhone
     * is displayed.
     */
    public String mobile;
    public ImageView newPwdToggle;
    /**
     * Tracks whether newPwdEdit was last switched to plain text; it starts false, so the first tap
     * reveals the text.
     */
    private boolean newPwdVisible;
    public ImageView confirmPwdToggle;
    private boolean confirmPwdVisible;

    public ResetPwdDialog(Activity activity, Runnable onClose, String phone, String code) {
        super(activity);
        this.onClose = onClose;
        this.mobile = phone;
        this.code = code;
    }

    @Override
    public String getLayoutId() {
        return "fjd_dialog_findpwd";
    }

    @Override
    public void initView() {
        TextView showPhone = (TextView) findView("fjd_dialog_certification_account");
        showPhone.setText("您绑定的手机号码为：" + SocialHelper.getMosaicPhone(mobile));
        newPwdEdit = (EditText) findView("fjd_dialog_findpwd_newpsd");
        confirmPwdEdit = (EditText) findView("fjd_dialog_findpwd_confirmPwd");
        findView("ch_dialog_info_goback").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                onClose.run();
            }
        });
        newPwdToggle = (ImageView) findView("fjd_dialog_findpwd_newpsd_show");
        newPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap sets HideReturnsTransformationMethod, which shows the characters,
                // along with the hide icon; the next tap restores PasswordTransformationMethod and
                // the show icon.
                if (!newPwdVisible) {
                    newPwdVisible = true;
                    newPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd"));
                    newPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    newPwdVisible = false;
                    newPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd"));
                    newPwdEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
            }
        });
        confirmPwdToggle = (ImageView) findView("fjd_dialog_findpwd_confirmPwd_show");
        confirmPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for the confirm field, with its own flag so the two fields switch
                // independently.
                if (!confirmPwdVisible) {
                    confirmPwdVisible = true;
                    confirmPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd"));
                    confirmPwdEdit.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                } else {
                    confirmPwdVisible = false;
                    confirmPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd"));
                    confirmPwdEdit.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                }
            }
        });
        findView("fjd_dialog_certification_confirm").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPwd = newPwdEdit.getText().toString();
                String confirmPwd = confirmPwdEdit.getText().toString();

                // Empty checks run before the equality check so each empty field gets its own
                // prompt; no length or strength rule is applied here.
                if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(activity, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(confirmPwd)) {
                    Toast.makeText(activity, "请再次输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Compared exactly, so a trailing space or a case difference counts as a mismatch.
                if (!newPwd.equals(confirmPwd)) {
                    Toast.makeText(activity, "两次密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                submitNewPassword(newPwd);
            }
        });
    }


    private void submitNewPassword(final String newPwd) {
        LoadingDialog.start(this.activity);
        RequestParams2 params = new RequestParams2();
        // Uses a full URL rather than an API path, unlike the other requests in these dialogs.
        params.setUrl("https://api.game-sdk.example/h5/sms/resetpwd");
        params.putParam("mobile", this.mobile);
        params.putParam("code", this.code);
        params.putParam("passwd", newPwd);
        HttpClient2.postMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int code, String msg) {
                LoadingDialog.stop();
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

            }

            @Override
            public void success(Map<String, String> map) {
                LoadingDialog.stop();
                Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
                // The local record is looked up by the session's user name, not by mobile, so it
                // is updated only when that user exists in UserDatabase; otherwise only the server
                // password changes.
                LoginUserInfo userInfo = UserDatabase.getUser(activity,
                        SdkSession2.getInstance().getUserName());
                if (null != userInfo) {
                    userInfo.passwd = newPwd;
                    UserDatabase.updateUser(activity, userInfo);
                }
                // Only this dialog is dismissed; onClose is not run, so the earlier hidden dialogs
                // are not shown again.
                dismissDialog();
            }
        });
    }
}
