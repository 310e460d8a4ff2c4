/*
 * Sends a logout request for the given access token on the background thread and returns the
 * server result unchanged.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 注销退出
 * 
 */
public class LogoutTask extends BaseTask {

	private String accessToken;

	public LogoutTask(String accessToken) {
		super(0);
		this.accessToken = accessToken;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		return NetworkClient.getInstance().doLogout(accessToken);
	}

}
