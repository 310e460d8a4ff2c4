/*
 * Event carrying a third-party payment's result code and message, filled by chained setters that
 * each return this.
 */
package com.sellarel.mcloud.event;

/**
 * 第三方支付的结果：0 成功，-2 取消，-1 失败。
 */
public class EventPayResult {

	private int code;

	private String message;

	public EventPayResult setCode(int code) {
		this.code = code;
		return this;
	}

	public EventPayResult setMessage(String message) {
		this.message = message;
		return this;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
