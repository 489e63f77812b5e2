/*
 * Shows the first saved account for two seconds, then logs it in automatically unless the switch
 * link is tapped first, which opens the phone login dialog instead. The click handler and the
 * delayed task share the cancelAutoLogin and canChangeUser flags under a lock on this dialog, so
 * only one of the two paths goes ahead. A failed login shows a toast and falls back to phone
 * login, while success reports the session's user id and token through callbackSuccess.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.mellevia.sdk.widget.LoadingDialog;

public class AutoLoginDialog extends BaseLoginDialog {

  private TextView accountTxt, switchTxt;
  private LoginPhoneDialog loginDialog;
  /**
   * Set by the switch link; stops the pending auto-login from starting.
   */
  private boolean cancelAutoLogin = false;
  /**
   * Cleared once auto-login starts, after which the switch link no longer opens phone login.
   */
  private boolean canChangeUser = true;
  private String lastLoginPasswd;

  public AutoLoginDialog(Activity activity, LoginCallBack callback) {
    super(activity, callback, ViewUtil.getLayoutRs(activity, "fjd_dialog_auto_login"));
  }

  @Override
  protected void initDialog() {
    accountTxt = getView("ch_dialog_login_user");
    switchTxt = getView("ch_dialog_change_user");
    // Assumes the saved user list holds at least one entry, since get(0) throws on an empty list.
    LoginUserInfo info = session.getUserList().get(0);
    final String userName = info.userName;
    accountTxt.setText(userName);
    //切换到手机号登录
    switchTxt.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
        synchronized (AutoLoginDialog.this) {
          if (canChangeUser) {
            cancelAutoLogin = true;
            if (loginDialog == null) {
              loginDialog = new LoginPhoneDialog(activity, callback);
              loginDialog.show();
            }
          }
        }
      }
    });
    accountTxt.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Checked again inside the lock because a click may set the flag between this test and
        // taking the lock.
        if (!cancelAutoLogin) {
          synchronized (AutoLoginDialog.this) {
            if (!cancelAutoLogin) {
              canChangeUser = false;
              if (activity.isFinishing()) {
                return;
              }
              doAutoLogin(userName, info.autoToken, info.passwd);
            }
          }
        }
      }
    }, 2000);
  }

  private void doAutoLogin(final String userName, String autoToken, String password) {
    LoadingDialog.start(activity);
    IRequestListener<String> listener = new IRequestListener<String>() {
      @Override
      public void success(String result) {
        if (activity.isFinishing()) {
          return;
        }
        LoadingDialog.stop();
        doSuccess();
      }

      private void doSuccess() {
        dismiss();
        callbackSuccess(userName, session.getCurrentUserId(), session.getToken());
      }

      @Override
      public void failed(int code, String errorMsg) {
        if (activity.isFinishing()) {
          return;
        }
        LoadingDialog.stop();
        dismiss();
        CWToast.show(activity, "进入游戏失败：" + errorMsg);
        LoginPhoneDialog dialog = new LoginPhoneDialog(activity, callback);
        dialog.show();
      }
    };
    // A stored password selects password login; otherwise the saved auto token is sent.
    if (TextUtils.isEmpty(password)) {
      LoginRequestApi.loginAuto(userName, autoToken, listener);
    } else {
      LoginRequestApi.loginNormal(userName, password, listener);
    }
  }
}
