/*
 * Parses a POST response and, when the envelope's status code is success, hands the listener the
 * array read from it. Parse errors and non-success codes go to handleFailure with the code and the
 * server message. retry re-posts the same task and listener through postJsonArray.
 */
package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonArrayCallback extends TokenAwareCallBack<JSONArray> {
    private static final String TAG = JsonArrayCallback.class.getSimpleName();

    public JsonArrayCallback(RequestParams2 task, IRequestListener<JSONArray> callback) {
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
        // After a parse failure, response is still null, so this return stops status handling. A
        // missing listener also skips handleFailure for non-success codes.
        if (response == null || callback == null) {
            return;
        }
        int code = JsonUtil.getStatusCode(response);
        String msg = JsonUtil.getServerMsg(response);
        if (code == HttpConsts.CODE_SUCCESS) {
            // Reads the payload with getJsonArray instead of getJsonData; this is the only
            // difference from JsonObjectCallback.
            JSONArray json = JsonUtil.getJsonArray(response);
            callback.success(json);
        } else {
            handleFailure(code,msg);
        }
    }

    @Override
    public void retry() {
        HttpClient2.postJsonArray(task, callback);
    }
}
