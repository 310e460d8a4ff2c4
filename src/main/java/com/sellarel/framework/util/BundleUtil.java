/*
 * Null-tolerant Bundle checks; a null bundle contains no key.
 */
package com.sellarel.framework.util;

import android.os.Bundle;

public class BundleUtil {

	public static boolean isNull(Bundle bundle) {
		return bundle == null;
	}

	public static boolean containsKey(Bundle bundle, String key) {
		return bundle != null && bundle.containsKey(key);
	}
}
