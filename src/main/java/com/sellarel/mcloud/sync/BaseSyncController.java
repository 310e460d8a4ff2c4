/*
 * Keeps at most one sync task running. start() asks createTask() for a new task only when none is
 * held or the last one is no longer RUNNING, because an AsyncTask can execute only once. stop()
 * cancels the held task with interruption.
 */
package com.sellarel.mcloud.sync;

import android.os.AsyncTask;

import com.sellarel.framework.task.BaseTask;

/**
 * 同步控制器：start 时执行新建的同步任务（上一个仍在执行时不再启动），stop 时取消。
 */
public abstract class BaseSyncController<T> {

	private BaseTask task;

	protected abstract BaseTask createTask();

	public void start() {
		if (task == null || task.getStatus() != AsyncTask.Status.RUNNING) {
			task = createTask();
			task.execute();
		}
	}

	public void stop() {
		if (task != null)
			task.cancel(true);
	}
}
