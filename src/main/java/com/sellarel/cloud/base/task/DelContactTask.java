/*
 * Deletes one contact on the server for the given owner; the Integer contact ID is turned into a
 * string for delContact, so a null ID becomes the text "null". It extends BaseTask, so no token
 * checks follow.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 从服务器删除联系人的任务。
 */
public class DelContactTask extends BaseTask {

	private String accessToken;
	private Integer contactId;

	private Integer otherID;

	/**
	 * 任务构造函数
	 * 
	 * @param accessToken 令牌
	 * @param contactId 联系人ID。
	 * @param otherID 联系人所有者ID
	 */
	public DelContactTask(String accessToken, Integer contactId, Integer otherID) {
		super(0);
		this.accessToken = accessToken;
		this.contactId = contactId;
		this.otherID = otherID;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().delContact(accessToken, String.valueOf(contactId), otherID);
	}
}
