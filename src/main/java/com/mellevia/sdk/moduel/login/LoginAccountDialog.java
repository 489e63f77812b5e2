/*
 * Shows the existing-account login screen: it prefills the first saved account, lets the user pick
 * another saved account from a dropdown popup, and submits name and password through
 * LoginRequestApi. Views are bound in initDialog, and every tap goes through the single onClick,
 * which either acts in place or swaps to another dialog such as phone login, registration, forgot
 * password, support chat or a web document. Screens opened with a Runnable hide this dialog
 * instead of dismissing it, so the Runnable can show it again with its fields intact. editUser,
 * editPwd, listUsers and lastLoginPasswd are shared by the prefill, the popup's item and delete
 * handlers, and setFindAccount. A successful login dismisses the dialog and reports through
 * callbackSuccess.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.account.ForgetPwdDialog;
import com.mellevia.sdk.moduel.floatview.ZaixianKefuDialog;
import com.mellevia.sdk.moduel.phone.MsgCountDown;
import com.mellevia.sdk.moduel.phone.SendSmsTask;
import com.mellevia.sdk.moduel.web.ProxyWebActivity;
import com.mellevia.sdk.utils.ClickUtil;
import com.mellevia.sdk.utils.DeviceUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.NetworkUtils;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

import java.util.List;

/**
 * 现有账号登录界面
 */
public class LoginAccountDialog extends BaseLoginDialog implements View.OnClickListener {
    /**
     * Static, so every instance shares the one holder; dismiss() sets it back to null.
     */
    public static FindAccountCallback findAccountCallback; // 找回密码后修改界面信息

    private ImageView imgBack;
    private View rlAnchor;

    private ImageView imgOperate, imgShowPwd;
    private List<LoginUserInfo> listUsers;
    private ListView lv_group;
    private UserListAdapter myBaseAdapter;

    /**
     * Password of the saved account currently filled into the form; overwritten each time the
     * fields are refilled from listUsers.
     */
    private String lastLoginPasswd; // 账号登录后存的用户密码
    private EditText editUser, editPwd;
    private CheckBox cbx;
    private Button btnLogin;
    private TextView userProtal, privateProtal;

    private TextView tvForget, tvRegist, tvKefu, tvFastLogin;

    /**
     * Recreated on each showPopUp call; the delete and item listeners dismiss whichever one is
     * current.
     */
    private PopupWindow popupWindow;

    /**
     * Starts false to match the masked password field; flipped by the eye icon in onClick.
     */
    private boolean isPwdShowing = false;


    public LoginAccountDialog(Activity context, LoginCallBack callBack) {
        super(context, callBack, ViewUtil.getLayoutRs(context, "fjd_dialog_login_account"));
    }


