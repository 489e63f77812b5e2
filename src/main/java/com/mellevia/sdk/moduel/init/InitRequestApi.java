/*
 * Holds the SDK start-up requests. initSdk and getKefuInfo post synchronously and copy selected
 * JSON fields into DataStorage or SdkSession; InitMgr calls both from its doInBackground step.
 * getDocInfo instead hands its response to the caller's listener.
 */
package com.mellevia.sdk.moduel.init;

import android.content.Context;

import com.mellevia.sdk.http.HttpClient;
import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.http.Params;
import com.mellevia.sdk.http.RequestSyncResult;
import com.mellevia.sdk.local.DataStorage;
import com.mellevia.sdk.local.SdkSession;

import org.json.JSONObject;

public class InitRequestApi {

	public static boolean initSdk(boolean hasAccount) {
		Context context = SdkSession.getInstance().getAppContext();
		Params params = new Params();
		params.setTimeOut(6000);
		params.setPassportUrl("active/device");
		RequestSyncResult<JSONObject> requestSync = HttpClient
				.postSyncJson(params);
		// Only a failed request returns false. A success without server_device_no still returns
		// true and leaves the stored device number unchanged.
		if (requestSync.isSuccess()) {

			JSONObject data = requestSync.data;
			if (data != null && data.has("server_device_no")) {
				try {
					String server_device_no = data
							.getString("server_device_no");
					DataStorage.saveServerDeviceNo(context,
							server_device_no);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			return false;
		}

		return true;
	}

	public static boolean active(String deviceNo) {
		return true;
	}

	public static void getDocInfo(IRequestListener<JSONObject> listener) {
		Params params = new Params(true);
		params.setTimeOut(6000);
		params.setPassportUrl("doc");
		params.setKV("app_id", SdkSession.getInstance().getAppId());
		// The channel is read from DataStorage, where readPlanID saves it during InitMgr start-up.
		params.setKV("ch_id", DataStorage.getChannel(SdkSession.getInstance().getAppContext()));
		params.setKV("jrttch", DataStorage.getChannelToutiao(SdkSession.getInstance().getAppContext()));
		params.setKV("v", SdkSession.getInstance().getSdkVersion());

		HttpClient.postGetJson(params, listener);
	}

	public static void getKefuInfo() {
		Params params = new Params();
		params.setTimeOut(6000);
		params.setPassportUrl("kefu");

		RequestSyncResult<JSONObject> requestSync = HttpClient
				.postSyncJson(params);
		if (requestSync.isSuccess()) {

			JSONObject data = requestSync.data;
			// A null data makes has() throw inside the try, so it ends in the catch just like a
			// JSON error; qq and gzh are each set only when present.
			try {
				if (data.has("qq")) {
					String qq = data.getString("qq");
					SdkSession.getInstance().setQq(qq);
				}
				if (data.has("gzh")) {
					String gzh = data.getString("gzh");
					SdkSession.getInstance().setGzh(gzh);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
