/*
 * Result with a settable code for tasks not run through AsyncTask; message stays null.
 */
package com.sellarel.framework.task;

/**
 * 非 AsyncTask 任务（rx）的结果，只带返回码。
 */
public class TaskResult extends BaseResult {

	public void setCode(int code) {
		errorCode = code;
	}
}
