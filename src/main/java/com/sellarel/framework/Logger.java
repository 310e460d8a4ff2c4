/*
 * Forwards debug messages to Log.d, so they appear only while Log.isDevMode is on.
 */
package com.sellarel.framework;

/**
 * 调试日志。
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
