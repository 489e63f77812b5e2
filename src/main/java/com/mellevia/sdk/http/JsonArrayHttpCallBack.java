package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the reply's "data" array to the listener when the server answers code 200.
 */
class JsonArrayHttpCallBack extends BaseHttpCallBack<JSONArray> {
    private static final String TAG = JsonArrayHttpCallBack.class.getSimpleName();

    public JsonArrayHttpCallBack(Params params, IRequestListener<JSONArray> listener) {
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
                listener.success(JsonUtil.getJsonArray(response));
            }
        } else {
            onFailure(code, JsonUtil.getServerMsg(response));
        }
    }

    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetJsonArray(params, listener);
    }
}
