/*
 * Request callback whose payload is a JSON array: handleResult keeps the reply only when
 * successResponse accepts it, then passes its data array to the listener.
 */
package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hands the reply's "data" array to the listener when the server answers code 200.
 */
class JsonArrayHttpCallBack extends BaseHttpCallBack<JSONArray> {

    public JsonArrayHttpCallBack(Params params, IRequestListener<JSONArray> listener) {
        super(params, listener);
    }

    @Override
    protected void handleResult(String result) {
        JSONObject response = successResponse(result);
        // A null response means successResponse rejected the reply, so this method tells the
        // listener nothing.
        if (response != null && listener != null) {
            listener.success(JsonUtil.getJsonArray(response));
        }
    }

    @Override
    protected void doTokenRefreshAction() {
        // After a token refresh the same params and listener are sent again as a JSON-array
        // request.
        HttpClient.postGetJsonArray(params, listener);
    }
}
