/*
 * Logs the given account in through NetworkClient and, on success, stores the identifier that was
 * used as the last login record.
 */
package com.sellarel.cloud.base.task;

import android.text.TextUtils;

import com.sellarel.CloudApplicationPreference;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 登录
 * 
 */
public class LoginTask extends BaseCloudTask {

	private Account account;

	public LoginTask(Account account) {
		super(0);
		this.account = account;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		NetworkClientResult result = NetworkClient.getInstance().doLogin(account);
		// Only error code 0 stores the record; the phone number is preferred, and the email is
		// used when the phone is null or empty.
		switch (result.getErrorCode()) {
			case 0 :
				String lastLoginRecord = !TextUtils.isEmpty(account.getPhone()) ? account.getPhone() : account.getEmail();
				CloudApplicationPreference.getInstance().saveLastLoginRecord(lastLoginRecord);
				break;
		}
		return result;
	}

}
