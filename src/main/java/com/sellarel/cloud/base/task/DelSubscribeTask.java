/*
 * Removes a subscription on the server for the given group ID, passing the token and ID unchanged
 * to NetworkClient, with BaseCloudTask handling logout and error codes afterwards.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class DelSubscribeTask extends BaseCloudTask {

	private String accessToken;
	private Integer groupid;

	public DelSubscribeTask(String accessToken, Integer groupid) {
		super(0);
		this.accessToken = accessToken;
		this.groupid = groupid;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().delSubscribe(accessToken, groupid);
	}

}
