/*
 * Removes a user from a group with one NetworkClient call in the background, returning the
 * client's result unchanged.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 移除群组成员
 */
public class DelGroupMemberTask extends BaseCloudTask {

	private String accessToken;
	private Integer groupId;
	private Integer userId;

	public DelGroupMemberTask(String accessToken, Integer groupId, Integer userId) {
		super(0);
		this.accessToken = accessToken;
		this.groupId = groupId;
		this.userId = userId;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		// groupId and userId are passed through as given, null included.
		return NetworkClient.getInstance().delGroupMember(accessToken, groupId, userId);
	}
}
