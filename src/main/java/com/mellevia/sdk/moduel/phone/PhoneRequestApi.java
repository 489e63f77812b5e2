/*
 * Builds two phone requests on the passport API with Params and HttpClient: a blocking send of an
 * SMS code and an asynchronous check of a binding code. sendSms returns a RequestSyncResult and is
 * what SendSmsTask calls from doInBackground; boundPhone reports through a listener instead.
 */
package com.mellevia.sdk.moduel.phone;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.utils.JsonUtil;

import org.json.JSONObject;

public class PhoneRequestApi {

    /**
     *  绑定验证码
     * @param authCode
     * @param listener
     */
    public static void boundPhone(String authCode, final IRequestListener<String> listener){
        Params params = new Params();
        params.setPassportUrl("user/bindVerifyCode");
        // setUserId takes no argument, so the user id comes from whatever Params reads internally.
        params.setUserId();
        params.setKV("ac", authCode);

        HttpClient.postGetJson(params, new IRequestListener<JSONObject>() {
            @Override
            public void success(JSONObject data) {
                if (listener != null) {
                    // The response body is dropped; success always passes null, and a null
                    // listener is allowed on both paths.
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
     * 发送验证码
     *
     * @param phoneNum 电话号码
     * @param type     使用类型 1注册 2绑定手机 3密码修改
     * @return
     */
    public static RequestSyncResult<String> sendSms(String phoneNum, int type) {

        Params params = new Params();
        params.setPassportUrl("sms/send");
        params.setKV("type", type);
        params.setKV("mobile", phoneNum);

        RequestSyncResult<String> result = new RequestSyncResult<String>();
        RequestSyncResult<JSONObject> resultJson = HttpClient.postSyncJson(params);
        // Code and msg are copied whatever the outcome, so callers can show the server's error
        // text.
        result.code = resultJson.code;
        result.msg = resultJson.msg;
        result.data = null;
        // data stays null unless the call succeeded and returned an object, in which case it holds
        // the value JsonUtil.getUserid reads from it.
        if (resultJson.isSuccess()) {
            JSONObject object = resultJson.data;
            if (object != null) {
                result.data = JsonUtil.getUserid(object);
            }
        }

        return result;
    }
}
