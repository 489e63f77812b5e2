/*
 * Base for the SDK's login dialogs. It holds the activity, the shared SdkSession2 and the caller's
 * LoginCallBack. show() builds a non-cancelable AlertDialog, styles its window, inflates the
 * subclass's layout and only then calls initView, so subclasses can look up views by resource
 * name. Back opens a logout confirmation that always ends in exitGame. onSuccess reports login
 * events according to the session's report flag bits and gates the callback's success behind
 * real-name certification when the session requires it.
 */
package com.mellevia.sdk.moduel.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.mellevia.sdk.api.LoginCallBack;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.floatview.BoundDialog;
import com.mellevia.sdk.moduel.floatview.BoundListener;
import com.mellevia.sdk.moduel.game.GameHeart;
import com.mellevia.sdk.moduel.logout.LogoutDialogView;
import com.mellevia.sdk.moduel.logout.LogoutHelper;
import com.mellevia.sdk.moduel.pay.CertificationDialog2;
import com.mellevia.sdk.moduel.pay.CertificationListener;
import com.mellevia.sdk.utils.ViewUtil;
import com.mellevia.sdk.widget.CWToast;
import com.qq.gdt.action.ActionUtils;

import org.json.JSONObject;

public abstract class BaseLoginDialog2 {

    public Activity activity;
    public SdkSession2 localStore;
    public LoginCallBack callback;
    private int gravity;
    /**
     * Stored for subclasses; nothing here reads it.
     */
    public int mode = 1;
    public AlertDialog dialog;
    /**
     * Layout resource chosen by the subclass constructor and inflated on every show().
     */
    private int layoutId;
    private View contentView;

    public BaseLoginDialog2(Activity activity, LoginCallBack callback, int layoutId) {
        this.activity = activity;
        this.callback = callback;
        this.layoutId = layoutId;
        this.localStore = SdkSession2.getInstance();
    }


    public abstract void initView();

    public void show() {
        dialog = new AlertDialog.Builder(activity, getResId("style", "ch_base_style")).create();
        // Dialog cannot be cancelled by back or outside taps, so back presses reach
        // BackKeyListener instead of closing the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new BackKeyListener());
        dialog.show();

        // The window is configured after dialog.show(), and the content view is replaced directly
        // on the window rather than through the builder.
        Window window = dialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.dimAmount = 0.3f;
        // Gravity is applied only when set to a positive value; the default 0 keeps the theme's
        // placement, and when set the dialog is offset 50 pixels along y.
        if (gravity > 0) {
            attributes.gravity = gravity;
            attributes.y = 50;
        }
        window.setAttributes(attributes);
        contentView = LayoutInflater.from(activity).inflate(layoutId, null);
        window.setContentView(contentView);
        // initView runs after contentView is set, because findView and findViewByName read
        // contentView and would fail before show().
        initView();
    }

    public void hide(){
        dialog.hide();
    }

