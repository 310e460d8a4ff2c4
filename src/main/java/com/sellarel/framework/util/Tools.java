/*
 * Says whether external storage can be used, as StorageUtil reports.
 */
package com.sellarel.framework.util;

public class Tools {

	public static boolean hasSdcard() {
		return StorageUtil.isExternalStorageAvailable();
	}
}
