/*
 * doInBackground runs on the task's background thread and makes one requestBill call through the
 * NetworkClient singleton with the request given at construction. It returns that BaseResult
 * unchanged for the base task to deliver.
 */
package com.sellarel.mcloud.task;

import com.sellarel.cloud.base.task.BaseCloudTask;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.data.bean.AccessRequestAssembler;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 获取账单记录与余额。
 */
public class RequestBillTask extends BaseCloudTask {

	private final AccessRequestAssembler request;

	public RequestBillTask(AccessRequestAssembler request) {
		super(0);
		this.request = request;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		return NetworkClient.getInstance().requestBill(request);
	}
}
