/*
 * Opens the device shop page in the shared web view container: callMe stores the URL and title
 * under "webview_url" and "webview_title" before it starts the activity, so they are in place when
 * the container reads them.
 */
package com.sellarel.cloud.measure.buy;

import android.content.Context;
import android.content.Intent;

import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.mcloud.kidney.R;

/**
 * 购买设备：在网页容器中打开商城的网页。
 */
public class BuyEntranceActivity extends ActivityWebViewContainer {

	public static void callMe(Context context, String url) {
		TemporaryData.save("webview_url", url);
		TemporaryData.save("webview_title", context.getString(R.string.buy_entrance));
		context.startActivity(new Intent(context, BuyEntranceActivity.class));
	}
}
