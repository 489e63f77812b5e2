/*
 * Base for the login dialogs: a subclass supplies a layout id and initDialog, and reaches views in
 * that layout through getView. show builds the AlertDialog lazily, inflates the layout into its
 * window and only then calls initDialog, so getView works from initDialog onward. Results go out
 * through callbackSuccess, which may pass through the real-name form first, or through
 * callbackFailed, and both drop the result once the activity is finishing. The back key opens
 * LogoutDialog, and either outcome of that closes the dialog and tells the game to exit.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.logout.LogoutDialog;
import com.mellevia.sdk.moduel.logout.LogoutRequestApi;
import com.mellevia.sdk.moduel.pay.CertificationDialog;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;

/**
 * Base of the login screens: builds the dialog from a layout, hands the result to the game's
 * LoginCallBack and offers the logout dialog on the back key.
 */
public abstract class BaseLoginDialog {

    public Activity activity;
    /**
     * Shared session, read for the real-name switch and the user's verification status.
     */
    public SdkSession session;
    public LoginCallBack callback;
    public AlertDialog dialog;
    // 1 账号密码登录
    public int loginType = 1;
    private int layoutId;
    /**
     * Null until the first show inflates the layout.
     */
    private View contentView;

    public BaseLoginDialog(Activity activity, LoginCallBack callback, int layoutId) {
        this.activity = activity;
        this.callback = callback;
        this.layoutId = layoutId;
        this.session = SdkSession.getInstance();
    }

    protected abstract void initDialog();

    /**
     * The first call builds the dialog and runs initDialog; later calls show the same dialog
     * again with what was typed.
     */
    public void show() {
        // Reusing the dialog keeps its inflated views and their contents, and initDialog does not
        // run a second time.
        if (dialog != null) {
            dialog.show();
            return;
        }
        dialog = new AlertDialog.Builder(activity, ViewUtil.getStyleRs(activity, "ch_base_style")).create();
        // Neither the back key nor an outside tap may close the login screen; back goes to
        // BackKeyListener instead.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyListener());
        // AlertDialog installs its own layout when first shown, so the window setup and
        // setContentView come after show in order to take effect.
        dialog.show();

        Window window = dialog.getWindow();
        // Clearing ALT_FOCUSABLE_IM lets the input fields in the custom layout bring up the soft
        // keyboard.
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The game behind the dialog is darkened by 30%.
        attributes.dimAmount = 0.3f;
        window.setAttributes(attributes);
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        window.setContentView(contentView);
        // Runs after setContentView so that subclasses can find their views through getView.
        initDialog();
    }

    public void hideDialog() {
        // hide keeps the window and its views for a later show.
        if (dialog != null) dialog.hide();
    }

    public void dismiss() {
        // The dialog field is kept after dismiss, so a later show reuses this dialog instead of
        // building a new one.
        if (dialog != null) dialog.dismiss();
    }

    public <T extends View> T getView(String name) {
        // The view id is looked up by name at runtime, so the name must match an id in the layout.
        return ViewUtil.getView(contentView, ViewUtil.getIdRs(activity, name));
    }

    public class BackKeyListener implements DialogInterface.OnKeyListener {

        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Reacting only on key release means one press opens one logout dialog; returning true
            // stops the default back handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                // Success and failure of the logout dialog end the same way: the login dialog
                // closes, and then the game is told to exit.
                LogoutDialog logoutDialog = new LogoutDialog(activity, new IRequestListener<String>() {
                    @Override
                    public void success(String result) {
                        dismiss();
                        exitGame();
                    }

                    @Override
                    public void failed(int code, String error) {
                        dismiss();
                        exitGame();
                    }
                });
                logoutDialog.showDialog();
                return true;
            }
            return false;
        }
    }

    public void exitGame() {
        // LogoutRequestApi.exit runs before the game's exit callback is called.
        LogoutRequestApi.exit();
        if (callback != null) callback.exit();
    }

    public void callbackFailed(String error) {
        // A result that arrives after the activity has begun finishing is dropped without any
        // callback.
        if (activity.isFinishing()) return;
        if (callback != null) callback.failed(error);
    }

    /**
     * Reports the login, after the real-name form when the server asks for it, and shows the
     * floating icon.
     */
    public void callbackSuccess(String userName, String userId, String token) {
        // When the activity is finishing, the floating icon is not shown either.
        if (activity.isFinishing()) return;
        checkRealNameThenSucceed(userName, userId, token);
        // The icon is shown at once, even while the real-name form is open or if the form is later
        // abandoned.
        FloatMgr.show(activity);
    }

    private void checkRealNameThenSucceed(final String userName, final String userId, final String token) {
        // The form appears only when the login switch is on and the session is not yet verified;
        // otherwise success goes straight to the game.
        if (session.getLoginSwitch() && !session.isAuthed()) {
            new CertificationDialog(activity, new CertificationListener() {
                @Override
                public void success() {
                    if (callback != null) callback.success(userName, userId, token);
                }

                @Override
                public void faild() {
                    if (callback != null) {
                        CWToast.show(activity, "需实名认证后，才可进入游戏");
                        callback.failed("未完成实名认证");
                    }
                }
            }).showDialog();
        } else {
            if (callback != null) callback.success(userName, userId, token);
        }
    }
}
