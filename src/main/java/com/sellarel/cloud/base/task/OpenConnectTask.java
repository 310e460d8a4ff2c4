/*
 * Sends the phone number, its check code, the open-platform code and the requested grants in a
 * single open-connect request and returns the result; no access token is involved.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 开放平台连接
 * 
 */
public class OpenConnectTask extends BaseTask {

	private String phone;
	private String phoneCode;
	private String openCode;
	private String grants;

	public OpenConnectTask(String phone, String phoneCode, String openCode, String grants) {
		super(0);
		this.phone = phone;
		this.phoneCode = phoneCode;
		this.openCode = openCode;
		this.grants = grants;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		return NetworkClient.getInstance().openConnect(phone, phoneCode, openCode, grants);
	}

}
