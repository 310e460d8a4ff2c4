/*
 * Exchanges ECG data with the server in one ecgDataSync call whose mode is op, usually one of the
 * three constants; the constructors only store their arguments, and the shorter one leaves
 * recordID null.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 同步心电数据
 */
public class EcgSyncTask extends BaseCloudTask {
	/**
	 * Values for op naming the operation passed to the server: append, get a segment or put a
	 * segment.
	 */
	public static final String ECG_OP_APPEND = "append";
	public static final String CG_OP_GET_SEGMENT = "get-segment";
	public static final String ECG_OP_PUT_SEGMENT = "put-segment";
	private String accessToken;
	private String op;// 操作的模式
	private String measureuid; // 测量值的uid
	private Integer recordID;
	private String segmentid;
	private String upData;

	public EcgSyncTask(String accessToken, String op, String measureuid, String segmentid, String uploaddata) {
		super(0);
		this.accessToken = accessToken;
		this.op = op;
		this.measureuid = measureuid;
		this.segmentid = segmentid;
		this.upData = uploaddata;
	}

	public EcgSyncTask(String accessToken, String op, String measureuid, Integer recordID, String segmentid, String uploaddata) {
		super(0);
		this.accessToken = accessToken;
		this.op = op;
		this.measureuid = measureuid;
		this.recordID = recordID;
		this.segmentid = segmentid;
		this.upData = uploaddata;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {

		// Fields the chosen constructor did not set are passed as null.
		return NetworkClient.getInstance().ecgDataSync(accessToken, op, measureuid, recordID, segmentid, upData);
	}
}
