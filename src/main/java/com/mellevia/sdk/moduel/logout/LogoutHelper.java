/*
 * Ends the user's session on the server and tears down local SDK state, both on top of SdkSession2
 * and HttpClient2. The two methods are independent: logout never calls cleanupSession, so callers
 * run it themselves when they want the heartbeat, float view and session cleared.
 */
package com.mellevia.sdk.moduel.logout;

import android.app.Activity;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient2;
import com.mellevia.sdk.http.RequestParams2;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.floatview.FloatMgr;
import com.mellevia.sdk.moduel.game.GameHeart;
import com.mellevia.sdk.widget.LoadingDialog;

import org.json.JSONObject;

public class LogoutHelper {
    public static void cleanupSession() {
        // The context is read from the session here, before SdkSession2.release() runs last.
        GameHeart.unregister(SdkSession2.getInstance().getContext());
        FloatMgr.destroy(true);
        SdkSession2.release();
    }

    public static void logout(Activity activity, final IRequestListener<String> callback) {
        String uid = SdkSession2.getInstance().getUserId();
        // With no logged-in user, success(null) is reported at once, with no request and no
        // loading dialog.
        if (TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.success(null);
            }
        } else {
            final LoadingDialog dialog = new LoadingDialog(activity, "正在退出游戏");
            dialog.show();
            RequestParams2 params = new RequestParams2();
            params.setApiPath("user/logout");
            params.addUserId();
            // The loading dialog is dismissed on both outcomes, and success always passes null
            // rather than the response body.
            HttpClient2.postJson(params, new IRequestListener<JSONObject>() {
                @Override
                public void success(JSONObject data) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.success(null);//退出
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
    }
}
