package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the reply's "data" object, flattened to strings, to the listener when the server answers
 * code 200.
 */
class MapHttpCallBack extends BaseHttpCallBack<Map<String, String>> {
    private static final String TAG = MapHttpCallBack.class.getSimpleName();

    public MapHttpCallBack(Params params, IRequestListener<Map<String, String>> listener) {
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
                listener.success(JsonUtil.getMap(JsonUtil.getJsonData(response)));
            }
        } else {
            onFailure(code, JsonUtil.getServerMsg(response));
        }
    }

    @Override
    protected void doTokenRefreshAction() {
        HttpClient.postGetMap(params, listener);
    }
}
