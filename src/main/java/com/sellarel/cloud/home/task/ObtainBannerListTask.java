/*
 * Background task whose result is the banner list fetched through the shared network client.
 */
package com.sellarel.cloud.home.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 获取导航广告信息列表
 */

public class ObtainBannerListTask extends BaseTask {

	/**
	 * 1024 * 4 is 4096, handed to the base task by the constructor.
	 */
	public static final int REQUEST_CODE_BANNER_LIST = 1024 * 4;

	public ObtainBannerListTask() {
		super(REQUEST_CODE_BANNER_LIST);
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().obtainBannerList();
	}
}
