package com.mellevia.sdk.http;

import android.text.TextUtils;

import com.mellevia.sdk.moduel.game.TokenRefresher;
import com.mellevia.sdk.utils.Logger;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.Map;

class TokenAwareCallBack<T> extends RequestCallBack<String> {

    private static final String tag = "";
    public ResultCallback<T> callback;
    public RequestParams2 task;

    public static String getTag() {
        return tag;
    }

    public TokenAwareCallBack(RequestParams2 task, ResultCallback<T> callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void onFailure(HttpException e, String s) {
        handleFailure(-1, HttpClient2.errorMessage(e, s));
    }

    public void handleFailure(int errorCode, String errorMsg) {
        Logger.log(tag, "onFailure: code:" + errorCode + ", errorMsg:" + errorMsg);
        if (HttpConsts.isTokenInvalid(errorCode, errorMsg)) {
            handleTokenError(errorMsg);
        } else if (callback != null) {
            callback.onFailure(errorCode, errorMsg);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        if (responseInfo == null) {
            Logger.log(tag, "onSuccess: responseInfo null");
            handleFailure(-2, "");
            return;
        }

        String result = responseInfo.result;
        if (TextUtils.isEmpty(result)) {
            Logger.log(tag, "onSuccess: result null");
            handleFailure(-3, "");
            return;
        }

        Logger.log(tag, "onSuccess:" + result.replace("\n", ""));
        handleSuccess(result);
    }

    public void handleSuccess(String result) {
        Logger.log(tag, "seccess: code:" + result);
        callback.onSuccess((T) result);
    }

    public void retry() {
        HttpClient2.postString(task, callback);
    }

    public void handleTokenError(final String msg) {
        Logger.log(tag, "handleTokenError");
        TokenRefresher.refresh(new ResultCallback<Map<String, String>>() {
            @Override
            public void onFailure(int errorCode, String errorMsg) {
                Logger.log(tag, "handleTokenError failed:" + errorMsg + ", code:" + errorCode);
                if (callback != null) {
                    callback.onFailure(errorCode, msg);
                }
            }

            @Override
            public void onSuccess(Map<String, String> result) {
                Logger.log(tag, "handleTokenError refresh success");
                task.addUserId();
                task.removeSignature();
                retry();
            }
        });
    }
}
