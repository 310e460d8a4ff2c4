/*
 * Builds the Uri from the app's package name and the numeric resource id, so a drawable can be
 * passed to APIs that take a Uri.
 */
package com.sellarel.mcloud.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

/**
 * 资源的 Uri。
 */
public class UriUtil {

	/**
	 * android.resource://包名/资源 id。
	 */
	public static Uri createUriFromDrawable(Context context, int resId) {
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
	}
}
