/*
 * Runs the same logout flow as LogoutHelper, built on SdkSession, Params and HttpClient. logout
 * posts user/logout for the current user while a loading dialog is shown. exit tears down the
 * heartbeat, the float view and the session, and logout never calls it.
 */
package com.mellevia.sdk.moduel.logout;

import android.app.Activity;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.game.GameHeart;
import com.mellevia.sdk.widget.LoadingDialog;

import org.json.JSONObject;

public class LogoutRequestApi {
    public static void logout(final Activity activity, final IRequestListener<String> callback) {
        String uid = SdkSession.getInstance().getCurrentUserId();
        // No current user id means there is nothing to log out, so success(null) is reported
        // immediately and the method returns.
        if (TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.success(null);
            }
            return;
        }
        final LoadingDialog dialog = new LoadingDialog(activity, "正在退出游戏");
        dialog.show();
        Params params = new Params();
        params.setPassportUrl("user/logout");
        params.setUserId();
        // The dialog is dismissed on both paths, and the response JSON is dropped because success
        // always carries null.
        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject jsonObject) {
                dialog.dismiss();
                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failed(int code, String msg) {
                dialog.dismiss();
                if (callback != null) {
                    callback.failed(code, msg);
                }
            }
        });
    }

    public static void exit() {
        // The app context is taken from the session before SdkSession.clear() runs last.
        GameHeart.unregister(SdkSession.getInstance().getAppContext());
        FloatMgr.destroy(true);
        SdkSession.clear();
    }
}
