/*
 * Shows the first saved account's name and logs it in automatically after two seconds unless the
 * switch-account view is tapped first. Tapping it dismisses this dialog and opens LoginPhoneDialog
 * instead. The click handler and the delayed runnable share changeUserClicked and autoLoginPending
 * under a lock on this dialog, so only one of the two paths takes effect. The login itself uses
 * the saved password when there is one, otherwise the saved auto token. Success goes through
 * onSuccess, and failure falls back to the phone login dialog.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;
import com.qq.gdt.action.ActionUtils;

public class AutoLoginDialog2 extends BaseLoginDialog2 {

    private TextView userNameView;
    private TextView switchUserView;
    /**
     * Set by the switch-account click; the delayed runnable checks it so that auto login is
     * skipped once the user has chosen to switch.
     */
    private boolean changeUserClicked = false;
    /**
     * Cleared when the delayed login starts; after that, switch clicks still dismiss but no longer
     * open the phone dialog.
     */
    private boolean autoLoginPending = true;
    private LoginPhoneDialog loginDialog;

    public AutoLoginDialog2(Activity activity, LoginCallBack callback) {
        super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_auto_login"));
    }

    @Override
    public void initView() {
        userNameView = findViewByName("ch_dialog_login_user");
        switchUserView = findViewByName("ch_dialog_change_user");
        // Requires at least one saved account; an empty list makes get(0) throw before any view is
        // wired.
        final LoginUserInfo userInfo = localStore.getAccountList().get(0);
        final String userName = userInfo.userName;
        userNameView.setText(userName);
        switchUserView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Same lock as the delayed runnable, so setting the switch flag and starting the
                // login cannot interleave.
                synchronized (AutoLoginDialog2.this) {
                    if (autoLoginPending) {
                        changeUserClicked = true;
                        if (loginDialog == null) {
                            // Created only once even if the click handler fires repeatedly while
                            // auto login is still pending.
                            loginDialog = new LoginPhoneDialog(activity, callback);
                            loginDialog.show();
                        }
                    }
                }
            }
        });
        // 2秒内未点击切换账号则自动登录
        userNameView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!changeUserClicked) {
                    synchronized (AutoLoginDialog2.this) {
                        // Re-checked inside the lock because the click may have been handled
                        // between the outer check and acquiring the lock.
                        if (!changeUserClicked) {
                            autoLoginPending = false;
                            if (activity.isFinishing()) return;
                            startLogin(userName, userInfo.autoToken, userInfo.passwd);
                        }
                    }
                }
            }
        }, 2000);
    }

    private void startLogin(final String userName, final String autoToken, final String password) {
        LoadingDialog.start(activity);
        IRequestListener<String> callback = new IRequestListener<String>() {
            @Override
            public void success(String isFirstLogin) {
                if (activity.isFinishing()) return;
                LoadingDialog.stop();
                //保持登陆状态，进入游戏
                if (!TextUtils.isEmpty(isFirstLogin) && "1".equals(isFirstLogin) && (SdkSession2.getInstance().getAccountInfo().getReportFlags() & 0x20) == 32) {
                    ActionUtils.onRegister("Mobile", true);

                }
                succeed();
            }

            @Override
            public void failed(int code, String error) {
                if (activity.isFinishing()) return;
                LoadingDialog.stop();
                dismiss();
                CWToast.show(activity, "进入游戏失败：" + error);
                // Failure replaces this dialog with a fresh phone login dialog, so the user can
                // still sign in manually.
                new LoginPhoneDialog(activity, AutoLoginDialog2.this.callback).show();
            }

            private void succeed() {
                dismiss();
                AutoLoginDialog2.this.onSuccess(userName, localStore.getUserId(), localStore.getDeviceKey());
            }
        };

        // A saved password takes priority; the auto token is used only when no password is stored
        // for the account.
        if (TextUtils.isEmpty(password)) {
            LoginRequestApi2.autoLoginWithToken(userName, autoToken, callback);
        } else {
            LoginRequestApi2.loginWithPassword(userName, password, callback);
        }
    }
}
