/*
 * Listener for the real-name certification step before a payment. A success runs FjdSdk.onlinePay
 * with the activity, amount info and pay callback captured here. A failure reports "未完成实名认证" to
 * that callback when it is not null.
 */
package com.mellevia.sdk.api;

import android.app.Activity;

import com.mellevia.sdk.moduel.pay.GameMoneyInfo;
import com.mellevia.sdk.moduel.pay.CertificationListener;

class RealNameCallback implements CertificationListener {
	public final Activity activity;

	public final GameMoneyInfo info;

	public final PayCallBack callback;

	public RealNameCallback(Activity activity, GameMoneyInfo info, PayCallBack callback) {
		this.activity = activity;
		this.info = info;
		this.callback = callback;
	}

	@Override
	public void faild() {
		if (callback != null)
			callback.failed("未完成实名认证");
	}

	@Override
	public void success() {
		FjdSdk.onlinePay(activity, info, callback);
	}
}
