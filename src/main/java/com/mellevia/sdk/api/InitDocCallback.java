/*
 * Listener for the agreement-document request. On success it stores the private, user and collect
 * texts in SdkSession2 and then shows AgreenmentDialog, whose Runnable calls FjdSdk.init again
 * with the four captured arguments. A failed request skips the storing and shows the same dialog,
 * so the user can still agree and init continues.
 */
package com.mellevia.sdk.api;

import android.app.Activity;

import com.mellevia.sdk.http.IRequestListener;
import com.mellevia.sdk.local.SdkSession2;
import com.mellevia.sdk.moduel.init.AgreenmentDialog;

import org.json.JSONObject;

class InitDocCallback implements IRequestListener<JSONObject> {

	public final Activity activity;

	public final boolean needPop;

	public final int orientation;

	public final Runnable action;

	public InitDocCallback(Activity activity, boolean needPop, int orientation, Runnable action) {
		this.activity = activity;
		this.needPop = needPop;
		this.orientation = orientation;
		this.action = action;
	}

	@Override
	public void failed(int code, String error) {
		(new AgreenmentDialog(activity, new Runnable() {

			@Override
			public void run() {
				FjdSdk.init(activity, needPop, orientation, action);
			}
		})).showDialog();
	}

	@Override
	public void success(JSONObject obj) {
		// A missing key leaves that text unchanged. A null obj or a bad value is caught and
		// printed, and the dialog below is still shown.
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
		(new AgreenmentDialog(activity, new Runnable() {

			@Override
			public void run() {
				FjdSdk.init(activity, needPop, orientation, action);
			}
		})).showDialog();
	}
}
