/*
 * Registers the app ID with the IWXAPI SDK each time this receiver gets a broadcast, building a
 * fresh API object on every call.
 */
package com.sellarel.cloud.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onReceive(Context context, Intent intent) {

		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);

		msgApi.registerApp(WX_APP_ID);
	}
}
