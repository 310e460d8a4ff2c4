/*
 * Asks the server to open an order on a background thread and passes the server's code and message
 * straight to the callback. Unlike the Alipay and WeChat variants, no payment SDK is involved, and
 * auth-failure codes post an EventLogout instead.
 */
package com.sellarel.mcloud.data.bean;

import android.app.Activity;

import com.sellarel.framework.Log;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.EventLogout;
import com.sellarel.mcloud.network.NetworkClient;

import de.greenrobot.event.EventBus;

/**
 * 云支付：通知服务器开通订单
 * 
 */
public class CloudPayBehavior implements PayBehavior {


	@Override
	public void pay(final Activity activity, final Order order, final ITaskCallback callback) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "cloud pay:start");
				// 在服务器生成订单
				NetworkClientResult result = (NetworkClientResult) NetworkClient.getInstance().openOrder(order);
				// A null reply gives code 11617 with a null message.
				if (result == null) {
					if (callback != null) {
						callback.onComplete(11617, null);
					}
				} else {
					Log.d(TAG, result.getErrorCode() + result.getErrorMessage());
					int code = result.getErrorCode();
					// These codes never reach the callback.
					if (code == 40504 || code == 40002 || code == 40001) {
						// 当前授权码已经过期或者失效，需要用户重新登录。
						EventBus.getDefault().post(new EventLogout().setContext(activity).setResult(result));
					} else {
						// Every other code, including 0, is forwarded unchanged; with a null
						// callback the result is only logged.
						if (callback != null) {
							callback.onComplete(result.getErrorCode(), result.getErrorMessage());
						}
						Log.d(TAG, "cloud pay:finish");
					}
				}
			}
		});

		thread.start();

	}

	@Override
	public void pay(Activity activity, Order order) {
		pay(activity, order, null);
	}

}
