/*
 * Wraps one markMessageReaded call; the constructor used decides which of the request's fields are
 * filled.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 处理通知消息：标记全部已处理，或对一条消息执行action（"D"为删除）
 */
public class MarkAccountMessageReadedTask extends BaseCloudTask {

	private String accessToken;
	private Integer type;
	private Integer messageId;
	private String action;
	private Boolean processed;
	private Integer syncId;

	/**
	 * @param type 消息类别，null为全部
	 */
	public MarkAccountMessageReadedTask(String accessToken, Integer type, Boolean processed, Integer syncId) {
		// Leaves messageId and action null, giving the bulk form.
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.processed = processed;
		this.syncId = syncId;
	}

	/**
	 * Leaves type and processed null, giving the single-message form.
	 */
	public MarkAccountMessageReadedTask(String accessToken, Integer messageId, String action, Integer syncId) {
		super(0);
		this.accessToken = accessToken;
		this.messageId = messageId;
		this.action = action;
		this.syncId = syncId;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		// All six fields are always sent, with the other form's fields null.
		return NetworkClient.getInstance().markMessageReaded(accessToken, type, messageId, action, processed, syncId);
	}
}
