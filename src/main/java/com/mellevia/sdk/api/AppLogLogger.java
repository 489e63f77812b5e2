package com.mellevia.sdk.api;

import com.bytedance.applog.ILogger;
import com.mellevia.sdk.utils.LogUtil;

/**
 * Forwards AppLog messages to LogUtil; the throwable is dropped.
 */
class AppLogLogger implements ILogger {
	public AppLogLogger() {
	}

	@Override
	public void log(String message, Throwable throwable) {
		LogUtil.debugLog(message);
	}
}
