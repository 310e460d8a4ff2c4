/*
 * Holds order fields set one by one and joins them into key="value" pairs separated by & in
 * getOrderInfo.
 */
package com.sellarel.mcloud.data.bean.java;

/**
 * 支付宝订单信息，由{@link #getOrderInfo()}拼成支付宝的订单串，交给服务器签名。
 */
public class AliPayOrder {

	private String partnerId;
	private String sellerId;
	private String subject;
	private String body;
	private String totalFee;
	private String notifyUrl;

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setTotalFee(String totalFee) {
		this.totalFee = totalFee;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getOrderInfo() {
		// Values are inserted as is, with no escaping, and an unset field appears as the text
		// null. The service, payment type and charset pairs are fixed and always come last.
		return "partner=\"" + partnerId + "\"&seller_id=\"" + sellerId + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + totalFee + "\"&notify_url=\"" + notifyUrl
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
	}
}
