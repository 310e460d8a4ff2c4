/*
 * Requests the label list of the given type for an access token and returns the network result
 * without further processing.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 标签
 * 
 */
public class ObtainLabelsTask extends BaseCloudTask {

	private String accessToken;
	private String type;

	public ObtainLabelsTask(String accessToken, String type) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		return NetworkClient.getInstance().obtainLabels(accessToken, type);
	}

}
