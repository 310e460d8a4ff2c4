/*
 * Resets the password for a phone or email target using a check code and the new password, and
 * returns the server result.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 手机和邮箱重置密码
 */
public class ResetPwdTask extends BaseCloudTask {

	private String target;

	private String passwordNew;

	private String checkCode;

	public ResetPwdTask(String target, String checkCode, String passwordNew) {
		super(0);
		this.target = target;
		this.checkCode = checkCode;
		this.passwordNew = passwordNew;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().resetPwd(target, checkCode, passwordNew);
	}

	/**
	 * Empty override, so this task replaces BaseCloudTask's error-code check with nothing.
	 */
	@Override
	protected void checkErrorCode(BaseResult baseresult) {

	}

}
