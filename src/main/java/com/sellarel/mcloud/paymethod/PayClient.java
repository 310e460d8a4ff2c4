/*
 * Builds payment orders for three channels and hands them to a matching pay behavior. Each request
 * method stamps a pay type onto the caller's Order. For Alipay and WeChat, it also fills a
 * reusable channel order object and copies that object's signed data into the Order. pay then
 * reads the pay type back and passes the Order to the behavior for that channel, so a request
 * method runs before pay to put the type and sign data in place.
 */
package com.sellarel.mcloud.paymethod;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.sellarel.framework.Log;
import com.sellarel.framework.network.NetworkClientManagerProxy;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.data.bean.AliPayBehavior;
import com.sellarel.mcloud.data.bean.CloudPayBehavior;
import com.sellarel.mcloud.data.bean.PayBehavior;
import com.sellarel.mcloud.data.bean.WeChatPayBehavior;
import com.sellarel.mcloud.data.bean.java.AliPayOrder;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.data.bean.java.WeChatPayOrder;

public class PayClient {
	public static final String TAG = "PayBehavior";

	/**
	 * Created lazily on the first Alipay request and reused afterwards; each request overwrites
	 * the fields set below, so they hold the latest order's values.
	 */
	private AliPayOrder aliPayOrder;
	private WeChatPayOrder weChatPayOrder;

	// 抽象支付行为
	private PayBehavior weChatBehavior = new WeChatPayBehavior();
	private PayBehavior aliPayBehavior = new AliPayBehavior();
	private PayBehavior cloudPayBehavior = new CloudPayBehavior();

	// 获取支付宝订单
	public void requestAliPayOrder(@NonNull Order order) {
		if (aliPayOrder == null) {
			aliPayOrder = new AliPayOrder();
		}
		aliPayOrder.setNotifyUrl(getNotifyUrlAlipay());
		aliPayOrder.setBody(order.getDesc());
		aliPayOrder.setSellerId("ALIPAY_SELLER_ID");
		aliPayOrder.setPartnerId("ALIPAY_PARTNER_ID");
		aliPayOrder.setSubject(order.getDesc());
		// The fee is passed as the decimal price string, e.g. price 12.5 gives "12.5".
		aliPayOrder.setTotalFee(String.valueOf(order.getPrice()));
		order.setPayType(Order.PayType.AliPay);
		order.setSignData(aliPayOrder.getOrderInfo());
		Log.d(TAG, "current order info:" + order.toString());
	}

	// 获取微信订单
	public void requestWeChatPayOrder(Order order) {
		if (weChatPayOrder == null) {
			weChatPayOrder = new WeChatPayOrder();
		}
		weChatPayOrder.setAppId("WECHAT_APP_ID");
		weChatPayOrder.setMchId("WECHAT_MCH_ID");
		// The current time in milliseconds serves as the nonce, so two requests within the same
		// millisecond share one.
		weChatPayOrder.setNonceStr(String.valueOf(System.currentTimeMillis()));
		weChatPayOrder.setBody(order.getDesc());
		// The fee is an integer in hundredths: price 12.5 becomes 1250, and the cast drops any
		// remaining fraction.
		weChatPayOrder.setTotalFee((int) (order.getPrice() * 100));
		weChatPayOrder.setSpBillCreateIp(NetUtil.getHostIp());
		weChatPayOrder.setTradeType(WeChatPayOrder.TradeType.APP.toString());
		weChatPayOrder.setNotifyUrl(getotifyUrlWechat());
		order.setPayType(Order.PayType.WeChatPay);
		order.setSignData(weChatPayOrder.assembleJson());
		Log.d(TAG, "current order info:" + order.toString());
	}

	// 获取云币订单
	public void requestCloudPayOrder(@NonNull Order order) {
		// Balance payments build no channel order; only the pay type is set.
		order.setPayType(Order.PayType.Cloud);
		Log.d(TAG, "current order info:" + order.toString());
	}

	public void pay(Activity activity, Order order,ITaskCallback iTaskCallback) {
		// Dispatch goes by the pay type stored on the order; a type matching none of the three
		// branches does nothing and the callback is never invoked.
		if (order.getPayType() == Order.PayType.AliPay.getOrigin()) {
			// Refreshes the sign data from the cached Alipay order when one exists, overwriting
			// what the order already carried.
			if (aliPayOrder != null) {
				order.setSignData(aliPayOrder.getOrderInfo());
			}
			aliPayBehavior.pay(activity, order,iTaskCallback);
		} else if (order.getPayType() == Order.PayType.WeChatPay.getOrigin()) {
			weChatBehavior.pay(activity, order,iTaskCallback);
		} else if (order.getPayType() == Order.PayType.Cloud.getOrigin()) {
			cloudPayBehavior.pay(activity, order,iTaskCallback);
		}
	}

	public void pay(Activity activity, Order order) {
		// Overload that passes no callback to the behavior.
		pay(activity, order, null);
	}

	/**
	 * 获取阿里返回的url
	 */
	public String getNotifyUrlAlipay() {
		// The callback address is resolved by the network proxy from the relative path.
		return NetworkClientManagerProxy.getWebSitePath("/pay/alipay");
	}

	/**
	 * 获取微信的url
	 */
	public String getotifyUrlWechat() {
		return NetworkClientManagerProxy.getWebSitePath("/pay/weixin");
	}
}
