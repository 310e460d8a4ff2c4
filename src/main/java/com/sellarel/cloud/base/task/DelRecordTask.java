/*
 * Deletes records on the server, either one by int ID or several by an ID string; flag records
 * which constructor was used and decides which delRecord overload runs.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 删除数据任务
 */
public class DelRecordTask extends BaseCloudTask {

	private String accessToken;

	/**
	 * 1 for a single record, 2 for several; only the constructors set it.
	 */
	private int flag;
	private int recordId;
	private String recordIds;
	private String type;

	/**
	 * 构造函数，当需要删除单条数据记录时调用。
	 * 
	 * @param accessToken
	 * @param type
	 * @param recordId
	 */
	public DelRecordTask(String accessToken, String type, int recordId) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.recordId = recordId;
		this.flag = 1;
	}

	/**
	 * 构造函数，当需要删除多条数据记录时调用。
	 * 
	 * @param accessToken
	 * @param type
	 * @param recordIds
	 */
	public DelRecordTask(String accessToken, String type, String recordIds) {
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.recordIds = recordIds;
		this.flag = 2;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		// flag 1 passes the single ID boxed as Integer; any other value uses the recordIds string.
		return flag == 1 ? NetworkClient.getInstance().delRecord(accessToken, type, Integer.valueOf(recordId)) : NetworkClient.getInstance().delRecord(accessToken, type, recordIds);
	}
}
