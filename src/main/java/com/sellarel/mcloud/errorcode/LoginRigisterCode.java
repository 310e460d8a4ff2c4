/*
 * Maps login, registration and account-validation status codes to Android string resource IDs. It
 * fills the inherited errorCodeMap in initCodeCollect after the base class's own entries. Two
 * ranges are covered: 40xxx codes, whose resources are named after their number, and 10xxx codes,
 * many of which map to resources named for a field and its check (account, phone, email, nickname,
 * password).
 */
package com.sellarel.mcloud.errorcode;

import android.annotation.SuppressLint;

import com.sellarel.mcloud_framework.R;

/**
 * 登录、注册等等所有验证信息错误码资料
 * 
 * 
 */
@SuppressLint("UseSparseArrays")
class LoginRigisterCode extends AbstractCloudStausCode {

	/**
	 * Empty; all mappings are added by initCodeCollect.
	 */
	public LoginRigisterCode() {
	}

	@Override
	protected void initCodeCollect() {
		// Base entries go in first, so a number put below as well would take the resource given
		// here on a replacing map.
		super.initCodeCollect();
		errorCodeMap.put(40100, R.string.LOG_CODE_40100);
		errorCodeMap.put(40101, R.string.LOG_CODE_40101);
		errorCodeMap.put(40102, R.string.LOG_CODE_40102);
		errorCodeMap.put(40103, R.string.LOG_CODE_40103);
		errorCodeMap.put(40104, R.string.LOG_CODE_40104);
		errorCodeMap.put(40105, R.string.LOG_CODE_40105);
		errorCodeMap.put(40106, R.string.LOG_CODE_40106);
		errorCodeMap.put(40300, R.string.LOG_CODE_40300);
		errorCodeMap.put(40301, R.string.LOG_CODE_40301);
		errorCodeMap.put(40302, R.string.LOG_CODE_40302);
		errorCodeMap.put(40303, R.string.LOG_CODE_40303);
		errorCodeMap.put(40400, R.string.LOG_CODE_40400);
		errorCodeMap.put(40401, R.string.LOG_CODE_40401);
		errorCodeMap.put(40500, R.string.LOG_CODE_40500);
		errorCodeMap.put(40501, R.string.LOG_CODE_40501);
		errorCodeMap.put(40502, R.string.LOG_CODE_40502);
		errorCodeMap.put(40503, R.string.LOG_CODE_40503);
		// 10xxx validation block. Several of these numbers (10061, 10070, 10071, 10072) and 20073
		// below are also put by SettingCode, which pairs them with SET_-named resources.
		errorCodeMap.put(10047, R.string.CODE_ACCOUNT_ILLAGE_PHONE);
		errorCodeMap.put(10046, R.string.LOG_CODE_ACCOUNT_ILLAGE);
		errorCodeMap.put(10076, R.string.LOG_CODE_10076);
		errorCodeMap.put(10203, R.string.LOG_CODE_10203);
		errorCodeMap.put(10072, R.string.LOG_CODE_NICKNAME_TOO_LONG);
		errorCodeMap.put(10071, R.string.LOG_CODE_NICKNAME_ILLAGE);
		errorCodeMap.put(10206, R.string.LOG_CODE_10206);
		errorCodeMap.put(10304, R.string.LOG_CODE_10304);
		errorCodeMap.put(10305, R.string.LOG_CODE_10305);
		errorCodeMap.put(10125, R.string.LOG_CODE_PASSWORD_ERROR);
		errorCodeMap.put(10126, R.string.LOG_CODE_LOGIN_KICKED_ERROR);
		errorCodeMap.put(10061, R.string.LOG_CODE_PASSWORD_ILLAGE);
		errorCodeMap.put(10307, R.string.LOG_CODE_10307);
		errorCodeMap.put(10060, R.string.LOG_CODE_PASSWORD_EMPTY);
		errorCodeMap.put(10045, R.string.LOG_CODE_ACCOUNT_EMPTY);
		errorCodeMap.put(10056, R.string.LOG_CODE_EMAIL_EMPTY);
		errorCodeMap.put(10050, R.string.LOG_CODE_PHONE_EMPTY);
		errorCodeMap.put(10211, R.string.LOG_CODE_10211);
		errorCodeMap.put(10070, R.string.LOG_CODE_NICKNAME_EMPTY);
		errorCodeMap.put(10212, R.string.LOG_CODE_10212);
		errorCodeMap.put(10213, R.string.LOG_CODE_10213);
		errorCodeMap.put(10312, R.string.LOG_CODE_10312);
		errorCodeMap.put(10214, R.string.LOG_CODE_10214);
		errorCodeMap.put(10051, R.string.LOG_CODE_PHONE_ILLAGE);
		errorCodeMap.put(10057, R.string.LOG_CODE_EMAIL_ILLAGE);
		errorCodeMap.put(10073, R.string.CODE_PASSWORD_INCONSISTENT);
		// Key 20073 maps to a resource named code_10073. Lookups match on the key, so the number
		// inside the resource name plays no part. SettingCode puts the same pair.
		errorCodeMap.put(20073, R.string.code_10073);
	}

}
