/*
 * Turns an xUtils string reply into listener callbacks, routing every failure through
 * onFailure(int, String). A transport error, a null reply, an empty body and unparsable JSON in
 * successResponse get codes -1, -2, -3 and -4, while server codes pass through. A code that
 * HttpConsts treats as an invalid token starts GameRequestApi.tokenRefresh. If the refresh
 * succeeds, doTokenRefreshAction resends the same Params; if not, the listener gets the failure.
 */
package com.mellevia.sdk.http;

import android.text.TextUtils;

import com.mellevia.sdk.moduel.game.GameRequestApi;
import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class BaseHttpCallBack<T> extends RequestCallBack<String> {
    private static final String TAG = BaseHttpCallBack.class.getSimpleName();

    protected IRequestListener<T> listener;
    protected Params params;

    public BaseHttpCallBack(Params params, IRequestListener<T> listener) {
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        // A null reply and an empty body are failures with separate codes, so handleResult only
        // ever receives a non-empty body.
        if (responseInfo == null) {
            LogUtil.debugLog(TAG, "onSuccess: responseInfo null");
            onFailure(-2, "未知错误(110)");
            return;
        }

        String result = responseInfo.result;
        if (TextUtils.isEmpty(result)) {
            LogUtil.debugLog(TAG, "onSuccess: result null");
            onFailure(-3, "未知错误(111)");
            return;
        }
        LogUtil.debugLog(TAG, "onSuccess:" + result.replace("\n", ""));
        handleResult(result);
    }

    /**
     * Passes the raw body straight to the listener; the cast to T is unchecked, so this fits
     * listeners typed for String.
     */
    protected void handleResult(String result) {
        LogUtil.debugLog(TAG, "seccess: code:" + result);
        listener.success((T) result);
    }

    /**
     * The parsed reply when the server answers code 200; otherwise the failure is reported and
     * null is returned.
     */
    protected JSONObject successResponse(String result) {
        JSONObject response;
        try {
            response = new JSONObject(result);
        } catch (JSONException e) {
            LogUtil.debugLog(TAG, "onSuccess: JSONException:" + e.getMessage() + ", result_" + result);
            onFailure(-4, "未知错误(112)");
            return null;
        }
        // Only HttpConsts.CODE_SUCCESS counts as success. Any other server code is reported as
        // that code with the server's message, not as a negative code.
        int code = JsonUtil.getStatusCode(response);
        if (code != HttpConsts.CODE_SUCCESS) {
            onFailure(code, JsonUtil.getServerMsg(response));
            return null;
        }
        return response;
    }




    @Override
    public void onFailure(HttpException e, String errorMsg) {
        String msg = HttpClient.getExceptionMsg(e, errorMsg);
        onFailure(-1, msg);
    }

    /**
     * 当onSuccess 中json的code 处理
     */
    protected void onFailure(int code, String errorMsg) {
        LogUtil.debugLog(TAG, "onFailure: code:" + code + ", errorMsg:" + errorMsg);
        // Token errors do not reach the listener here; the refresh flow reports them later, and
        // only if the refresh fails.
        if (HttpConsts.isTokenInvalid(code, errorMsg)) {
            handleTokenError(errorMsg);
        } else {
            if (listener != null) {
                listener.failed(code, errorMsg);
            }
        }
    }


    protected void handleTokenError(final String errorMsg) {
        LogUtil.debugLog(TAG, "handleTokenError");
        GameRequestApi.tokenRefresh(new IRequestListener<Map<String, String>>() {
            @Override
            public void success(Map<String, String> data) {
                LogUtil.debugLog(TAG, "handleTokenError refresh success");

                // After a successful refresh, the user id is set and sn is cleared before the same
                // Params are resent.
                params.setUserId();
                params.clearSn();
                doTokenRefreshAction();
            }

            @Override
            public void failed(int code, String error) {
                LogUtil.debugLog(TAG, "handleTokenError failed:" + error + ", code:" + code);

                // The failure carries the refresh call's code but the original request's error
                // message.
                if (listener != null) {
                    listener.failed(code, errorMsg);
                }
            }
        });
    }


    /**
     * 当令牌刷新成功，执行相关动作
     */
    protected void doTokenRefreshAction() {
        /*当本条消息的 Token 失效后，1 刷新 tokenID，2 重新生成 sn，3 重新提交本条消息*/
        HttpClient.postGetString(params, (IRequestListener<String>) listener);
    }

}
