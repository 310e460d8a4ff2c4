/*
 * Looks up another user's profile by a typed identifier with one NetworkClient call, returning the
 * client's result.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 按手机号等查询其他用户的资料
 */
public class GetOtherAccountTask extends BaseCloudTask {

	private String accessToken;
	private Integer type;
	private String otherId;

	public GetOtherAccountTask(String accessToken, Integer type, String otherId) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.otherId = otherId;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		// type says how otherId is interpreted, and both are passed unchanged.
		return NetworkClient.getInstance().getOtherAccount(accessToken, type, otherId);
	}
}
