/*
 * JavaScript bridge for a password-reset page. Besides the inherited storage calls, it lets page
 * script submit a security answer with a new password. verifyQuestion checks the activity, parses
 * the JSON argument and calls H5RequestApi.verifyQuestion. On success it shows a toast and closes
 * the page; on failure it shows the server message through showMessage.
 */
package com.mellevia.sdk.moduel.h5;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.SdkUtils;
import com.mellevia.sdk.widget.CWToast;

import org.json.JSONObject;

public class PasswordResetH5 extends BaseH5 {
    public PasswordResetH5(Activity activity, WebView webView) {
        super(activity, webView);
    }

    @JavascriptInterface
    @Override
    public String getStorage(String key) {
        return super.getStorage(key);
    }

    @JavascriptInterface
    @Override
    public void setStorage(String json) {
       super.setStorage(json);
    }

    /**
     * 验证密保问题
     * @param jsonStr {"username":"","question_answer":"","passwd":""}
     */
    @JavascriptInterface
    public void verifyQuestion(String jsonStr){
        // Checked before parsing, so no request is sent for an activity that is no longer valid.
        if (!SdkUtils.isValid(activity)) {
            onContextInvalid();
            return;
        }

        JSONObject obj = parseJson(jsonStr);
        // Input that cannot be parsed ends the call here without sending a request.
        if (null == obj) return;

        H5RequestApi.verifyQuestion(getString(obj, "username"), getString(obj, "question_answer"), getString(obj, "passwd"), new IRequestListener<String>() {
            @Override
            public void success(String data){
                // The toast is shown before finish, while the activity is still open.
                CWToast.show(activity, "密码重置成功");
                finish();
            }

            @Override
            public void failed(int code, String msg) {
                showMessage(toErrorMessage(msg));
            }
        });
    }
}
