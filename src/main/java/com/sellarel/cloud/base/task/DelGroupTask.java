/*
 * Deletes a group on the server by its int ID and, as a BaseCloudTask, gets the shared logout and
 * error-code handling once the result returns.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class DelGroupTask extends BaseCloudTask {

	private String accessToken;
	private int groupid;

	public DelGroupTask(String accessToken, int groupid) {
		super(0);
		this.accessToken = accessToken;
		this.groupid = groupid;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		return NetworkClient.getInstance().delGroup(accessToken, groupid);
	}
}
