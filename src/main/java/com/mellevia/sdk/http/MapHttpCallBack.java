/*
 * Request callback that turns the accepted reply's data object into a string map through JsonUtil
 * before handing it to the listener.
 */
package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;

import java.util.Map;

import org.json.JSONObject;

/**
 * Hands the reply's "data" object, flattened to strings, to the listener when the server answers
 * code 200.
 */
class MapHttpCallBack extends BaseHttpCallBack<Map<String, String>> {

    public MapHttpCallBack(Params params, IRequestListener<Map<String, String>> listener) {
        super(params, listener);
    }

    @Override
    protected void handleResult(String result) {
        JSONObject response = successResponse(result);
        // No success call is made when successResponse returned null or no listener was given.
        if (response != null && listener != null) {
            listener.success(JsonUtil.getMap(JsonUtil.getJsonData(response)));
        }
    }

    @Override
    protected void doTokenRefreshAction() {
        // Repeats the same map request after a token refresh, reusing the params and listener.
        HttpClient.postGetMap(params, listener);
    }
}
