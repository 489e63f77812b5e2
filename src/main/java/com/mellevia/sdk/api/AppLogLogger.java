package com.mellevia.sdk.api;

import com.bytedance.applog.ILogger;
import com.mellevia.sdk.utils.Logger;

/**
 * Forwards AppLog messages to Logger; the throwable is dropped.
 */
class AppLogLogger implements ILogger {
	public AppLogLogger() {
	}

	@Override
	public void log(String message, Throwable throwable) {
		Logger.log(message);
	}
}
