/*
 * Background task that fetches recommended articles for one record and measurement type through
 * NetworkClient, passing REQUEST_CODE to BaseTask.
 */
package com.sellarel.cloud.measure;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.BaseTask;
import com.sellarel.mcloud.network.NetworkClient;

public class CommonResultDetailRecoTask extends BaseTask {
	
	public static final int REQUEST_CODE = 0x1001;
	
	private String accessToken;
	private long recordId;
	private String measureType;
	
	/**
	 * Leaves the token and measure type null and the record id 0; doInBackground passes these
	 * values as they are.
	 */
	public CommonResultDetailRecoTask() {
		super(REQUEST_CODE);
	}
	
	/**
	 * 推荐阅读文章取回。
	 * @param accessToken
	 * @param recordId
	 * @param measureType
	 */
	public CommonResultDetailRecoTask(String accessToken, long recordId,
			String measureType) {
		super(REQUEST_CODE);
		this.accessToken = accessToken;
		this.recordId = recordId;
		this.measureType = measureType;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().obtainCommonResultRecoArticles(accessToken, recordId, measureType);
	}

}
