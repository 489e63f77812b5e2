/*
 * Listener for the logout request whose success and failure take the same path: LogoutHelper
 * cleans up the session, an "exit" event carrying the user id goes to AppLog, or an empty "error"
 * event if building it throws, and then the game's exit callback runs when set, so the game exits
 * whatever the server replied.
 */
package com.mellevia.sdk.api;

import com.bytedance.applog.AppLog;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.logout.LogoutHelper;

import org.json.JSONObject;

class ExitLogoutCallback implements IRequestListener<String> {
	public final ExitCallBack exitCallback;

	public ExitLogoutCallback(ExitCallBack exitCallback) {
		this.exitCallback = exitCallback;
	}

	private void reportExit() {
		LogoutHelper.cleanupSession();
		try {
			JSONObject event = new JSONObject();
			event.put("account", SdkSession2.getInstance().getUserId());
			AppLog.onEventV3("exit", event);
		} catch (Exception e) {
			AppLog.onEventV3("error", new JSONObject());
		}
		if (exitCallback != null)
			exitCallback.exit();
	}

	@Override
	public void failed(int code, String error) {
		reportExit();
	}

	@Override
	public void success(String data) {
		reportExit();
	}
}
