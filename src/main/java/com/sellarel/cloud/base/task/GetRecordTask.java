/*
 * Runs one getRecord request in the background with the given filters and returns the client's
 * result unchanged.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 查询测量记录，结果的"down"为记录数组
 */
public class GetRecordTask extends BaseCloudTask {

	private String accessToken, type, begin, end, ids, order;
	/**
	 * limit and offset page the result; all three may be null.
	 */
	private Integer limit, offset, syncId;

	/**
	 * @param begin "起-止"的yyyyMMddHHmmss时间段，如"-20160301120000"为此前的记录
	 * @param order "desc"为新的在前
	 * @param syncId 联系人id，null为自己
	 */
	public GetRecordTask(String accessToken, String type, String begin, String end, String ids, Integer limit, Integer offset,
			String order, Integer syncId) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.begin = begin;
		this.end = end;
		this.ids = ids;
		this.limit = limit;
		this.offset = offset;
		this.order = order;
		this.syncId = syncId;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		// The arguments go to the client in constructor order, with nulls unchanged.
		return NetworkClient.getInstance().getRecord(accessToken, type, begin, end, ids, limit, offset, order, syncId);
	}
}
