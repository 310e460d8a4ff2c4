/*
 * Drawable id by name through RefResourceUtil; 0 when not found.
 */
package com.sellarel.framework.util;

import android.content.Context;

public class ResourceUtil {

	public static int getDrawableId(Context context, String name) {
		return RefResourceUtil.getDrawableId(context, name);
	}
}
