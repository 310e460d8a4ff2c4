/*
 * Checked exception for a failed API request, carrying a message that helps developers debug.
 */
package com.sellarel.cloud.bridge.exception;

public class ApiRequestException extends Exception {

	private static final long serialVersionUID = 4023907180712370883L;

	/**
	 * 请求错误，携带提示信息供开发者进行调试
	 */
	public ApiRequestException(String msg) {
		super(msg);
	}

}
