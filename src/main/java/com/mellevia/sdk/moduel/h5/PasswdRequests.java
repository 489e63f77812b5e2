/*
 * Sends the same four password-recovery requests as H5RequestApi, with the same paths and keys,
 * but through RequestParams2 and HttpClient2, taking the toast context from SdkSession2. Each
 * method sets an API path and form keys, posts, and adapts the reply. fetchGateway forwards the
 * raw string, verifyMcode and verifyQuestion pass null on success, and sendEmail only shows a
 * toast. A null callback is allowed; the outcome is then dropped.
 */
package com.mellevia.sdk.moduel.h5;

import com.mellevia.sdk.http.HttpClient2;
import com.mellevia.sdk.http.RequestParams2;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.widget.CWToast;

import org.json.JSONObject;

public class PasswdRequests {

    public static void fetchGateway(String userName, IRequestListener<String> callback) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("passwd/gateWay");
        params.putParam("account", userName);

        // postString keeps the reply as text, so the callback receives the gateway data unparsed.
        HttpClient2.postString(params, new IRequestListener<String>() {
            @Override
            public void success(String data) {
                if (callback != null) {
                    callback.success(data);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (callback != null) {
                    callback.failed(code, msg);
                }
            }
        });
    }

    public static void sendEmail(String userName, String userEmail) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("passwd/mbEmailCode");
        params.putParam("account", userName);
        // No callback is taken, so the toast below is the only sign of whether the mail was sent.
        params.putParam("e", userEmail);

        HttpClient2.postJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                CWToast.show(SdkSession2.getInstance().getContext(), "邮件发送成功");
            }

            @Override
            public void failed(int code, String msg) {
                CWToast.show(SdkSession2.getInstance().getContext(), "邮件发送失败:" + msg);
            }
        });
    }

    public static void verifyMcode(String userName, String ac, String newPasswd, final IRequestListener<String> callback) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("passwd/mbVerifyMcode");
        params.putParam("account", userName);
        params.putParam("ac", ac);
        params.putParam("passwd", newPasswd);

        HttpClient2.postJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if (callback != null) {
                    // Only success is signalled; the JSON body is discarded.
                    callback.success(null);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (callback != null) {
                    callback.failed(code, msg);
                }
            }
        });
    }

    public static void verifyQuestion(String userName, String qa, String newPasswd, final IRequestListener<String> callback) {
        RequestParams2 params = new RequestParams2();
        params.setApiPath("passwd/verifyQuestion");
        // qa and the new password go out together in one request, so the password is not sent in a
        // separate step.
        params.putParam("qa", qa);
        params.putParam("passwd", newPasswd);
        params.putParam("account", userName);

        HttpClient2.postJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if (callback != null) {
                    callback.success(null);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (callback != null) {
                    // Code and message pass through unchanged, leaving their wording to whoever
                    // handles the callback.
                    callback.failed(code, msg);
                }
            }
        });
    }
}
