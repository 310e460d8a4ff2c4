/*
 * Uploads measurement records on a background thread. The constructor stores every request
 * argument, and doInBackground passes them unchanged to the shared NetworkClient and returns its
 * result as is.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 上传测量记录，结果的"up"为保存后的记录（带recordid）
 */
public class RecordUploadTask extends BaseCloudTask {

	private String accessToken, type, data;
	private Integer syncId, groupId, update;

	/**
	 * @param data 记录的JSON数组
	 * @param update 为1时按measureuid更新已有记录
	 */
	public RecordUploadTask(String accessToken, String type, String data, Integer syncId, Integer groupId, Integer update) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.data = data;
		this.syncId = syncId;
		this.groupId = groupId;
		this.update = update;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		// There is no retry or result mapping here, so whatever uploadRecord returns, a failure
		// result included, goes straight to the task's caller.
		return NetworkClient.getInstance().uploadRecord(accessToken, type, data, syncId, groupId, update);
	}
}
