/*
 * Returns the text after the last dot, so a/b.png gives png. A null path, no dot, or a dot only in
 * a folder name, as in dir.v2/file, gives jpg.
 */
package com.sellarel.mcloud.util;

/**
 * 上传文件的辅助方法。
 */
public class UploadUtil {

	/**
	 * 文件的扩展名（不含点），没有时为 jpg。
	 */
	public static String getFileSuffix(String path) {
		int dot = path == null ? -1 : path.lastIndexOf('.');
		return dot < 0 || dot < path.lastIndexOf('/') ? "jpg" : path.substring(dot + 1);
	}
}
