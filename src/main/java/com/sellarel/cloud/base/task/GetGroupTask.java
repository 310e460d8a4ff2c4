/*
 * Fetches one group's information by id; the token and id given to the constructor go unchanged to
 * getGroupByID on the background thread.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * @function:获取组织信息
 */
public class GetGroupTask extends BaseCloudTask {

	private String accessToken;
	private Integer groupid;

	public GetGroupTask(String accessToken, Integer groupid) {
		super(0);
		this.accessToken = accessToken;
		this.groupid = groupid;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().getGroupByID(accessToken, groupid);
	}

}
