/*
 * Unit conversions from the display density, and the screen width.
 */
package com.sellarel.framework.util;

import android.content.Context;

public class ScreenUtils {

	public static float dpToPx(Context context, float dp) {
		// E.g. at density 3, 10 dp gives 30 px; pxToDp reverses it.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float pxToDp(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	public static float px2sp(Context context, float px) {
		// scaledDensity includes the user's font scale, so the result changes with that setting.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * 屏幕宽度（像素）。
	 */
	public static int screenSize(Context context) {
		// Width in the current orientation, so it changes on rotation.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
