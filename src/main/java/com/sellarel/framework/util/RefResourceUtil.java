/*
 * Looks up resource ids by name and type in the app's own package.
 */
package com.sellarel.framework.util;

import android.content.Context;

/**
 * 按名称查找应用的资源 id；找不到时为 0。
 */
public class RefResourceUtil {

	public static int getId(Context context, String name) {
		return get(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return get(context, name, "drawable");
	}

	public static int getStringId(Context context, String name) {
		return get(context, name, "string");
	}

	public static int getLayoutId(Context context, String name) {
		return get(context, name, "layout");
	}

	static int get(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource of that name and type exists.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
