/*
 * Shared base for the JavaScript bridge objects: it holds the host activity and WebView, gives
 * page scripts storage get and set, and gives subclasses helpers to parse page JSON, show toasts
 * and close the page. Only the methods marked JavascriptInterface can be called from script; the
 * protected helpers exist for subclasses.
 */
package com.mellevia.sdk.moduel.h5;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mellevia.sdk.utils.LogUtil;
import com.mellevia.sdk.utils.SdkUtils;
import com.mellevia.sdk.widget.CWToast;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Base of the objects a page reaches through addJavascriptInterface: the page's key/value storage
 * (H5Storage, shared by every page of the process) and the helpers the bridges use to answer it.
 */
public class BaseH5 {

    protected Activity activity;

    protected WebView webView;

    public BaseH5(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * @param json {"key":"value",...}; every pair is stored, a value that is not a string as its
     *             JSON text.
     */
    @JavascriptInterface
    public void setStorage(String json) {
        JSONObject obj = parseJson(json);
        // Malformed input is logged by parseJson and otherwise ignored, so nothing is stored.
        if (null == obj) return;

        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString stores a non-string value as its JSON text, so {"n":5} stores "5".
            H5Storage.putItem(key, obj.optString(key));
        }
    }

    @JavascriptInterface
    public String getStorage(String key) {
        return H5Storage.getItem(key);
    }

    protected JSONObject parseJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            LogUtil.errorLog("BaseH5", "bad json from page: " + json);
            return null;
        }
    }

    protected String getString(JSONObject obj, String key) {
        // A missing key gives an empty string rather than null, so callers can test the result
        // with TextUtils.isEmpty.
        return obj.optString(key);
    }

    /**
     * Toast on the page's activity; bridge calls arrive on the WebView's own thread, so it is
     * posted to the UI thread.
     */
    protected void showMessage(final String msg) {
        // When SdkUtils.isValid rejects the activity, no toast is shown and onContextInvalid
        // handles the case instead.
        if (!SdkUtils.isValid(activity)) {
            onContextInvalid();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CWToast.show(activity, msg);
            }
        });
    }

    protected String toErrorMessage(String msg) {
        // Gives the page a fallback failure text when no message came with the error.
        return TextUtils.isEmpty(msg) ? "操作失败，请稍后重试" : msg;
    }

    protected void finish() {
        // Nothing happens when the activity is no longer valid.
        if (SdkUtils.isValid(activity)) {
            activity.finish();
        }
    }

    protected void onContextInvalid() {
        // Only logs here; subclasses can override it to react when the activity is gone.
        LogUtil.errorLog("BaseH5", "page's activity is gone");
    }
}
