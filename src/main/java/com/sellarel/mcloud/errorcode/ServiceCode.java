/*
 * Maps service-center status codes 14101 to 14103, plus 42901, to string resources after the base
 * entries; GroupCode maps 42901 to a different, group-named resource.
 */
package com.sellarel.mcloud.errorcode;

import android.annotation.SuppressLint;

import com.sellarel.mcloud_framework.R;

/**
 * 服务中心用户信息
 * 
 *
 */
@SuppressLint("UseSparseArrays")
class ServiceCode extends AbstractCloudStausCode{

	public ServiceCode(){
	}
	
	@Override
	protected void initCodeCollect() {
		super.initCodeCollect();
		errorCodeMap.put(14101, R.string.SERVICE_CODE_14101);
		errorCodeMap.put(14102, R.string.SERVICE_CODE_14102);
		errorCodeMap.put(14103, R.string.SERVICE_CODE_14103);
		errorCodeMap.put(42901, R.string.SERVICE_CODE_42901);
	}
	
}
