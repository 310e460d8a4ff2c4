/*
 * Forwards partner data with an access token, and optionally a push ID, as one open request and
 * returns the server result.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

public class OpenRequestTask extends BaseTask {

	private String partnerData;
	private String accessToken;

	private String pushId;

	/**
	 * This form leaves pushId null, and openRequest receives it as null.
	 */
	public OpenRequestTask(String partnerData, String accessToken) {
		super(0);
		this.accessToken = accessToken;
		this.partnerData = partnerData;
	}

	public OpenRequestTask(String partnerData, String accessToken, String pushId) {
		super(0);
		this.accessToken = accessToken;
		this.pushId = pushId;
		this.partnerData = partnerData;

	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().openRequest(partnerData, accessToken, pushId);
	}
}
