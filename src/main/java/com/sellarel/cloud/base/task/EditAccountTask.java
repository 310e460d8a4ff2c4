/*
 * Sends edited account data through NetworkClient.editAccount in the background and returns the
 * client's result as the task result.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 修改账号资料
 */
public class EditAccountTask extends BaseCloudTask {

	private String accessToken;
	private Integer relationType;
	/**
	 * The field holds a reference, so changes made to the Account before the task runs are what
	 * gets sent.
	 */
	private Account account;

	/**
	 * @param relationType 修改关联成员时为其用户id，修改自己时为null
	 */
	public EditAccountTask(String accessToken, Integer relationType, Account account) {
		super(0);
		this.accessToken = accessToken;
		this.relationType = relationType;
		this.account = account;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().editAccount(accessToken, relationType, account);
	}
}
