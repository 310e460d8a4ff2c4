/*
 * AsyncTask base whose subclasses supply doInBackground. Progress is shown in onPreExecute and
 * closed in onPostExecute or onCancelled; on completion the result goes first to the priority
 * host, then to the task host, each with the mode given at construction as the task id.
 */
package com.sellarel.framework.task;

import android.os.AsyncTask;

/**
 * 后台任务：执行前显示 {@link Progress}，结束后关闭，再依次把结果交给优先宿主和任务宿主（主线程）。
 */
public abstract class BaseTask extends AsyncTask<Void, Integer, BaseResult> {

	/**
	 * Passed as taskId to both hosts so one host can tell its tasks apart.
	 */
	private final int mode;

	private TaskHost taskHost;

	private TaskHost priorityHost;

	private Progress progress;

	public BaseTask(int mode) {
		this.mode = mode;
	}

	public void setTaskHost(TaskHost taskHost) {
		this.taskHost = taskHost;
	}

	public void setPriorityHost(TaskHost priorityHost) {
		this.priorityHost = priorityHost;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	@Override
	protected abstract BaseResult doInBackground(Void... params);

	@Override
	protected void onPreExecute() {
		if (progress != null)
			progress.startProgress();
	}

	/**
	 * Progress closes before the hosts run, and the priority host is always called before the task
	 * host.
	 */
	@Override
	protected void onPostExecute(BaseResult result) {
		if (progress != null)
			progress.finishProgress();
		if (priorityHost != null)
			priorityHost.onPostExecute(mode, result);
		if (taskHost != null)
			taskHost.onPostExecute(mode, result);
	}

	/**
	 * On cancel only the progress is closed; neither host is notified.
	 */
	@Override
	protected void onCancelled() {
		if (progress != null)
			progress.finishProgress();
	}
}
