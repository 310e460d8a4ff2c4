/*
 * Requests the invitation address of the group with the given id, passing the access token and id
 * straight to NetworkClient when the task runs.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * @function:获取组织的邀请地址
 */
public class GetGroupInviteUrlTask extends BaseCloudTask {

	private String accessToken;
	private Integer groupId;

	public GetGroupInviteUrlTask(String accessToken, Integer groupId) {
		super(0);
		this.accessToken = accessToken;
		this.groupId = groupId;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().getGroupInviteUrl(accessToken, groupId);
	}

}
