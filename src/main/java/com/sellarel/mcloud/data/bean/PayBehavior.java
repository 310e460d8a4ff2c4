/*
 * Contract for the Alipay, WeChat and cloud payment strategies; each implementation here forwards
 * the two-argument form with a null callback.
 */
package com.sellarel.mcloud.data.bean;

import android.app.Activity;

import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.java.Order;

/**
 * 支付行为接口
 * 
 */
public interface PayBehavior {

	public static final String TAG = "PayBehavior";

	public void pay(Activity activity, Order order, ITaskCallback callback);

	public void pay(Activity activity, Order order);

}
