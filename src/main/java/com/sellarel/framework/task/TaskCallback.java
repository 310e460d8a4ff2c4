/*
 * Callback for start, progress from 0 to 100, and completion.
 */
package com.sellarel.framework.task;

/**
 * 进度回调：开始、进度(0-100)、完成。
 */
public interface TaskCallback {

	void onStart();

	void onProgress(int progress);

	void onComplete();
}
