/*
 * Registers a new user by email. The constructor copies the email, check code (held in the
 * account's tag), password, nickname, sex, birthday and location out of the Account, and
 * doInBackground sends them in one registration request.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

import java.util.Date;

/**
 * 邮箱注册
 */
public class RegisterByEmailTask extends BaseCloudTask {

	private String email;
	private String nickname;
	private String checkCode;
	private String password;

	/**
	 * male true female false;
	 */
	private Boolean isMale;
	private Date birthday;
	private String location;

	/**
	 * The account must be non-null; its values are read here once, so later setter calls on the
	 * account do not reach the request.
	 */
	public RegisterByEmailTask(Account account) {
		super(0);
		email = account.getEmail();
		checkCode = account.getTag();
		password = account.getPassword();
		nickname = account.getNickname();
		isMale = account.isMale();
		birthday = account.getBirthday();
		location = account.getLocation();
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().doRegisterByEmail(email, checkCode, password, nickname, isMale, birthday, location);
	}
}
