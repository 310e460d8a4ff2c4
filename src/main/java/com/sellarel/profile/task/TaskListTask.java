/*
 * BaseTask that, in doInBackground, requests the task list through the shared NetworkClient using
 * the token given at construction.
 */
package com.sellarel.profile.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 取今日任务列表，问卷提交后由此找到下一份问卷。
 */
public class TaskListTask extends BaseTask {

	private String accessToken;

	public TaskListTask(String accessToken) {
		super(0);
		this.accessToken = accessToken;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().requestTaskList(accessToken);
	}
}
