/*
 * Holds a single static helper that gates features by the running Android version.
 */
package com.sellarel.cloud.base.util;

import android.os.Build;

public class Utils {

	/**
	 * 系统版本是否为Honeycomb（API 11）及以上
	 */
	public static boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
