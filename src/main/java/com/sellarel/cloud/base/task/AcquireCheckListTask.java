/*
 * Fetches the check-item list from the server on a background thread: the constructor stores the
 * token and value type and attaches the progress, and doInBackground passes both strings unchanged
 * to NetworkClient and returns its result as is.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.framework.task.Progress;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 检测项目列表[获取检测项目列表]
 */
public class AcquireCheckListTask extends BaseTask {

	private String valueType;
	private String accessToken;

	/**
	 * @param accessToken
	 *            请求标示
	 * @param valueType
	 *            指定某个类型的项目
	 */
	public AcquireCheckListTask(Progress progress, String accessToken, String valueType) {
		super(0);
		setProgress(progress);
		this.valueType = valueType;
		this.accessToken = accessToken;
	}

	@Override
	protected BaseResult doInBackground(Void... param) {
		return NetworkClient.getInstance().acquireCheckListItem(accessToken, valueType);
	}

}
