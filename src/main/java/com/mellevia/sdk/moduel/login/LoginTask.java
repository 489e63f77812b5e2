package com.mellevia.sdk.moduel.login;

import com.mellevia.sdk.base.SimpleAsyncTask;
import com.mellevia.sdk.http.ResultCallback;
import com.mellevia.sdk.utils.Logger;

public class LoginTask extends SimpleAsyncTask<String> {
    private ResultCallback<String> callback;
    private static final String TAG = "b";

    public LoginTask(ResultCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground() {
        Logger.debug(TAG, "doInBackground");
        String result = LoginRequestApi2.fetchAutoToken();
        return result;
    }

    @Override
    public void onPostExecute(String s) {
        if (callback != null) callback.success(s);
    }
}
