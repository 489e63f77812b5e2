package com.mellevia.sdk.moduel.login;

import com.mellevia.sdk.base.AbstractAsyncTask;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.utils.LogUtil;

public class AutoCreateAccountTask extends AbstractAsyncTask<String> {

  private static final String TAG = AutoCreateAccountTask.class.getSimpleName();
  private IRequestListener<String> listener;

  public AutoCreateAccountTask(IRequestListener<String> listener) {
      super();
      this.listener = listener;
  }

  @Override
  public void onPreExecute() {

  }

  @Override
  public String doInBackground() {
      LogUtil.debugLog(TAG, "doInBackground");
      return LoginRequestApi.createAutoName();
  }

  @Override
  public void onPostExecute(String result) {
      // With no listener the generated name is simply dropped.
      if (listener != null) {
          listener.success(result);
      }
  }
}
