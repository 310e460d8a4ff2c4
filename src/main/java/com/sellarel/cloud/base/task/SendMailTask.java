/*
 * Sends an email with the given address, subject and body through the server on behalf of the
 * access token's user, and returns the result unchanged.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 推送消息到邮箱
 * 
 * 
 */
public class SendMailTask extends BaseCloudTask {

	private String accessToken;

	private String address;
	private String subject;
	private String body;

	public SendMailTask(String accessToken, String address, String subject, String body) {
		super(0);
		this.accessToken = accessToken;
		this.address = address;
		this.subject = subject;
		this.body = body;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		return NetworkClient.getInstance().sendMail(accessToken, address, subject, body);
	}

}
