/*
 * Sends signed POST requests whose body is the Params data as JSON, either asynchronously through
 * xUtils callbacks or synchronously with a result object. It also builds base64 data strings for
 * WebView loads. To sign, it sorts the data entries into key=value text, appends the AppKey from
 * SdkSession and takes an MD5 of that. The digest goes in the authkey header, or for web data into
 * an sn entry. The synchronous path also maps status and failures to codes, and on an invalid
 * token it resubmits after a successful refresh.
 */
package com.mellevia.sdk.http;

import android.text.TextUtils;
import android.webkit.WebView;

import com.mellevia.sdk.local.SdkSession;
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

/**
 * Http请求客户端
 */
public class HttpClient {
    private static final String TAG = HttpClient.class.getSimpleName();


    /**
     * The four async posts differ only in their callback class; each builds a new HttpUtils with
     * the Params timeout and returns before the reply arrives.
     */
    public static void postGetJson(final Params params, final IRequestListener<JSONObject> listener) {
        HttpUtils httpExe = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        httpExe.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new JsonHttpCallBack(params, listener));
    }

    public static void postGetJsonArray(final Params params, final IRequestListener<JSONArray> listener) {
        HttpUtils httpExe = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        httpExe.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new JsonArrayHttpCallBack(params, listener));
    }

    public static void postGetMap(final Params params, final IRequestListener<Map<String, String>> listener) {
        HttpUtils httpExe = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        httpExe.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new MapHttpCallBack(params, listener));
    }

    public static void postGetString(final Params params, final IRequestListener<String> listener) {
        HttpUtils httpExe = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        httpExe.send(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams, new BaseHttpCallBack(params, listener));
    }

    /**
     * 同步执行Http请求, Token失效时同步刷新Token后重新提交
     */
    public static RequestSyncResult<JSONObject> postSyncJson(final Params params) {

        LogUtil.debugLog(TAG, "postSyncJson: url_" + params.getUrl());

        // sendSync blocks the calling thread until the reply or an error arrives, so this method
        // belongs on a worker thread.
        HttpUtils httpExe = new HttpUtils(params.getTimeOut());
        RequestParams requestParams = getRequestParams(params.getData());
        // Codes are -1 for IOException, -2 for HttpException, -3 for an empty body, -4 for
        // unparsable JSON and -5 for a failed token refresh. Any other code comes from the server,
        // and data is filled only for HttpConsts.CODE_SUCCESS.
        RequestSyncResult<JSONObject> result = new RequestSyncResult<>();
        String jsonMsg = null;
        try {
            ResponseStream rs = httpExe.sendSync(HttpRequest.HttpMethod.POST, params.getUrl(), requestParams);
            // Closing in finally releases the stream even when readString throws.
            try {
                jsonMsg = rs.readString();
            } finally {
                rs.close();
            }

            if (TextUtils.isEmpty(jsonMsg)) {
                result.code = -3;
                result.msg = "未知错误";
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(jsonMsg);
                    result.code = JsonUtil.getStatusCode(jsonObject);
                    result.msg = JsonUtil.getServerMsg(jsonObject);
                    if (result.code == HttpConsts.CODE_SUCCESS) {
                        result.data = JsonUtil.getJsonData(jsonObject);
                    } else if (HttpConsts.isTokenInvalid(result.code, result.msg)) {
                        //Token失效处理
                        boolean tokenRefresh = GameRequestApi.tokenRefreshSync();

                        // tokenRefreshSync runs on this same thread. On success the request is
                        // resubmitted recursively with the new user id, and that call's result
                        // replaces this one; on failure code -5 is returned with the server's
                        // message left in msg.
                        if (tokenRefresh) {
                            /*当本条消息的 Token 失效后，1 刷新 tokenID，2 重新生成 sn，3 重新提交本条消息*/
                            params.setUserId();
                            params.clearSn();
                            return postSyncJson(params);
                        } else {
                            //Token 刷新，没有拿到tokenID
                            result.code = -5;
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.errorLog(TAG, "postSyncJson: JSONException_" + e.getMessage() + ", result_" + jsonMsg);
                    result.code = -4;
                    result.msg = "未知错误";
                }
            }
        } catch (IOException e) {
            result.code = -1;
            result.msg = "未知错误";
            LogUtil.errorLog(TAG, "postSync IOException_" + e.getMessage());
        } catch (HttpException e) {
            result.code = -2;
            // Only -2 takes its text from getExceptionMsg; -1, -3 and -4 keep the generic message.
            result.msg = getExceptionMsg(e, null);
            LogUtil.errorLog(TAG, "postSync HttpException_" + e.getMessage());
        }

        LogUtil.debugLog(TAG, "postSync: result_" + jsonMsg + ", msg:" + result.msg);

        return result;
    }


    public static void postWebUrl(WebView webView, Params params) {
        // Posts the raw bytes of the text data=<payload>, where the payload is the signed base64
        // string from getBodyParameter.
        String strParams = "data=" + getBodyParameter(params.getData());
        webView.postUrl(params.getUrl(), strParams.getBytes());
    }

    public static void getWebUrl(WebView webView, Params params) {
        // The same payload is appended to the URL as a data query parameter.
        String strParams = "?data=" + getBodyParameter(params.getData());
        webView.loadUrl(params.getUrl() + strParams);
    }

    public static String getWebData(Params params) {
        return getBodyParameter(params.getData());
    }

    private static RequestParams getRequestParams(Map<String, String> data) {
        RequestParams params = new RequestParams();
        // The authkey signs only the data entries; reqtime, in whole seconds since the epoch, is
        // not part of the signature.
        params.addHeader("authkey", getHeadKeyParameter(data));
        params.addHeader("reqtime", System.currentTimeMillis() / 1000 + "");

        // The body is the data map as a JSON object encoded in UTF-8, so the signature travels
        // only in the header.
        params.setContentType("application/json");
        try {
            LogUtil.debugLog("getRequestParams" + new JSONObject(data).toString());
            params.setBodyEntity(new StringEntity(new JSONObject(data).toString(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    private static String getBodyParameter(Map<String, String> map) {
        String strData = convertMapToString(map);//获取排序后的字符串
        LogUtil.debugLog(TAG, "post: params_" + strData);
        String signAppKey = signAppKey(strData);
        // Puts the digest into the caller's own map, so the map keeps an sn entry after this call.
        // An sn already present would be included in the next signed string like any other entry.
        map.put("sn", signAppKey);
        JSONObject json = new JSONObject(map);
        String jsonStr = json.toString();
        return CryptoUtil.base64EncodeString(jsonStr);
    }

    private static String getHeadKeyParameter(Map<String, String> map) {
        String strData = convertMapToString(map);//获取排序后的字符串
        LogUtil.debugLog(TAG, "post: params_" + strData);
        return signAppKey(strData);
    }

    /**
     * 使用AppKey签名,获得sn
     */
    private static String signAppKey(String data) {
        // The AppKey is appended with no separator, e.g. md5("a=1&b=2" + appKey).
        String appKey = SdkSession.getInstance().getAppKey();//获取AppKey
        return CryptoUtil.md5(data + appKey);
    }


    /**
     * 按key排序后拼接为 key=value&key=value 形式的字符串, 空值忽略
     */
    private static String convertMapToString(Map<String, String> map) {
        if (map == null || map.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Object[] keyArr = map.keySet().toArray();//获取没有排序的key
        // Keys sort in natural String order, so uppercase letters come before lowercase ones.
        Arrays.sort(keyArr);//key排序
        for (int i = 0; i < keyArr.length; i++) {
            Object key = keyArr[i];//获取排序后的key
            //获取排序后的key对应的字符串
            String value = map.get(key);
            // Entries with null or empty values are skipped, key included: {b=2, a=1, c=} gives
            // a=1&b=2.
            if (!TextUtils.isEmpty(value)) {
                // The sb.length() check keeps a leading & out when the first keys were skipped:
                // {a=, b=2} gives b=2.
                if (i != 0 && sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(key);
                sb.append("=");
                sb.append(value);
            }
        }
        return sb.toString();
    }


    /**
     * 根据异常类型, 生成异常信息
     */
    public static String getExceptionMsg(HttpException exception, String errorMsg) {
        // Returned unchanged when there is no exception and errorMsg is null or empty.
        String msg = "未知错误";
        if (exception != null) {
            LogUtil.errorLog(TAG, "Request Exception:" + exception.getMessage());

            // Only the cause type is inspected. Unknown host, connect timeout and socket timeout
            // get network messages with codes 101 to 103, any other cause gets 105, and no cause
            // gets 106.
            Throwable throwable = exception.getCause();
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
            } else {
                msg = "未知的网络错误, 请重试(106)";
            }

        } else {
            // errorMsg only chooses between 107, when its lowercase form mentions java, exception
            // or .net, and 108; it is logged but never returned.
            if (!TextUtils.isEmpty(errorMsg)) {
                LogUtil.errorLog(TAG, "Request Exception errorMsg: " + errorMsg);
                String lowerMsg = errorMsg.toLowerCase(Locale.ENGLISH);

                if (lowerMsg.contains("java")
                        || lowerMsg.contains("exception")
                        || lowerMsg.contains(".net")
                        || lowerMsg.contains("java")) {
                    msg = "未知错误, 请重试(107)";
                } else {
                    msg = "未知错误, 请重试(108)";
                }
            }
        }
        return msg;
    }
}
