/*
 * Maps payment status codes 48700 to 48704 to Android string resources, adding them to the
 * inherited errorCodeMap in initCodeCollect after the base class's own entries.
 */
package com.sellarel.mcloud.errorcode;

import android.annotation.SuppressLint;

import com.sellarel.mcloud_framework.R;

/**
 * 支付相关的错误码
 * 
 * 
 */
@SuppressLint("UseSparseArrays")
class PayCode extends AbstractCloudStausCode {

	public PayCode() {
	}

	@Override
	protected void initCodeCollect() {
		super.initCodeCollect();
		errorCodeMap.put(48700, R.string.CODE_TRADE_FINISHED);
		errorCodeMap.put(48701, R.string.CODE_INVALID_DATA);
		errorCodeMap.put(48702, R.string.CODE_INVALID_PRICE);
		errorCodeMap.put(48703, R.string.CODE_INVALID_PARAM);
		errorCodeMap.put(48704, R.string.CODE_INVALID_SIGN_DATA);
	}
	
}
