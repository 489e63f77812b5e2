/*
 * Listener that stores the private, user and collect document texts from a JSON reply in
 * SdkSession2, each one only when its key is present; a failed request is ignored. A null reply or
 * a bad value is caught and printed, and any texts stored before it stay in place.
 */
package com.mellevia.sdk.api;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;

import org.json.JSONObject;

class SaveDocCallback implements IRequestListener<JSONObject> {
	public SaveDocCallback() {
	}

	@Override
	public void failed(int code, String error) {
	}

	@Override
	public void success(JSONObject obj) {
		try {
			if (obj.has("private"))
				SdkSession2.getInstance().setContactPrivateDoc(obj.getString("private"));
			if (obj.has("user"))
				SdkSession2.getInstance().setContactUserDoc(obj.getString("user"));
			if (obj.has("collect"))
				SdkSession2.getInstance().setContactCollectDoc(obj.getString("collect"));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
