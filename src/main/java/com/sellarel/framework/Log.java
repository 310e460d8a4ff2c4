/*
 * Thin wrapper over android.util.Log. d, i, v and w print only while the static isDevMode flag is
 * on; the flag starts from Config.isDeveloperMode and can be reassigned. e always prints. saveLog
 * appends timestamped text to a file on external storage.
 */
package com.sellarel.framework;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志：{@link #isDevMode} 打开时输出到 android.util.Log；崩溃日志可存到外部存储。
 */
public class Log {

	public static final String CORE_FRAMEWORK = "CoreFramework";

	/**
	 * Public and not final, so assigning it switches d, i, v and w on or off for every later call.
	 */
	public static boolean isDevMode = Config.isDeveloperMode;

	public static void d(String tag, String msg) {
		if (isDevMode)
			android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		if (isDevMode)
			android.util.Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (isDevMode)
			android.util.Log.v(tag, msg);
	}

	public static void w(String tag, String msg) {
		if (isDevMode)
			android.util.Log.w(tag, msg);
	}

	/**
	 * Errors ignore isDevMode and are always logged.
	 */
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	/**
	 * 追加到 外部存储/sellarel/log/error.log。
	 */
	public static void saveLog(String content) {
		File file = new File(Environment.getExternalStorageDirectory(), "sellarel/log/error.log");
		// Creates sellarel/log if it is missing. The result of mkdirs is ignored; if the folder
		// cannot be made, the writer below fails with an IOException.
		file.getParentFile().mkdirs();
		try (FileWriter writer = new FileWriter(file, true)) {
			// Each entry is a line holding the epoch time in milliseconds, followed by the content
			// and a newline.
			writer.write(System.currentTimeMillis() + "\n" + content + "\n");
		} catch (IOException e) {
			// Write failures are only logged and are never thrown to the caller.
			android.util.Log.e(CORE_FRAMEWORK, "saveLog: " + e);
		}
	}
}
