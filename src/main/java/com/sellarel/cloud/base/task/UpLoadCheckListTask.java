/*
 * Background task on BaseCloudTask, built with a task flag passed straight to the superclass.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;

/**
 * 上传检查项目
 */
public class UpLoadCheckListTask extends BaseCloudTask {

	public UpLoadCheckListTask(int taskFlag) {
		super(taskFlag);
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return null;
	}

}
