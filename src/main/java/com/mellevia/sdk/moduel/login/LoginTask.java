/*
 * Runs LoginRequestApi2.fetchAutoToken off the calling thread through SimpleAsyncTask and passes
 * the result to the callback's success. failed is never called, so a null token also arrives
 * through success.
 */
package com.mellevia.sdk.moduel.login;

import com.mellevia.sdk.base.SimpleAsyncTask;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.LogUtil;

public class LoginTask extends SimpleAsyncTask<String> {
    private IRequestListener<String> callback;
    private static final String TAG = LoginTask.class.getSimpleName();

    public LoginTask(IRequestListener<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground() {
        LogUtil.debugLog(TAG, "doInBackground");
        return LoginRequestApi2.fetchAutoToken();
    }

    @Override
    public void onPostExecute(String autoToken) {
        // The callback is optional; a null callback discards the fetched token.
        if (callback != null) callback.success(autoToken);
    }
}
