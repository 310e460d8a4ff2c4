/*
 * Collects unified-order parameters through setters, and assembleJson writes them into a JSON
 * object with the snake_case keys shown below.
 */
package com.sellarel.mcloud.data.bean.java;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信统一下单的参数，由{@link #assembleJson()}组装为JSON交给服务器下单。
 */
public class WeChatPayOrder {

	/**
	 * Only APP is defined; the tradeType field itself is a plain String set separately.
	 */
	public enum TradeType {
		APP
	}

	private String appId;
	private String mchId;
	private String nonceStr;
	private String body;
	private int totalFee;
	private String spBillCreateIp;
	private String tradeType;
	private String notifyUrl;

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setMchId(String mchId) {
		this.mchId = mchId;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public void setBody(String body) {
		this.body = body;
	}

	/** 金额，单位为分 */
	public void setTotalFee(int totalFee) {
		this.totalFee = totalFee;
	}

	public void setSpBillCreateIp(String spBillCreateIp) {
		this.spBillCreateIp = spBillCreateIp;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String assembleJson() {
		JSONObject json = new JSONObject();
		try {
			// org.json's put with a null value removes the key, so unset string fields are left
			// out. total_fee is always written, as 0 when unset.
			json.put("appid", appId);
			json.put("mch_id", mchId);
			json.put("nonce_str", nonceStr);
			json.put("body", body);
			json.put("total_fee", totalFee);
			json.put("spbill_create_ip", spBillCreateIp);
			json.put("trade_type", tradeType);
			json.put("notify_url", notifyUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
