/*
 * Single completion callback taking a result code and an untyped data object.
 */
package com.sellarel.framework.task;

public interface ITaskCallback {

	void onComplete(int code, Object data);
}
