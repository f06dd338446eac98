/*
 * Stand-in for the mobile SDK's logger, which no reachable registry serves. It writes through
 * android.util.Log while logToAndroid is on: errors from level 1, information from level 3.
 */
package com.sap.mobile.lib.supportability;

import android.util.Log;

public class Logger implements ILogger {

	private static final int ERROR = 1;
	private static final int INFO = 3;

	private boolean logToAndroid;
	private int logLevel = ERROR;

	public void logToAndroid(boolean logToAndroid) {
		this.logToAndroid = logToAndroid;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public void e(String tag, String message) {
		if (logToAndroid && logLevel >= ERROR) {
			Log.e(tag, String.valueOf(message));
		}
	}

	@Override
	public void e(String tag, String message, Throwable throwable, String location) {
		if (logToAndroid && logLevel >= ERROR) {
			Log.e(tag, location + ": " + message, throwable);
		}
	}

	@Override
	public void i(String tag, String message) {
		if (logToAndroid && logLevel >= INFO) {
			Log.i(tag, String.valueOf(message));
		}
	}
}
