/*
 * Progress indicator started before and finished after a task or loader.
 */
package com.sellarel.framework.task;

/**
 * 任务执行期间显示的进度。
 */
public interface Progress {

	void startProgress();

	void finishProgress();
}