    @Override
    protected void initDialog() {

        rlAnchor = getView("ch_dialog_login_anchor");
        imgShowPwd = (ImageView) getView("fjd_dialog_login_pwd_show");
        imgShowPwd.setOnClickListener(this);
        imgOperate = (ImageView) getView("fjd_dialog_login_account_pull");
        imgOperate.setOnClickListener(this);

        editUser = (EditText) getView("fjd_dialog_login_account_edit");
        editPwd = (EditText) getView("fjd_dialog_login_pwd_edit");

        btnLogin = (Button) getView("fjd_dialog_phonelogin_ok");
        btnLogin.setOnClickListener(this);

        tvForget = (TextView) getView("fjd_dialog_accountlogin_forget");
        tvForget.setOnClickListener(this);

        tvRegist = (TextView) getView("fjd_dialog_accountlogin_regist");
        tvRegist.setOnClickListener(this);

        tvFastLogin = (TextView) getView("fjd_dialog_accountlogin_auto");
        tvFastLogin.setOnClickListener(this);

        tvKefu = (TextView) getView("fjd_dialog_login_kefu");
        tvKefu.setOnClickListener(this);

        imgBack = (ImageView) getView("fjd_dialog_login_close");
        imgBack.setOnClickListener(this);

        // Index 0 is the account the form starts with: its name and stored password are prefilled.
        // With no saved users the dropdown arrow is GONE, and since operate() is only reached from
        // that arrow, showPopUp never runs on an empty list.
        listUsers = session.getUserList();
        if (listUsers == null || listUsers.size() == 0) {
            imgOperate.setVisibility(View.GONE);
        } else {
            editUser.setText(listUsers.get(0).userName);
            lastLoginPasswd = listUsers.get(0).passwd;
            editPwd.setText(lastLoginPasswd);
            imgOperate.setVisibility(View.VISIBLE);
        }

        cbx = (CheckBox) getView("ch_dialog_login_cbx");

        userProtal = (TextView) getView("fjd_dialog_phonelogin_useragreement");
        userProtal.setOnClickListener(this);
        privateProtal = (TextView) getView("fjd_dialog_phonelogin_private");
        privateProtal.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Views are told apart by identity against the fields bound in initDialog.
        if (v == imgOperate) {
            operate();
        } else if (v == imgBack) {
            // The close icon does not just close: it replaces this screen with a new
            // LoginPhoneDialog that reports to the same callback.
            this.dismiss();
            LoginPhoneDialog dialog = new LoginPhoneDialog(activity, callback);
            dialog.show();
        } else if (v == tvForget) {
            if (ClickUtil.isOnceClick()) {
                forget();
            }
        } else if (v == btnLogin) {
            if (ClickUtil.isOnceClick()) {
                login();
            }
        } else if (v == tvFastLogin) {
            if (ClickUtil.isOnceClick()) {
                createAccount();
            }
        } else if (v == imgShowPwd) {
            // Plain-text mode swaps in HideReturnsTransformationMethod and shows the hide icon;
            // tapping again restores PasswordTransformationMethod and the show icon.
            if (!isPwdShowing) {
                isPwdShowing = true;
                imgShowPwd.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_hidepwd"));
                editPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                isPwdShowing = false;
                imgShowPwd.setImageResource(ViewUtil.getDrawableRs(activity, "fjd_icon_showpwd"));
                editPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (v == tvKefu) {
            if (ClickUtil.isOnceClick()) {
                hideDialog();
                // The support dialog is handed this dialog, after hideDialog() has taken it off
                // screen.
                ZaixianKefuDialog kefuDialog = new ZaixianKefuDialog(activity, this);
                kefuDialog.showDialog();
            }
        } else if (v == tvRegist) {
            if (ClickUtil.isOnceClick()) {
                // Registration replaces this screen rather than stacking on it, so the same
                // callback moves to LoginRegistDialog.
                this.dismiss();
                LoginRegistDialog dialog = new LoginRegistDialog(activity, callback);
                dialog.show();
            }
        } else if (v == userProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            // The agreement URL comes from SdkSession; a null or empty value only shows a toast
            // and nothing opens.
            String userDoc = SdkSession.getInstance().getUserDoc();
            if (!TextUtils.isEmpty(userDoc)) {
                // The Runnable shows the hidden dialog again once the web page is done with it;
                // hide() instead of dismiss() keeps the typed name and password.
                ProxyWebActivity.openWebView(activity, userDoc, new Runnable() {
                    @Override
                    public void run() {
                        dialog.show();
                    }
                });
                dialog.hide();
            } else {
                Toast.makeText(activity, "还未配置用户协议", Toast.LENGTH_SHORT).show();
            }
        } else if (v == privateProtal) {
            if (!ClickUtil.isOnceClick()) {
                return;
            }
            // Same hide-and-restore flow as the user agreement, using the privacy policy URL.
            String privateDoc = SdkSession.getInstance().getPrivateDoc();

            if (!TextUtils.isEmpty(privateDoc)) {
                ProxyWebActivity.openWebView(activity, privateDoc, new Runnable() {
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
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the static field on dismiss means a closed dialog is no longer reachable
        // through it.
        findAccountCallback = null;
    }

    /**
     * 已有账号登录,普通登录，username password 不能为空
     */
    private void login() {
        // Both fields are trimmed, so input made only of spaces counts as empty and is rejected
        // below.
        String username = editUser.getText().toString().trim();
        String password = editPwd.getText().toString().trim();

        // Only loginType 1, inherited from the base dialog, is handled; for any other value the
        // tap does nothing.
        if (loginType == 1) {
            if (TextUtils.isEmpty(username)) {
                CWToast.show(activity, "用户名不能为空");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                CWToast.show(activity, "密码不能为空");
                return;
            }
            // The soft keyboard is hidden before the loading indicator appears.
            DeviceUtil.hideSoftInput(activity.getApplicationContext(), editPwd);
            doLogin(username, password);
        }

    }

    private void doLogin(final String userName, String passwd) {
        // The loading indicator started here is stopped in both success and failed.
        LoadingDialog.start(activity);
        LoginRequestApi.loginNormal(userName, passwd, new IRequestListener<String>() {
            @Override
            public void success(String logResult) {
                LogUtil.debugLog("logResult" + logResult);
                LoadingDialog.stop();
                doSuccess();
            }

            private void doSuccess() {
                dismiss();
                // The name the user typed is reported, while the user id and token are read from
                // the session when the response arrives.
                callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                CWToast.show(activity, "进入游戏失败：" + error);
                // On failure the dialog stays open, the server message is toasted, and the
                // callback is told of the error.
                callbackFailed(error);
            }
        });

    }

    /**
     * 游客登录
     */
    private void createAccount() {
        // Guest login is refused until the agreement checkbox is ticked.
        if (!cbx.isChecked()) {
            CWToast.show(activity, "请阅读并同意协议");
            return;
        }

        LoadingDialog.start(activity);
        LoginRequestApi.loginRegisterAuto(new IRequestListener<String>() {
            @Override
            public void success(String logResult) {
                LogUtil.debugLog("logResult" + logResult);
                LoadingDialog.stop();
                doSuccess();
            }

            private void doSuccess() {
                dismiss();
                // No name was typed in this flow, so the reported name is read from the session.
                callbackSuccess(session.getUserName(), session.getCurrentUserId(), session.getToken());
            }

            @Override
            public void failed(int code, String error) {
                LoadingDialog.stop();
                // Unlike doLogin, failure here only shows a toast; callbackFailed is not called.
                CWToast.show(activity, "进入游戏失败：" + error);
            }
        });
    }


    private void operate() {

        showPopUp();


    }

    /**
     * 忘记密码
     */
    private void forget() {
        // The dialog is hidden, not dismissed, so the Runnable given to ForgetPwdDialog can show
        // it again unchanged.
        dialog.hide();
        ForgetPwdDialog forget = new ForgetPwdDialog(activity, new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });
        forget.showDialog();
    }

    /**
     * 发送验证码 type=1
     */
    private void sendMsg(String phone) {
        if (!NetworkUtils.isNetworkConnected(activity)) {
            CWToast.show(activity, "请检查您当前的网络");
            return;
        }
        SendSmsTask task = new SendSmsTask(activity, phone, SendSmsTask.TYPE_REGISTER, new IRequestListener<String>() {
            @Override
            public void success(String result) {
                MsgCountDown.setCurrentTime();
                updateSmsCount();
            }

            @Override
            public void failed(int code, String error) {
            }
        });

        task.execute();
    }

    private void updateSmsCount() {
        if (dialog == null || !dialog.isShowing()
                || loginType != 3) {
            return;
        }
        int time = (int) ((System.currentTimeMillis() - MsgCountDown.getLastTime()) / 1000);
        if (time > 59) {
            tvForget.setEnabled(true);
            tvForget.setText("发送验证码");
        } else {
            tvForget.setEnabled(false);
            tvForget.setText((60 - time) + "s");
            tvForget.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateSmsCount();
                }
            }, 1000);
        }
    }

    /**
     * 找回账号后填入账号，若有保存的密码则一并填入
     */
    private void setFindAccount(String username) {
        if (TextUtils.isEmpty(username)) {
            return;
        }
        // The password is cleared first so a password from the previous account is never left
        // beside the new name when no saved entry matches.
        editPwd.setText("");
        editUser.setText(username);
        if (listUsers != null && listUsers.size() > 0) {
            for (LoginUserInfo user : listUsers) {
                // Matching is exact and case-sensitive; with duplicate names the first entry in
                // listUsers wins.
                if (username.equals(user.userName)) {
                    lastLoginPasswd = user.passwd;
                    editPwd.setText(lastLoginPasswd);
                    break;
                }
            }
        }
    }

    //--------------------以下设置弹框列表--------------------

    /**
     * 显示popupwindow
     */
    private void showPopUp() {
        // The arrow switches to the collapse icon; the popup layout is inflated afresh on every
        // open.
        imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_autologin_pack"));
        View view = LayoutInflater.from(activity)
                .inflate(ViewUtil.getLayoutRs(activity, "cw_dialog_login_pop_list"), null);
        lv_group = (ListView) view.findViewById(ViewUtil.getIdRs(activity, "ch_pop_list"));

        // The adapter is given the same listUsers reference this dialog reads in its own handlers.
        myBaseAdapter = new UserListAdapter(activity,
                listUsers,
                new UserListAdapter.DeleteListener() {
                    @Override
                    public void delete(String userName, boolean noMoreUser) {
                        String editName = editUser.getText().toString();
                        // If the deleted account is the one in the form, both fields are cleared
                        // before anything else.
                        if (!TextUtils.isEmpty(editName) && editName.equals(userName)) {
                            editUser.setText("");
                            editPwd.setText("");
                        }
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        // INVISIBLE rather than GONE keeps the arrow's space in the layout after
                        // the last account is deleted.
                        if (noMoreUser) {
                            imgOperate.setVisibility(View.INVISIBLE);
                        } else {
                            // Otherwise the form is refilled from whatever listUsers now holds at
                            // index 0.
                            if (listUsers != null && listUsers.size() > 0) {
                                String userNameFirst = listUsers.get(0).userName;
                                lastLoginPasswd = listUsers.get(0).passwd;
                                editUser.setText(userNameFirst);
                                editPwd.setText(lastLoginPasswd);
                            }
                        }
                    }
                });
        String currentName = editUser.getText().toString().trim();
        // The trimmed name in the form is passed to the adapter so that row can be marked as
        // selected.
        myBaseAdapter.setSelected(currentName);
        lv_group.setAdapter(myBaseAdapter);
        //创建popwindow
        popupWindow = new PopupWindow(view, rlAnchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取焦点
        popupWindow.setFocusable(true);
        //设置外部不可触摸
        popupWindow.setOutsideTouchable(false);
        //设置背景
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0, 0, 0, 0)));
        imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_autologin_pack"));
        //显示popwindow
        popupWindow.showAsDropDown(rlAnchor);
        popupWindow.update();
        //消失监听
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                imgOperate.setImageResource(ViewUtil.getDrawableRs(activity, "cw_dialog_autologin_expand"));
            }
        });

        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // pos is used directly as an index into listUsers, the list handed to the adapter;
                // the name and its stored password fill the form.
                String userName = listUsers.get(pos).userName;
                editUser.setText(userName);
                lastLoginPasswd = listUsers.get(pos).passwd;
                editPwd.setText(lastLoginPasswd);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
    }

    /**
     * 没有账号时点击后输入框获得焦点
     */

    private void handleFocus() {
        if (!editUser.getText().toString().isEmpty()) {
            editUser.clearFocus();
        } else {
            editUser.requestFocus();
        }
    }


    /**
     * Receives a recovered user name; the only holder shown is the static findAccountCallback.
     */
    public interface FindAccountCallback {
        void findAccount(String username);
    }


    private int getDrawableId(String resName) {
        return ViewUtil.getDrawableRs(activity, resName);
    }


}
