package com.sellarel.mcloud.util;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.mcloud.errorcode.CloudStatusCodeProxy;

/**
 * Where an error code leads: a kick-off (40504) logs out to the login screen; an invalid token
 * (40001) or a login elsewhere (40002) is left to the SessionEvent that ResultDispatchSubscriber
 * posts next, which logs out once; any other code shows its text.
 */
public class LoginNavigator {

	public static void handleError(Context context, int errorCode) {
		switch (errorCode) {
			case 40001:
			case 40002:
				break;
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
