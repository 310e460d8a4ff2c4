/*
 * Joins the parts with underscores and adds the current milliseconds, so identical arguments
 * within one millisecond give identical names.
 */
package com.sellarel.mcloud.util;

/**
 * 上传文件名：账号 id、用途、名称、时刻与扩展名。
 */
public class FileNameUtil {

	public static String getFileName(int accountId, String area, String name, String suffix) {
		return accountId + "_" + area + "_" + name + "_" + System.currentTimeMillis() + "." + suffix;
	}
}
