/*
 * Resolves an (area, code) pair to a string resource id. Each area's ICode table is built lazily
 * by createIfNotExist and cached in codes, and getStatusCodeMessage falls back to
 * R.string.STATUS_CODE_UNDEFINED.
 */
package com.sellarel.framework.data.errorcode;

import android.util.SparseArray;

import com.sellarel.mcloud_framework.R;

/**
 * 按错误类别查找错误码的提示信息；类别的映射表在第一次查找时由 {@link #createIfNotExist(int)} 建立。
 */
public class StatusCodeProxy {

	/**
	 * Keyed by area; an entry is only added by createIfNotExist.
	 */
	private final SparseArray<ICode<Integer>> codes = new SparseArray<>();

	public SparseArray<ICode<Integer>> getCodes() {
		return codes;
	}

	/**
	 * 建立类别 tag 的映射表并放入 {@link #getCodes()}；未知类别返回 false。
	 */
	protected boolean createIfNotExist(int tag) {
		// The base version adds nothing, so without an override every lookup ends at
		// STATUS_CODE_UNDEFINED.
		return false;
	}

	/**
	 * @return 提示信息的字符串资源 id；未定义时为“错误类别：%d，错误码：%d，尚未定义”
	 */
	public Integer getStatusCodeMessage(int area, int code) {
		// The return value of createIfNotExist is ignored; the map is read again to see whether a
		// table now exists.
		if (codes.get(area) == null)
			createIfNotExist(area);
		ICode<Integer> collect = codes.get(area);
		Integer message = collect == null ? null : collect.getMessage(code);
		// Both a missing area and a missing code yield the undefined-message resource id, never
		// null.
		return message != null ? message : R.string.STATUS_CODE_UNDEFINED;
	}
}
