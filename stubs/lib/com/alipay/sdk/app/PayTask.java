package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK (com.alipay.sdk, not served by any registry): the payment can't be
 * made here, so every payment ends as the user cancelling it ("6001"), unpaid.
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/**
	 * @return Alipay's answer "resultStatus={code};memo={text};result={}"
	 */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
