/*
 * Turns a successful POST response into a string map for the listener by converting the envelope's
 * data object with JsonUtil.getMap. Other status codes and unparsable text go to handleFailure,
 * the latter with local code -4. retry re-posts the same task through postMap.
 */
package com.mellevia.sdk.http;

import java.util.Map;

import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MapCallback extends TokenAwareCallBack<Map<String, String>> {
    private static final String TAG = MapCallback.class.getSimpleName();

    public MapCallback(RequestParams2 task, IRequestListener<Map<String, String>> callback) {
        super(task, callback);
    }

    @Override
    public void handleSuccess(String result) {
        JSONObject response = null;
        try {
            response = new JSONObject(result);
        } catch (JSONException e) {
            LogUtil.debugLog(TAG, "onSuccess: JSONException:" + e.getMessage() + ", result_" + result);
            handleFailure(-4, "未知错误(112)");
        }
        // A null response means handleFailure has already run for the parse error.
        if (response == null || callback == null) {
            return;
        }
        int code = JsonUtil.getStatusCode(response);
        String msg = JsonUtil.getServerMsg(response);
        if (code == HttpConsts.CODE_SUCCESS) {
            JSONObject json = JsonUtil.getJsonData(response);
            // The data object is flattened into a String map before delivery, so the listener
            // never sees JSON types.
            Map<String, String> map = JsonUtil.getMap(json);
            callback.success(map);
        } else {
            handleFailure(code,msg);
        }
    }

    @Override
    public void retry() {
        HttpClient2.postMap(task, callback);
    }
}
