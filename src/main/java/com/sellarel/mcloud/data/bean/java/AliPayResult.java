/*
 * Splits the raw result string on semicolons and keeps the text inside the braces of the
 * resultStatus and result parts; other parts are ignored.
 */
package com.sellarel.mcloud.data.bean.java;

/**
 * 支付宝返回的结果串"resultStatus={9000};memo={...};result={...}"。
 */
public class AliPayResult {

	private String resultStatus;
	private String result;

	public AliPayResult(String rawResult) {
		if (rawResult == null) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// resultStatus must be tested first because it also starts with result.
			if (item.startsWith("resultStatus")) {
				resultStatus = valueOf(item);
			} else if (item.startsWith("result")) {
				result = valueOf(item);
			}
		}
	}

	private static String valueOf(String item) {
		int start = item.indexOf('{');
		int end = item.lastIndexOf('}');
		// Takes the text between the first { and the last }, so "resultStatus={9000}" gives
		// "9000"; a part without braces gives an empty string.
		return start < 0 || end < start ? "" : item.substring(start + 1, end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
