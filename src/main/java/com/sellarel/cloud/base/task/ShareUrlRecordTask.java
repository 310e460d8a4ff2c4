/*
 * Requests a share link for one page. Each constructor fills only the fields its page kind needs
 * (measurement, habit record, habit plan or waveform) and leaves the rest null. doInBackground
 * passes all thirteen values to shareUrlRecord in a fixed order, nulls included, and a task
 * cancelled beforehand returns null instead of a result.
 */
package com.sellarel.cloud.base.task;

import com.sellarel.framework.task.BaseResult;
import com.sellarel.mcloud.network.NetworkClient;

/**
 * 获取分享链接
 * 
 */
public class ShareUrlRecordTask extends BaseCloudTask {

	
	/**
	 * Fixed values offered for subType; the constructors still accept any string.
	 */
	public static final String 	SUBTYPE_SEGMENT="segment";
	public static final String 	SUBTYPE_TABLE="table";
	public static final String 	SUBTYPE_STATS="stats";
	public static final String 	SUBTYPE_CHART="chart";
	public static final String 	SUBTYPE_CHART_1="chart1";
	public static final String 	SUBTYPE_CHART_7="chart7";
	public static final String 	SUBTYPE_CHART_14="chart14";
	public static final String 	SUBTYPE_CHART_30="chart30";
	
	
	private String accessToken;
	
	/**
	 * 来源类型
	 */
	private String type;
	
	
	private String subType;

	private Integer syncId;

	/**
	 * 分享计划的id
	 */
	private Integer groupId;

	/**
	 * 分享波形的id
	 */
	private Integer recordId;
	
	
	/**
	 * 	最近的标识
	 */
	private String recent;
	
	/**
	 * 时间就按照xxxx-xx的格式去传，xxxx-mm由分享出来的页面中的数据决定
	 */
	private String month;
	
	/**
	 * 分段Id
	 */
	private Integer segmentId;
	
	
	/**
	 * 分享源 
	 */
	private String from;

	/**
	 * 预览时间段 
	 */
	private Integer period;
	
	/**  
	 *  item目录 
	 */
	private String itemType; 

	/**
	 * 分享与被分享的关系
	 */
	private String hover;
	
	/**
	 * 分享测量页面
	 */
	public ShareUrlRecordTask(String accessToken, String type,
			String subType,String hover, String from) {
		// Measurement form: only type, subType, hover and from are set, so itemType, period and
		// all IDs are sent as null.
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.subType=subType;
		this.hover=hover;
		this.from=from;
	}
	
	/**
	 * 分享测量页面
	 */
	public ShareUrlRecordTask(String accessToken, String type,
			String subType,String itemType,String hover, String from) {
		// Same as the first constructor plus itemType; period stays null.
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.subType=subType;
		this.hover=hover;
		this.from=from;
		this.itemType=itemType;
	}
	
	/**
	 * 分享测量页面
	 */
	public ShareUrlRecordTask(String accessToken, String type,
			String subType,String hover, String from,Integer period) {
		// Same as the first constructor plus period; itemType stays null.
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.subType=subType;
		this.hover=hover;
		this.from=from;
		this.period=period;
	}
	
	
	
	/**
	 * 分享习惯记录页面
	 */
	public ShareUrlRecordTask(String accessToken, String type,
			Integer recordId,String recent,String month) {
		// Habit-record form: type, recordId, recent and month are set, so subType, hover and from
		// are sent as null.
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.month=month;
		this.recordId = recordId;
		this.recent=recent;
	}

	/**
	 * 分享习惯计划页面
	 */
	public ShareUrlRecordTask(String accessToken, String type,
			Integer syncId, Integer groupId) {
		// Habit-plan form: only syncId and groupId identify the page; recordId and segmentId stay
		// null.
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.groupId = groupId;
		this.syncId = syncId;
	}

	/**
	 * 分享波形页面
	 */
	public ShareUrlRecordTask(String accessToken, String type, String subType,
			Integer syncId, Integer recordId, Integer segmentId) {
		// Waveform form: syncId comes before recordId and segmentId in the parameters; groupId,
		// month and the other fields stay null.
		super(0);
		this.accessToken = accessToken;
		this.type = type;
		this.recordId=recordId;
		this.segmentId = segmentId;
		this.subType=subType;
		this.syncId = syncId;
	}

	@Override
	protected BaseResult doInBackground(Void... params) {
		// isCancelled is checked once before the request; a cancellation during the request still
		// returns its result.
		return isCancelled() ? null : NetworkClient.getInstance().shareUrlRecord(
				accessToken, type, subType,hover,from,syncId, groupId,recordId,recent,segmentId,month,period,itemType);
	}
}
