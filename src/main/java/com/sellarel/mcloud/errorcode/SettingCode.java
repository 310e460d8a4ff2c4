/*
 * Maps personal-center settings status codes to Android string resource IDs. It fills the
 * inherited errorCodeMap in initCodeCollect after the base class's entries. Three groups follow:
 * 407xx codes, user-info validation codes (10xxx and 131xx), and 132xx password-reset codes.
 */
package com.sellarel.mcloud.errorcode;

import android.annotation.SuppressLint;

import com.sellarel.mcloud_framework.R;

/**
 * 个人中心相关设置错误码
 * 
 * 
 */
@SuppressLint("UseSparseArrays")
class SettingCode extends AbstractCloudStausCode {

	public SettingCode() {
	}

	@Override
	protected void initCodeCollect() {
		// Base entries first; numbers put below would take these resources on a replacing map.
		super.initCodeCollect();
		errorCodeMap.put(40700, R.string.SET_CODE_40700);
		errorCodeMap.put(40701, R.string.SET_CODE_40701);
		errorCodeMap.put(40702, R.string.SET_CODE_40702);
		errorCodeMap.put(40703, R.string.SET_CODE_40703);
		errorCodeMap.put(40704, R.string.SET_CODE_40704);
		errorCodeMap.put(40705, R.string.SET_CODE_40705);

		//用户信息
		errorCodeMap.put(10070, R.string.SET_CODE_NICKNAME_EMPTY);
		// 10070 to 10072, and 10061 and 20073 further down, are also put by LoginRigisterCode.
		// This class pairs them with SET_-named resources instead, except 20073, which maps to the
		// same code_10073 in both classes.
		errorCodeMap.put(10071, R.string.SET_CODE_NICKNAME_ILLAGE);
		errorCodeMap.put(10072, R.string.SET_CODE_NICKNAME_TOO_LONG);
		errorCodeMap.put(10066, R.string.SET_CODE_REALNAME_EMPTY);
		errorCodeMap.put(10068, R.string.SET_CODE_REALNAME_TOO_LONG);
		errorCodeMap.put(10067, R.string.SET_CODE_REALNAME_ILLAGE);
		
		errorCodeMap.put(13105, R.string.SET_CODE_13105);
		errorCodeMap.put(13106, R.string.SET_CODE_13106);
		errorCodeMap.put(13127, R.string.SET_CODE_INFO_BIND_PHONE_NULL);
		errorCodeMap.put(13107, R.string.SET_CODE_13107);
		errorCodeMap.put(13128, R.string.SET_CODE_INFO_BIND_IDCRAD_NULL);
		errorCodeMap.put(13108, R.string.SET_CODE_INFO_BIND_IDCRAD_ILLAGE);
		errorCodeMap.put(13109, R.string.SET_CODE_13109);
		errorCodeMap.put(13110, R.string.SET_CODE_13110);
		errorCodeMap.put(13111, R.string.SET_CODE_13111);
		errorCodeMap.put(13112, R.string.SET_CODE_13112);
		
		errorCodeMap.put(13201, R.string.SET_CODE_13201);
		// Password-reset block. 13223 maps to a resource named as a success, so the entries here
		// are not all failures.
		errorCodeMap.put(13221, R.string.SET_CODE_RESET_NEW_PASSWORD_NULL);
		errorCodeMap.put(13202, R.string.SET_CODE_13202);
		errorCodeMap.put(13223, R.string.SET_CODE_RESET_NEW_PASSWORD_SUCCESS);
		errorCodeMap.put(10061, R.string.SET_CODE_PASSWORD_ILLAGE);
		errorCodeMap.put(13204, R.string.SET_CODE_13204);
		errorCodeMap.put(13205, R.string.SET_CODE_13205);
		errorCodeMap.put(20073, R.string.code_10073);
	}

}
