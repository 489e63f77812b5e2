package com.mellevia.sdk.moduel.logout;

import android.app.Activity;
import android.text.TextUtils;

import com.mellevia.sdk.http.HttpClient2;
import com.mellevia.sdk.http.RequestParams2;
import com.mellevia.sdk.http.ResultCallback;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.floatview.FloatMgr2;
import com.mellevia.sdk.moduel.game.GameLauncher;
import com.mellevia.sdk.widget.LoadingDialog2;

import org.json.JSONObject;

public class LogoutHelper {
    public static void cleanupSession() {
        GameLauncher.unregister(SdkSession2.getInstance().getContext());
        FloatMgr2.destroy(true);
        SdkSession2.release();
    }

    public static void logout(Activity activity, final ResultCallback<String> callback) {
        String uid = SdkSession2.getInstance().getSubId();
        if (TextUtils.isEmpty(uid)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
        } else {
            final LoadingDialog2 dialog = new LoadingDialog2(activity, "正在退出游戏");
            dialog.show();
            RequestParams2 params = new RequestParams2();
            params.setApiPath("user/logout");
            params.addUserId();
            HttpClient2.postJson(params, new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject dataMap) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onSuccess(null);//退出
                    }

                }

                @Override
                public void onFailed(int code, String msg) {
                    dialog.dismiss();
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }

                }
            });
        }
    }
}
