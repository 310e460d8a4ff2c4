/*
 * Requests the new-item count for the given access token through NetworkClient and returns the
 * server result as it is.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 获取新计数
 * 
 */
public class NewCountTask extends BaseTask {

	private String accessToken;

	public NewCountTask(String accessToken) {
		super(0);
		this.accessToken = accessToken;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		return NetworkClient.getInstance().reqNewCount(accessToken);
	}

}
