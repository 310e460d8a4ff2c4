/*
 * Both show overloads pass straight to ToastUtils, so callers of either class get the same short
 * toast.
 */
package com.sellarel.framework.util;

import android.content.Context;

public class ToastUtil {

	public static void show(Context context, CharSequence text) {
		ToastUtils.show(context, text);
	}

	public static void show(Context context, int resId) {
		ToastUtils.show(context, resId);
	}
}
