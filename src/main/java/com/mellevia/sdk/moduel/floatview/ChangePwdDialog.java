/*
 * Shows a password-change form for the account currently held in SdkSession2, with three password
 * inputs, a show/hide toggle for each, and back and confirm buttons, all wired in initView.
 * Confirm checks the inputs locally and only then passes the old and new values to
 * submitPasswordChange, which posts them to the server while a loading indicator is shown. On
 * success, the locally stored account record gets the new passwd and control returns to the parent
 * dialog. On failure, the server message is shown in a toast and the form stays open.
 */
package com.mellevia.sdk.moduel.floatview;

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

// ChangePwdDialog - 修改密码对话框
public class ChangePwdDialog extends BaseDialog {

    /**
     * Dialog that opened this one; the back button and a successful change both re-show it.
     */
    public BaseDialog parentDialog;
    public EditText oldPwdInput;
    public EditText newPwdInput;
    public EditText confirmPwdInput;
    public TextView accountText;
    /**
     * Per-field visibility flags, all false at start, so the first tap on any toggle always
     * switches that field to plain text, whatever masking the layout set.
     */
    private boolean confirmPwdVisible;
    private boolean oldPwdVisible;
    private boolean newPwdVisible;
    public ImageView oldPwdToggle;
    public ImageView newPwdToggle;
    public ImageView confirmPwdToggle;

    /**
     * The activity goes to BaseDialog; the dialog is kept so this one can hand control back to it.
     */
    public ChangePwdDialog(Activity activity, BaseDialog dialog) {
        super(activity);
        this.parentDialog = dialog;
    }

    @Override
    public String getLayoutId() {
        // Returns the layout by name as a string; every name passed to findView in initView must
        // exist in that layout.
        return "fjd_dialog_pwd";
    }

    @Override
    public void initView() {
        View backBtn = this.findView("ch_dialog_info_goback");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides this dialog before showing the parent, so only one of the two is visible.
                ChangePwdDialog.this.dismissDialog();
                ChangePwdDialog.this.parentDialog.showDialog();
            }
        });

        View confirmBtn = this.findView("fjd_dialog_certification_confirm");
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These input fields are assigned further down in initView and are only read here
                // when the button is clicked. Trimming means a field holding only spaces counts as
                // empty, and " abc" is sent as "abc".
                String oldPwd = oldPwdInput.getText().toString().trim();
                String newPwd = newPwdInput.getText().toString().trim();
                String confirmPwd = confirmPwdInput.getText().toString().trim();

                // Checks run in order and stop at the first failure: empty old password, then
                // empty new password, then mismatch. An empty confirm field with a non-empty new
                // password fails the equality test and shows the mismatch toast.
                if (TextUtils.isEmpty(oldPwd)) {
                    Toast.makeText(ChangePwdDialog.this.activity, "原始密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(newPwd)) {
                    Toast.makeText(activity, "新密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (newPwd.equals(confirmPwd)) {
                    submitPasswordChange(oldPwd, newPwd);
                } else {
                    Toast.makeText(ChangePwdDialog.this.activity, "两次新密码不一致", Toast.LENGTH_SHORT).show();
                }
            }
        });


        oldPwdInput = (EditText) findView("fjd_dialog_findpwd_psdold");
        newPwdInput = (EditText) findView("fjd_dialog_findpwd_psdnew");
        confirmPwdInput = (EditText) findView("fjd_dialog_findpwd_psdconfirm");
        accountText = (TextView) findView("fjd_pwd_account");
        // Puts a label meaning "current logged-in account" in front of the session user name.
        accountText.setText("当前登录账号：" + SdkSession2.getInstance().getUserName());

        oldPwdToggle = (ImageView) findView("fjd_dialog_findpwd_pwdold_show");
        oldPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and swaps both the icon and the transformation:
                // HideReturnsTransformationMethod shows plain text and
                // PasswordTransformationMethod masks it. The return stops the masking branch from
                // also running. The new-password and confirm fields below repeat this pattern with
                // their own flags.
                if (!oldPwdVisible) {
                    oldPwdVisible = true;
                    oldPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd"));
                    oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    return;
                }

                oldPwdVisible = false;
                oldPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd"));
                oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        newPwdToggle = (ImageView) findView("fjd_dialog_findpwd_psdnew_show");
        newPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!newPwdVisible) {
                    newPwdVisible = true;
                    newPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd"));
                    newPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    return;
                }

                newPwdVisible = false;
                newPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd"));
                newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });

        confirmPwdToggle = (ImageView) findView("fjd_dialog_findpwd_psdconfirm_show");
        confirmPwdToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmPwdVisible) {
                    confirmPwdVisible = true;
                    confirmPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd"));
                    confirmPwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    return;
                }

                confirmPwdVisible = false;
                confirmPwdToggle.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd"));
                confirmPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        });
    }

    /**
     * Sends both passwords to user/modify-pwd along with the user id added by addUserId. The
     * loading indicator started here is stopped at the start of both callbacks, so it never
     * outlives the request.
     */
    private void submitPasswordChange(final String oldPwd, final String newPwd) {
        LoadingDialog.start(activity);
        RequestParams2 params = new RequestParams2();
        params.setApiPath("user/modify-pwd");
        params.addUserId();
        params.putParam("passwd_old", oldPwd);
        params.putParam("passwd", newPwd);
        HttpClient2.postMap(params, new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LoadingDialog.stop();
                Toast.makeText(ChangePwdDialog.this.activity, "操作成功", Toast.LENGTH_SHORT).show();
                // The stored record is looked up by the session user name. If none exists, the
                // server change still counts as success and only the local update is skipped;
                // otherwise writing newPwd keeps the saved credential matching the server.
                LoginUserInfo accountInfo = UserDatabase.getUser(ChangePwdDialog.this.activity, SdkSession2.getInstance().getUserName());
                if (accountInfo != null) {
                    accountInfo.passwd = newPwd;
                    UserDatabase.updateUser(ChangePwdDialog.this.activity, accountInfo);
                }
                // Dismisses this dialog and re-shows the parent only when one was given.
                ChangePwdDialog.this.dismissDialog();
                if (parentDialog != null) {
                    parentDialog.showDialog();
                }
            }

            @Override
            public void failed(int errorCode, String message) {
                // Leaves the form open with its inputs unchanged, so the user can correct them and
                // submit again.
                LoadingDialog.stop();
                Toast.makeText(ChangePwdDialog.this.activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
