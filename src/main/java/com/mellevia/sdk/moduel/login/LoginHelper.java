/*
 * Chooses and shows the first login screen: the phone login dialog when the session has no account
 * or auto-login is not allowed, otherwise the auto-login dialog, both reporting to the given
 * callback.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.local.SdkSession;

public class LoginHelper {

    /**
     * @param allowAutoLogin 是否允许自动登录，已有账号且允许时显示自动登录界面，否则显示手机登录界面
     */
    public static void doLogin(Activity activity, LoginCallBack callBack , boolean allowAutoLogin) {
        SdkSession session = SdkSession.getInstance();
        session.canAutoLogin();
        BaseLoginDialog loginDialog;
        if (!session.hasAccount() || !allowAutoLogin) {
            loginDialog= new LoginPhoneDialog(activity, callBack);
        } else {
            loginDialog= new AutoLoginDialog(activity, callBack);
        }

        loginDialog.show();
    }
}
