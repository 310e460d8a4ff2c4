/*
 * External storage is usable only when its state is mounted.
 */
package com.sellarel.framework.util;

import android.os.Environment;

public class StorageUtil {

	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
