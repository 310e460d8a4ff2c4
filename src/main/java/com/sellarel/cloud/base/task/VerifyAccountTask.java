/*
 * Calls NetworkClient.verifyAccount on a background thread. The constructor stores the account,
 * password, remember flag and group id, and doInBackground forwards them unchanged and returns the
 * network result directly.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 向手机或邮箱发送验证码
 */
public class VerifyAccountTask extends BaseCloudTask {

	private String auth;
	private String password;
	private Boolean rememberMe;
	private String groupId;

	public VerifyAccountTask(String auth, String password, Boolean rememberMe, String groupId) {
		super(0);
		this.auth = auth;
		this.password = password;
		this.rememberMe = rememberMe;
		this.groupId = groupId;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().verifyAccount(auth, password, rememberMe, groupId);
	}
}
