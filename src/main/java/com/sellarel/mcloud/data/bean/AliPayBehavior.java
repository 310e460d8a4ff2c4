/*
 * Runs an Alipay payment for an order on a new background thread. First the server opens the
 * order, then its reply is unpacked back into the same Order, and the order's sign data goes to
 * the SDK's blocking PayTask.pay. The outcome is posted as an EventPayResult on the default
 * EventBus, not through the callback. The callback only hears about a null reply or a server
 * error, and the auth codes post an EventLogout instead.
 */
package com.sellarel.mcloud.data.bean;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.sellarel.framework.Log;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.java.AliPayResult;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.EventLogout;
import com.sellarel.mcloud.event.EventPayResult;
import com.sellarel.mcloud.network.NetworkClient;

import de.greenrobot.event.EventBus;

/**
 * 使用支付宝支付
 * 
 */
public class AliPayBehavior implements PayBehavior {

	@Override
	public void pay(final Activity activity, final Order order, final ITaskCallback callback) {
		// Both the network call and PayTask.pay block, so the whole flow runs here, and pay
		// returns as soon as the thread starts.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Log.d(TAG, "aliPay:start");
				// 在服务器生成订单
				Log.d(TAG, "before request out_trade_no:" + order.getTradeId());
				NetworkClientResult result = (NetworkClientResult) NetworkClient.getInstance().openOrder(order);
				// A null reply reports code 11617 with a null message, and nothing is posted to
				// the EventBus.
				if (result == null) {
					if (callback != null) {
						callback.onComplete(11617, null);
					}
				} else {
					int code = result.getErrorCode();
					// These codes never reach the callback; the logout event carries the activity
					// and the raw result.
					if (code == 40504 || code == 40002 || code == 40001) {
						// 当前授权码已经过期或者失效，需要用户重新登录。
						EventBus.getDefault().post(new EventLogout().setContext(activity).setResult(result));
					} else {
						if (result.getErrorCode() == 0 && result.getResponseResult() != null) {
							// unPack fills the caller's Order from the reply, so the trade id
							// logged afterwards can differ from the one logged before, and
							// getSignData is read from the unpacked order.
							order.unPack(result.getResponseResult());

							Log.d(TAG, "after request out_trade_no:" + order.getTradeId());
							PayTask aliPay = new PayTask(activity);
							// 调用支付功能
							Log.d(TAG, "pay_info:" + order.getSignData());
							String payInfo = aliPay.pay(order.getSignData(), true);
							Log.d(TAG, "payInfo:" + payInfo);
								
							AliPayResult payResult = new AliPayResult(payInfo);

							Log.d(TAG, "aliPay:finish");
							// 解析响应结果
							@SuppressWarnings("unused")
							String resultInfo = payResult.getResult();
							String resultStatus = payResult.getResultStatus();

							// 判断resultStatus 为“9000”则代表支付成功
							if (Looper.getMainLooper() != Looper.myLooper()) {
								Looper.prepare();
							}

							// Status maps to event codes: 9000 gives 0, 6001 gives -2, and any
							// other status, including 8000, gives -1 and also shows a toast
							// through runOnUiThread.
							if (TextUtils.equals(resultStatus, "9000")) {
								EventPayResult result2 = new EventPayResult().setCode(0).setMessage("支付成功");
								EventBus.getDefault().post(result2);
							} else if (TextUtils.equals(resultStatus, "6001")) {
								EventPayResult result2 = new EventPayResult().setCode(-2).setMessage("支付取消");
								EventBus.getDefault().post(result2);
							} else {
								EventPayResult result2 = new EventPayResult().setCode(-1).setMessage("支付失败");
								EventBus.getDefault().post(result2);
								// “8000”代表支付结果还在等待确认
								if (TextUtils.equals(resultStatus, "8000")) {
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(activity.getBaseContext(), "支付结果确认中", Toast.LENGTH_SHORT).show();
										}
									});
								} else {
									// 其他值判断为支付失败
									activity.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(activity.getBaseContext(), "支付失败", Toast.LENGTH_SHORT).show();
										}
									});
								}
							}

						} else {
							// Here a nonzero code passes through with the server's message; code 0
							// with a null response result also lands here and reports 0.
							if (callback != null) {
								callback.onComplete(result.getErrorCode(), result.getErrorMessage());
							}
						}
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
