package com.mellevia.sdk.moduel.login;

import com.mellevia.sdk.base.SimpleAsyncTask;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.LogUtil;

public class LoginTask extends SimpleAsyncTask<String> {
    private IRequestListener<String> callback;
    private static final String TAG = "b";

    public LoginTask(IRequestListener<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground() {
        LogUtil.debugLog(TAG, "doInBackground");
        String result = LoginRequestApi2.fetchAutoToken();
        return result;
    }

    @Override
    public void onPostExecute(String s) {
        if (callback != null) callback.success(s);
    }
}
