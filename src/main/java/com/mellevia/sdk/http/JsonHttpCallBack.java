/*
 * Request callback whose payload is a JSON object: a reply accepted by successResponse has its
 * data object passed to the listener.
 */
package com.mellevia.sdk.http;

import com.mellevia.sdk.utils.JsonUtil;

import org.json.JSONObject;

/**
 * Hands the reply's "data" object to the listener when the server answers code 200.
 */
class JsonHttpCallBack extends BaseHttpCallBack<JSONObject> {

    public JsonHttpCallBack(Params params, IRequestListener<JSONObject> listener) {
        super(params, listener);
    }

    @Override
    protected void handleResult(String result) {
        JSONObject response = successResponse(result);
        // A null response means successResponse turned the reply down, and the listener hears
        // nothing from this method.
        if (response != null && listener != null) {
            listener.success(JsonUtil.getJsonData(response));
        }
    }

    @Override
    protected void doTokenRefreshAction() {
        // After a token refresh the same request goes out again with the same params and listener.
        HttpClient.postGetJson(params, listener);
    }
}
