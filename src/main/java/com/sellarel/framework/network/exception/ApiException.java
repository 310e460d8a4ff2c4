/*
 * Unchecked exception carrying a server error code next to its message.
 */
package com.sellarel.framework.network.exception;

/**
 * 服务器以非 0 返回码作答时抛出（rx 接口）。
 */
public class ApiException extends RuntimeException {

	/**
	 * Code supplied by the thrower; the message goes to RuntimeException.
	 */
	private final int errorCode;

	public ApiException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
