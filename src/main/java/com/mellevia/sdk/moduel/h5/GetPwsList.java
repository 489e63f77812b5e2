/*
 * Re-declares BaseH5's storage getter and setter with the JavascriptInterface annotation so page
 * script can call them; each override simply delegates to the superclass.
 */
package com.mellevia.sdk.moduel.h5;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class GetPwsList extends BaseH5 {
    public GetPwsList(Activity activity, WebView webView) {
        super(activity, webView);
    }

    @Override
    @JavascriptInterface
    public void setStorage(String json) {
        super.setStorage(json);
    }

    @Override
    @JavascriptInterface
    public String getStorage(String key) {
        return super.getStorage(key);
    }
}
