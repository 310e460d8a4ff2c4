/*
 * Stores login values in one shared preference file through the wrapper base class. Each save
 * method fills a map from obtainMap and writes it in one call, and the getters read values back
 * with defaults. getLoginAccount rebuilds an Account from the stored id and strings, turning empty
 * strings back into null. A stored id of -1, or no stored id, means no account.
 */
package com.sellarel;

import android.content.Context;
import android.text.TextUtils;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.preference.AbstractPreferenceWrapper;

import java.util.HashMap;

/**
 * Application-wide settings: the name last logged in with, and the credential of the account that
 * is logged in (restored by AccountProxy for the offline and the automatic login).
 */
public class CloudApplicationPreference extends AbstractPreferenceWrapper {

	private static final String LAST_LOGIN_RECORD = "last_login_record";
	private static final String LOGIN_ID = "login_id";
	private static final String LOGIN_PHONE = "login_phone";
	private static final String LOGIN_EMAIL = "login_email";
	private static final String LOGIN_PASSWORD = "login_password";
	private static final String LOGIN_TOKEN = "login_token";

	private static CloudApplicationPreference instance;

	/**
	 * Created on first use under the class lock, so every caller shares one instance.
	 */
	public static synchronized CloudApplicationPreference getInstance() {
		if (instance == null) {
			instance = new CloudApplicationPreference();
		}
		return instance;
	}

	@Override
	protected Context setupContext() {
		return CloudApplication.getInstance().getApplicationContext();
	}

	@Override
	protected String setupPreferenceName() {
		// The file name is the package name plus a fixed suffix; for example, package "a.b" gives
		// "a.b_application.configuration".
		return setupContext().getPackageName() + "_application.configuration";
	}

	/**
	 * 记录最后一次登录用的手机号或邮箱
	 */
	public void saveLastLoginRecord(String record) {
		HashMap<String, Object> map = obtainMap();
		map.put(LAST_LOGIN_RECORD, record == null ? "" : record);
		saveToPreferences(map);
	}

	public void saveLastLoginRecord(Account account) {
		// The phone is preferred; the email is saved only when the phone is null or empty.
		saveLastLoginRecord(!TextUtils.isEmpty(account.getPhone()) ? account.getPhone() : account.getEmail());
	}

	public String getLastLoginRecord() {
		return getFromPreferences(LAST_LOGIN_RECORD, "");
	}

	public void saveLoginAccount(Account account) {
		HashMap<String, Object> map = obtainMap();
		map.put(LOGIN_ID, account.getId());
		// Nulls are stored as empty strings, and read maps them back to null on load.
		map.put(LOGIN_PHONE, account.getPhone() == null ? "" : account.getPhone());
		map.put(LOGIN_EMAIL, account.getEmail() == null ? "" : account.getEmail());
		map.put(LOGIN_PASSWORD, account.getPassword() == null ? "" : account.getPassword());
		map.put(LOGIN_TOKEN, account.getAccessToken() == null ? "" : account.getAccessToken());
		saveToPreferences(map);
	}

	/**
	 * @return 当前登录账号的凭证，没有登录账号时为null
	 */
	public Account getLoginAccount() {
		// The -1 default means a missing id counts as no login, so null is returned.
		int id = getFromPreferences(LOGIN_ID, -1).intValue();
		if (id == -1) {
			return null;
		}
		Account account = new Account();
		account.setId(id);
		account.setPhone(read(LOGIN_PHONE));
		account.setEmail(read(LOGIN_EMAIL));
		account.setPasswordEncode(read(LOGIN_PASSWORD));
		account.setAccessToken(read(LOGIN_TOKEN));
		return account;
	}

	public void clearLoginAccountOldToken() {
		HashMap<String, Object> map = obtainMap();
		map.put(LOGIN_TOKEN, "");
		removeFromPreferences(map);
	}

	public void clearLoginAccount() {
		HashMap<String, Object> map = obtainMap();
		map.put(LOGIN_ID, -1);
		map.put(LOGIN_PHONE, "");
		map.put(LOGIN_EMAIL, "");
		map.put(LOGIN_PASSWORD, "");
		removeFromPreferences(map);
	}

	/**
	 * Empty values become null, so fields that were never saved come back as null rather than "".
	 */
	private String read(String key) {
		String value = getFromPreferences(key, "");
		return TextUtils.isEmpty(value) ? null : value;
	}
}
