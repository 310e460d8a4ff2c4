package com.sellarel.framework.task;

/**
 * 任务宿主：在主线程接收 {@link BaseTask} 的结果。
 */
public abstract class TaskHost {

	/**
	 * @param taskId 任务构造时给出的 mode
	 * @param result 任务结果
	 */
	public void onPostExecute(int taskId, BaseResult result) {
	}
}
