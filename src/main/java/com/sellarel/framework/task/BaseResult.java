/*
 * Result holder with an error code and message; the default constructor leaves the code at 0.
 */
package com.sellarel.framework.task;

/**
 * 任务结果：错误码 0 成功，-1 失败，-2 取消，10001 无网络，10005 服务器异常。
 */
public class BaseResult {

	protected int errorCode;

	protected String errorMessage;

	/**
	 * Code 0 and null message, which callers treat as success.
	 */
	public BaseResult() {
	}

	public BaseResult(int errorCode, String errorMessage) {
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