    public void dismiss() {
        // Null check lets dismiss() be called on a dialog that was never shown.
        if (dialog != null) dialog.dismiss();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public class BackKeyListener implements DialogInterface.OnKeyListener {


        @Override
        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
            // Acting only on ACTION_UP gives one logout prompt per back press; other keys return
            // false and keep default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                LogoutDialogView dialogView = new LogoutDialogView(activity, new IRequestListener<String>() {
                    @Override
                    public void success(String result) {
                        // Success and failure of the logout prompt both dismiss and exit the game.
                        dismiss();
                        exitGame();
                    }

                    @Override
                    public void failed(int code, String error) {
                        dismiss();
                        exitGame();
                    }
                });
                dialogView.showDialog();
                return true;
            }
            return false;
        }
    }

    public void exitGame() {
        // The exit event is sent only when the 0x10 bit (16) of the report flags is set.
        if ((SdkSession2.getInstance().getAccountInfo().getReportFlags() & 0x10) == 16) {
            try {
                JSONObject jObject = new JSONObject();
                jObject.put("account", SdkSession2.getInstance().getUserId());
                AppLog.onEventV3("exit", jObject);
            } catch (Exception e) {
                AppLog.onEventV3("error", new JSONObject());
            }
        }
        // The session is cleaned up before the callback learns of the exit.
        LogoutHelper.cleanupSession();
        if (callback != null) callback.exit();
    }

    public void onFailed(String error) {
        // No callback once the activity is finishing.
        if (activity.isFinishing()) return;
        if (callback != null) callback.failed(error);
    }

    public void onSuccess(String userName, String userId, String token) {
        if (activity.isFinishing()) return;
        if ((SdkSession2.getInstance().getAccountInfo().getReportFlags() & 0x10) == 16) {
            GameReportHelper.onEventLogin("mobile", true);
        }
        if ((SdkSession2.getInstance().getAccountInfo().getReportFlags() & 0x20) == 32) {
            ActionUtils.onLogin("Mobile", true);
        }

        // The float view is shown right away, without waiting for certification to finish.
        checkRealNameThenSucceed(userName, userId, token);
        FloatMgr.show(activity);

    }

    private void checkRealNameThenSucceed(String userName, String userId, String token) {
        // Certification is demanded only when the login switch is on and the account is not yet
        // authenticated; otherwise success is passed on at once.
        if (localStore.getLoginSwitch() && !localStore.isAuthed()) {
            new CertificationDialog2(activity, new CertificationListener() {
                @Override
                public void success() {
                    if (callback != null) callback.success(userName, userId, token);
                    // The heartbeat starts only after the caller has been told of success.
                    GameHeart.registerAndSend(activity);
                }

                @Override
                public void faild() {
                    // Failed certification shows a toast and reports failure, but only when a
                    // callback exists.
                    if (callback != null) {
                        CWToast.show(activity, "需实名认证后，才可进入游戏");
                        callback.failed("未完成实名认证");
                    }
                }
            }).showDialog();
        } else {
            if (callback != null) callback.success(userName, userId, token);
            GameHeart.registerAndSend(activity);
        }
    }

    private void checkBindPhoneThenSucceed(final String userName, final String userId, final String token) {
        // Asks for a phone binding only when none is bound and the session is initialized, then
        // continues to the real-name check either way.
        if (!localStore.isBoundPhone() && localStore.isInitialized()) {
            BoundDialog boundDialog = new BoundDialog(activity, null);
            boundDialog.setListener(new BoundListener() {
                @Override
                public void boundPhone(String content) {
                    checkRealNameThenSucceed(userName, userId, token);
                }
            });
            boundDialog.showDialog();
        } else {
            checkRealNameThenSucceed(userName, userId, token);
        }
    }

    public <T extends View> T findViewByName(String resName) {
        // Looks the name up as an "id" resource, so it works only for views inside the inflated
        // layout.
        return findView(getResId("id", resName));
    }

    public <T extends View> T findView(int id) {

        return contentView.findViewById(id);
    }

    public void applyBackground() {

        GradientDrawable shape = new GradientDrawable();
        shape.setColor(Color.parseColor("#f4f4f4"));
        // Corner radius is 3dp converted to pixels, e.g. density 2.0 gives 6 px.
        shape.setCornerRadius(3 * activity.getResources().getDisplayMetrics().density);
        contentView.setBackground(shape);

    }

    /**
     * Supports "style", "id", "layout" and "drawable" and returns 0 for any other type name.
     */
    public int getResId(String typeName, String resName) {
        if (typeName.equals("style")) {
            return ViewUtil.getStyleRs(activity, resName);
        } else if (typeName.equals("id")) {
            return ViewUtil.getIdRs(activity, resName);
        } else if (typeName.equals("layout")) {
            return ViewUtil.getLayoutRs(activity, resName);
        } else if (typeName.equals("drawable")) {
            return ViewUtil.getDrawableRs(activity, resName);
        }
        return 0;
    }
}
