/*
 * Fetches account data for the token holder, or for the user named by otherId, through
 * NetworkClient.getAccount when the background read runs.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

public class GetAccountTask extends BaseGetControllerDataTask<Account> {

	private String accessToken;
	private Integer otherId;

	public GetAccountTask(Account account, Integer otherId) {
		// A null account is sent as an empty token instead of being dereferenced.
		if (account == null) {
			this.accessToken = "";
		} else {
			this.accessToken = account.getAccessToken();
		}
		this.otherId = otherId;
	}

	public GetAccountTask(String accessToken, Integer otherId) {
		this.accessToken = accessToken;
		this.otherId = otherId;
	}

	@Override
	protected BaseResult readDataInBackground(Void... arg0) {
		return NetworkClient.getInstance().getAccount(accessToken, otherId);
	}
}
