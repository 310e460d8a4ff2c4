/*
 * Login check delegated to the current account held by AccountProxy.
 */
package com.sellarel.framework.util;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;

public class AccountUtils {

	/**
	 * True when AccountProxy reports a current account; context does not affect the result.
	 */
	public static boolean isLoggedIn(Context context) {
		return AccountProxy.getInstance().getCurrentAccount() != null;
	}
}
