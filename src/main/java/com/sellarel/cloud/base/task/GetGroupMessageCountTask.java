/*
 * Asks NetworkClient for a group's message count in the background, passing the type, time bounds
 * and unread filter along, and returns its result.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 获取群消息统计
 */
public class GetGroupMessageCountTask extends BaseCloudTask {

	private String accessToken;
	private Integer groupId, type, begin, end;
	private Boolean unread;

	public GetGroupMessageCountTask(String accessToken, Integer groupId, Integer type, Integer begin, Integer end, Boolean unread) {
		super(0);
		this.accessToken = accessToken;
		this.groupId = groupId;
		this.type = type;
		this.begin = begin;
		this.end = end;
		this.unread = unread;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		// Any of the Integer or Boolean filters may be null; they go to the client as given.
		return NetworkClient.getInstance().getGroupMessageCount(accessToken, groupId, type, begin, end, unread);
	}
}
