/*
 * Keeps one process-wide bright-screen wake lock. Acquire creates and takes it only when none is
 * held, and release drops it and clears the field, so repeated acquires need only one release.
 */
package com.sellarel.cloud.base.util;

import android.content.Context;
import android.os.PowerManager;

import com.sellarel.CloudApplication;

/**
 * 测量期间保持屏幕常亮，需要WAKE_LOCK权限。
 */
public class WakeLockUtil {

	/**
	 * Null means the lock is not held; both methods synchronize on the class, so they cannot
	 * interleave.
	 */
	private static PowerManager.WakeLock wakeLock;

	public static synchronized void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) CloudApplication.getInstance().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, WakeLockUtil.class.getName());
			wakeLock.acquire();
		}
	}

	public static synchronized void releaseWakeLock() {
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
	}
}
