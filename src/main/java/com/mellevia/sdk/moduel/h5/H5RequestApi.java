/*
 * Static wrappers for the password-recovery endpoints: each builds a Params with a passport path
 * and form keys, posts it through HttpClient, and adapts the reply for the caller. sendEmail takes
 * no listener and reports only through a toast on the application context from SdkSession.
 * verifyQuestion and verify discard the JSON body and pass null to success, so callers learn only
 * that the request succeeded. fetchGateway asks for the reply as a string and forwards it
 * unchanged. A null listener is allowed, and the outcome is then dropped.
 */
package com.mellevia.sdk.moduel.h5;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.local.SdkSession;
import com.mellevia.sdk.widget.CWToast;

import org.json.JSONObject;

public class H5RequestApi {

    /**
     * 认证-验证邮件
     */
    public static void sendEmail(String userName, String email) {
        Params params = new Params();
        params.setPassportUrl("passwd/mbEmailCode");
        params.setKV("account", userName);
        // The address travels under the short key "e" beside "account"; PasswdRequests.sendEmail
        // sends the same two keys to the same path.
        params.setKV("e", email);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject obj) {
                CWToast.show(SdkSession.getInstance().getAppContext(), "邮件发送成功");
            }

            @Override
            public void failed(int code, String msg) {
                CWToast.show(SdkSession.getInstance().getAppContext(), "邮件发送失败:" + msg);
            }
        });
    }

    /**
     * 认证-验证密保问题
     */
    public static void verifyQuestion(String userName, String qa, String passwd, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("passwd/verifyQuestion");
        params.setKV("qa", qa);
        params.setKV("passwd", passwd);
        params.setKV("account", userName);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject obj) {
                if (listener != null) {
                    // The reply body is not passed on; success(null) tells the caller only that
                    // the request succeeded.
                    listener.success(null);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }

    /**
     * 链接-请求找回密码的入口信息
     */
    public static void fetchGateway(String account, final IRequestListener<String> listener) {
        Params params = new Params();
        params.setPassportUrl("passwd/gateWay");
        params.setKV("account", account);

        // postGetString instead of postGetJson, so the raw reply text reaches the listener and the
        // caller does its own parsing.
        HttpClient.postGetString(params, new IRequestListener<String>() {
            @Override
            public void success(String jsonStr) {
                if (listener != null) {
                    listener.success(jsonStr);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }

    /**
     * 认证-验证验证码并设置新密码
     */
    public static void verify(String userName, String ac, String passwd ,final IRequestListener<String> listener) {
        Params params = new Params();
        // Sends ac and the new password together in one request; like verifyQuestion, only success
        // or failure reaches the listener.
        params.setPassportUrl("passwd/mbVerifyMcode");
        params.setKV("account", userName);
        params.setKV("ac", ac);
        params.setKV("passwd", passwd);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject obj) {
                if (listener != null) {
                    listener.success(null);
                }
            }

            @Override
            public void failed(int code, String msg) {
                if (listener != null) {
                    listener.failed(code, msg);
                }
            }
        });
    }
}
