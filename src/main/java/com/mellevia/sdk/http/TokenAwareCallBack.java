/*
 * Adapts an xUtils string callback to IRequestListener. A transport failure, a null response or an
 * empty body becomes a failure with code -1, -2 or -3. Any failure that HttpConsts.isTokenInvalid
 * flags first calls GameRequestApi.tokenRefresh. If the refresh succeeds, the task gets the user
 * id again, loses its signature and is resent through HttpClient2.postString with the same
 * listener.
 */
package com.mellevia.sdk.http;

import android.text.TextUtils;

import com.mellevia.sdk.moduel.game.GameRequestApi;
import com.mellevia.sdk.utils.LogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Map;

class TokenAwareCallBack<T> extends RequestCallBack<String> {

    private static final String tag = "";
    public IRequestListener<T> callback;
    public RequestParams2 task;

    public static String getTag() {
        return tag;
    }

    public TokenAwareCallBack(RequestParams2 task, IRequestListener<T> callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onFailure(HttpException e, String errorMsg) {
        // The code here is always -1, so token detection on this path depends only on the message
        // prefix.
        handleFailure(-1, HttpClient2.errorMessage(e, errorMsg));
    }

    public void handleFailure(int errorCode, String errorMsg) {
        LogUtil.debugLog(tag, "onFailure: code:" + errorCode + ", errorMsg:" + errorMsg);
        if (HttpConsts.isTokenInvalid(errorCode, errorMsg)) {
            handleTokenError(errorMsg);
        } else if (callback != null) {
            callback.failed(errorCode, errorMsg);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        if (responseInfo == null) {
            LogUtil.debugLog(tag, "onSuccess: responseInfo null");
            handleFailure(-2, "");
            return;
        }

        String result = responseInfo.result;
        if (TextUtils.isEmpty(result)) {
            LogUtil.debugLog(tag, "onSuccess: result null");
            handleFailure(-3, "");
            return;
        }

        LogUtil.debugLog(tag, "onSuccess:" + result.replace("\n", ""));
        handleSuccess(result);
    }

    public void handleSuccess(String result) {
        LogUtil.debugLog(tag, "seccess: code:" + result);
        // The raw body is passed through unparsed with an unchecked cast, which holds only when T
        // is String.
        callback.success((T) result);
    }

    public void retry() {
        HttpClient2.postString(task, (IRequestListener<String>) callback);
    }

    public void handleTokenError(final String msg) {
        LogUtil.debugLog(tag, "handleTokenError");
        GameRequestApi.tokenRefresh(new IRequestListener<Map<String, String>>() {
            @Override
            public void failed(int errorCode, String errorMsg) {
                LogUtil.debugLog(tag, "handleTokenError failed:" + errorMsg + ", code:" + errorCode);
                if (callback != null) {
                    // The listener receives the refresh call's error code together with the
                    // original request's message.
                    callback.failed(errorCode, msg);
                }
            }

            @Override
            public void success(Map<String, String> result) {
                LogUtil.debugLog(tag, "handleTokenError refresh success");
                task.addUserId();
                // The old signature is dropped so that it is not sent alongside the refreshed user
                // id.
                task.removeSignature();
                retry();
            }
        });
    }
}
