package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the reply's "data" object to the listener when the server answers code 200.
 */
class JsonHttpCallBack extends BaseHttpCallBack<JSONObject> {
    private static final String TAG = JsonHttpCallBack.class.getSimpleName();

    public JsonHttpCallBack(Params params, IRequestListener<JSONObject> listener) {
        super(params, listener);
    }

    @Override
    protected void handleResult(String result) {
        JSONObject response;
        try {
            response = new JSONObject(result);
        } catch (JSONException e) {
            LogUtil.debugLog(TAG, "onSuccess: JSONException:" + e.getMessage() + ", result_" + result);
            onFailure(-4, "未知错误(112)");
            return;
        }
        int code = JsonUtil.getStatusCode(response);
        if (code == HttpConsts.CODE_SUCCESS) {
            if (listener != null) {
                listener.success(JsonUtil.getJsonData(response));
            }
        } else {
            onFailure(code, JsonUtil.getServerMsg(response));
        }
    }

    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetJson(params, listener);
    }
}
