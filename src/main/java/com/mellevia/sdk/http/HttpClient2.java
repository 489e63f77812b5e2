/*
 * Sends SDK requests as POST calls with a JSON body through xUtils HttpUtils. It can run them
 * asynchronously with a callback object, or synchronously through postSyncJson, and it also builds
 * signed, base64-encoded payloads for WebView loads. Every POST goes through buildRequestParams,
 * which signs the parameter map. joinParams sorts the keys and joins the non-empty pairs, md5Sign
 * appends the session app key and hashes the result, and that hash goes into the authkey header
 * next to a timestamp in seconds. The WebView paths instead store the signature in the map under
 * "sn" and encode the whole map. Each async method has a matching callback class whose retry calls
 * the same method again.
 */
package com.mellevia.sdk.http;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.game.GameRequestApi;
import com.mellevia.sdk.utils.CryptoUtil;
import com.mellevia.sdk.utils.JsonUtil;
import com.mellevia.sdk.utils.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClient2 {

    private static final String TAG = HttpClient2.class.getSimpleName();


    /**
     * Maps a failure to a user-facing message that ends in a numeric code. A non-null exception
     * takes priority and is classified by its cause: unknown host gives 101, connect timeout 102,
     * socket timeout 103, any other cause 105, and no cause 106. Otherwise a non-empty errorMsg
     * gives 107 when it mentions java, exception or .net, and 108 otherwise. With neither input,
     * the default message is returned without a code.
     */
    public static String errorMessage(HttpException e, String errorMsg) {
        String msg = "未知错误";
        if (e != null) {//系统级错误
            LogUtil.errorLog(TAG, "Request Exception:" + e.getMessage());
            Throwable throwable = e.getCause();
            msg = "未知的网络错误, 请重试(106)";
            if (throwable != null) {
                if (throwable instanceof UnknownHostException) {
                    msg = "您的网络可能有问题,请确认连接上有效网络后重试(101)";
                } else if (throwable instanceof ConnectTimeoutException) {
                    msg = "连接超时,您的网络可能有问题,请确认连接上有效网络后重试(102)";
                } else if (throwable instanceof SocketTimeoutException) {
                    msg = "请求超时,您的网络可能有问题,请确认连接上有效网络后重试(103)";
                } else {
                    msg = "未知的网络错误, 请重试(105)";
                }
            }
        } else if (!TextUtils.isEmpty(errorMsg)) {//业务级错误
            LogUtil.errorLog(TAG, "Request Exception errorMsg: " + errorMsg);
            // Lower-casing with Locale.ENGLISH keeps the keyword match independent of the device
            // locale.
            String errorMsgLower = errorMsg.toLowerCase(Locale.ENGLISH);
            if (errorMsgLower.contains("java") || errorMsgLower.contains("exception") || errorMsgLower.contains(".net") || errorMsgLower.contains("java")) {
                msg = "未知错误, 请重试(107)";
            } else {
                msg = "未知错误, 请重试(108)";
            }
        }
        return msg;
    }

    /**
     * The raw response and any failure are handled by a TokenAwareCallBack built from the task and
     * the listener.
     */
    public static void postString(RequestParams2 task, IRequestListener<String> callback) {
        HttpUtils httpUtils = new HttpUtils(task.getTimeout());
        RequestParams params = buildRequestParams(task.getParams());

        httpUtils.send(HttpRequest.HttpMethod.POST, task.getUrl(), params, new TokenAwareCallBack(task, callback));
    }

    /**
     * Builds the payload used by the WebView paths and encodeRequest. It signs the sorted join,
     * stores the signature in the task's own map under "sn", then serialises the whole map as JSON
     * and base64-encodes it. Because the map is changed, a later signing of the same task would
     * include "sn" in the join unless removeSignature runs first.
     */
    private static String buildSignedBody(Map<String, String> params) {
        String paramsJoined = joinParams(params);
        LogUtil.debugLog(TAG, "post: params_" + paramsJoined);
        params.put("sn", md5Sign(paramsJoined));
        String body = new JSONObject(params).toString();
        return CryptoUtil.base64EncodeString(body);
    }

    /**
     * Produces key=value pairs in sorted key order, joined by '&' and skipping empty values.
     * Example: {b="2", a="1", c=""} gives "a=1&b=2". A null or empty map gives "".
     */
    private static String joinParams(Map<String, String> params) {

        if (params == null || params.size() == 0) {
            return "";
        }
        StringBuilder paramsJoin = new StringBuilder();
        Object[] keys = params.keySet().toArray();
        // Sorting makes the join independent of HashMap iteration order, so the same map always
        // yields the same string.
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; i++) {
            Object key = keys[i];
            String val = params.get(key);
            if (!TextUtils.isEmpty(val)) {
                // The length check prevents a leading '&' when the first keys have empty values.
                // Example: a="" then b="2" gives "b=2", not "&b=2".
                if (i != 0
                        && paramsJoin.length() > 0) {
                    paramsJoin.append("&");
                }
                paramsJoin.append(key);
                paramsJoin.append("=");
                paramsJoin.append(val);
            }
        }
        return paramsJoin.toString();
    }

    /**
     * The signature is the MD5 of the join with the session app key appended directly, with no
     * separator.
     */
    private static String md5Sign(String message) {
        SdkSession2 localSession = SdkSession2.getInstance();
        return CryptoUtil.md5(message + localSession.getAppKey());
    }

    /**
     * Sends the signed base64 payload as the "data" query parameter appended to the task URL.
     */
    public static void loadGetUrl(WebView webView, RequestParams2 task) {
        String body = buildSignedBody(task.getParams());
        webView.loadUrl(task.getUrl() + "?data=" + body);
    }

    public static void postWebView(WebView webView, RequestParams2 task) {
        String body = buildSignedBody(task.getParams());
        // The same payload is posted as a "data=" body. getBytes() uses the platform default
        // charset.
        String postBody = "data=" + body;
        webView.postUrl(task.getUrl(), postBody.getBytes());
    }

    /**
     * Differs from postString only in the callback, which parses the response envelope and passes
     * the data object on.
     */
    public static void postJson(RequestParams2 task, IRequestListener<JSONObject> callback) {
        HttpUtils httpUtils = new HttpUtils(task.getTimeout());
        RequestParams params = buildRequestParams(task.getParams());
        httpUtils.send(HttpRequest.HttpMethod.POST, task.getUrl(), params, new JsonObjectCallback(task, callback));
    }

    public static void postJsonArray(RequestParams2 task, IRequestListener<JSONArray> callback) {
        HttpUtils httpUtils = new HttpUtils(task.getTimeout());
        RequestParams params = buildRequestParams(task.getParams());
        httpUtils.send(HttpRequest.HttpMethod.POST, task.getUrl(), params, new JsonArrayCallback(task, callback));
    }

    public static void postMap(RequestParams2 task, IRequestListener<Map<String, String>> callback) {
        HttpUtils httpUtils = new HttpUtils(task.getTimeout());
        RequestParams params = buildRequestParams(task.getParams());
        httpUtils.send(HttpRequest.HttpMethod.POST, task.getUrl(), params, new MapCallback(task, callback));
    }

    /**
     * Returns the same base64 payload as the WebView paths without sending anything, and also adds
     * "sn" to the task's map.
     */
    public static String encodeRequest(RequestParams2 task) {
        return buildSignedBody(task.getParams());
    }


    /**
     * The authkey header is the MD5 signature of the sorted join, reqtime is the current time in
     * whole seconds (1234567 ms becomes "1234"), and the body is the map as UTF-8 JSON. If the
     * encoding is rejected, the catch leaves the body unset and only the headers are sent.
     */
    private static RequestParams buildRequestParams(Map<String, String> params) {
        RequestParams result = new RequestParams();
        String authKey = buildAuthKey(params);
        result.addHeader("authkey", authKey);
        long time = System.currentTimeMillis();
        result.addHeader("reqtime", "" + (time / 1000));
        result.setContentType("application/json");
        try {
            LogUtil.debugLog("getRequestParams" + new JSONObject(params).toString());
            result.setBodyEntity(new StringEntity(new JSONObject(params).toString(),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Blocking POST that returns code, msg and data in one result instead of calling a listener.
     * Android forbids network calls on the main thread, so callers must run it elsewhere. Local
     * codes are -1 for an I/O failure, -2 for an HttpException, -3 for an empty body, -4 for
     * unparsable JSON and -5 for a failed token refresh. Otherwise the server's code and message
     * are kept.
     */
    public static RequestSyncResult<JSONObject> postSyncJson(RequestParams2 task) {
        LogUtil.debugLog(TAG, "postSyncJson: url_" + task.getUrl());
        HttpUtils httpUtils = new HttpUtils(task.getTimeout());
        RequestParams params = buildRequestParams(task.getParams());
        String result = null;
        RequestSyncResult<JSONObject> apiResult = new RequestSyncResult<JSONObject>();
        try {
            ResponseStream rs = httpUtils.sendSync(HttpRequest.HttpMethod.POST, task.getUrl(), params);
            try {
                result = rs.readString();
            } finally {
                rs.close();
            }
            if (TextUtils.isEmpty(result)) {
                apiResult.code = -3;
                apiResult.msg = "未知错误";
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    apiResult.code = JsonUtil.getStatusCode(jsonObject);
                    apiResult.msg = JsonUtil.getServerMsg(jsonObject);
                    if (apiResult.code == HttpConsts.CODE_SUCCESS) {
                        apiResult.data = JsonUtil.getJsonData(jsonObject);
                    } else {
                        // On an invalid token it refreshes synchronously, adds the user id and
                        // re-sends the same task. The retried call's result is what gets returned.
                        if (HttpConsts.isTokenInvalid(apiResult.code, apiResult.msg)) {
                            if (GameRequestApi.tokenRefreshSync()) {
                                task.addUserId();
                                // Clears any "sn" left by buildSignedBody, so it is neither sent
                                // as a parameter nor folded into the new authkey.
                                task.removeSignature();
                                return postSyncJson(task);
                            } else {
                                // -5 marks a failed refresh while keeping the server's message.
                                apiResult.code = -5;
                            }
                        } else {
                            // 对于服务端返回错误码的情况,服务端已经提供了错误提示文案.
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.errorLog(TAG, "postSyncJson: JSONException_" + e.getMessage() + ", result_" + result);
                    apiResult.code = -4;
                    apiResult.msg = "未知错误";
                }
            }
        } catch (IOException ioE) {
            apiResult.code = -1;
            apiResult.msg = "未知错误";
            LogUtil.errorLog(TAG, "postSync IOException_" + ioE.getMessage());
        } catch (HttpException e) {
            apiResult.code = -2;
            apiResult.msg = errorMessage(e, null);
            LogUtil.errorLog(TAG, "postSync HttpException_" + e.getMessage());
        }
        LogUtil.debugLog(TAG, "postSync: result_" + result + ", msg:" + apiResult.msg);
        return apiResult;
    }

    /**
     * Unlike buildSignedBody, this leaves the map unchanged and returns only the hash for the
     * header.
     */
    private static String buildAuthKey(Map<String, String> params) {
        String paramsJoined = joinParams(params);
        LogUtil.debugLog(TAG, "post: params_" + paramsJoined);
        return md5Sign(paramsJoined);
    }

}
