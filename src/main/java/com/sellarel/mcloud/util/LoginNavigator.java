package com.sellarel.mcloud.util;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.mcloud.errorcode.CloudStatusCodeProxy;

/**
 * Where an error code leads: a token the server calls invalid, or a kick-off, logs out to the
 * login screen; any other code shows its text.
 */
public class LoginNavigator {

	public static void handleError(Context context, int errorCode) {
		switch (errorCode) {
			case 40001:
				AccountProxy.getPermission().setTokenInvalid(true);
				AccountProxy.getInstance().doLogout(context, true);
				break;
			case 40002:
			case 40504:
				AccountProxy.getPermission().setKickOffed(true);
				AccountProxy.getInstance().doLogout(context, true);
				break;
			default:
				ErrorDialogUtil.showErrorToast(context, CloudStatusCodeProxy.TYPE_HOME, errorCode, true);
				break;
		}
	}
}
