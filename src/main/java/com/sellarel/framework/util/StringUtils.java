/*
 * Blank check and GBK byte-length helpers for length limits counted in bytes.
 */
package com.sellarel.framework.util;

import java.nio.charset.Charset;

public class StringUtils {

	private static final Charset GBK = Charset.forName("GBK");

	public static boolean isBlank(String s) {
		// trim removes spaces and control characters, so a string of them is blank.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * 按 GBK 计的字节数（汉字 2 字节）。
	 */
	public static int getContentBytesLength(String s) {
		return s == null ? 0 : s.getBytes(GBK).length;
	}

	/**
	 * 截取不超过 maxBytes 字节（GBK）的前缀，不截断汉字。
	 */
	public static String subStr(String s, int maxBytes) {
		// Grows the prefix one character at a time while its GBK size fits; e.g. "a中b" with
		// maxBytes 2 gives "a", since "a中" takes 3 bytes.
		int end = 0;
		while (end < s.length() && getContentBytesLength(s.substring(0, end + 1)) <= maxBytes)
			end++;
		// A maxBytes below the first character's size gives an empty string.
		return s.substring(0, end);
	}
}
