/*
 * ORMLite entity for one stored data-access log row in table UseLog, holding a time, a TEXT
 * payload, a record type code and an agent id. Rows loaded from the table fill the annotated
 * fields. createHeader builds a marker row in memory whose type is TYPE_HEADER, and entity is an
 * in-memory slot the caller can attach a parsed object to.
 */
package com.sellarel.framework.data.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用系统中数据的存取日志
 */
@DatabaseTable(tableName = "UseLog")
public class UseLog extends BasePagingContent{

	private static final long serialVersionUID = -4438383949459788412L;
	
	@DatabaseField(columnName = "time",defaultValue="0")
	private Long time;
	@DatabaseField(columnDefinition="TEXT",columnName = "data")
	private String data;
	@DatabaseField(columnName = "type")
	private Integer type;
	@DatabaseField(columnName = "agent")
	private Long agentId;

	/**
	 * Column names for building queries; they match the columnName values above, including agent
	 * for agentId.
	 */
	public static final String NAME_FIELD_TIME = "time";
	public static final String NAME_FIELD_DATA = "data";
	public static final String NAME_FIELD_TYPE = "type";
	public static final String NAME_FIELD_AGENT = "agent";

	public static final int TYPE_RECORD_BP = 1;			//血压
	public static final int TYPE_RECORD_OXY = 2;		//血氧
	public static final int TYPE_RECORD_ET = 3;			//体温
	public static final int TYPE_RECORD_BS = 4;			//血糖
	public static final int TYPE_RECORD_FH = 5;			//胎心率
	public static final int TYPE_RECORD_ECG = 6;		//静态心电
	public static final int TYPE_RECORD_OXYL = 7;		//动态血氧
	public static final int TYPE_RECORD_FM = 8;			//胎动
	public static final int TYPE_RECORD_WEIGHT = 9;		//体重
	public static final int TYPE_RECORD_ULS = 13;		//尿液分析
	public static final int TYPE_RECORD_UP = 14;		//尿蛋白排泄
	public static final int TYPE_RECORD_ECG_SEGMENT = 61;		//动态心电片段
	public static final int TYPE_RECORD_CHECK_LIST = 62;		// 血糖化验报告单
	
	public static final int TYPE_RECORD_MAX	= 99;		//用于记录类型的最大值，所有的类型必须小于此值定义

	/**
	 * This sits above TYPE_RECORD_MAX, so a header row can never share a code with a record type.
	 */
	public static final int TYPE_HEADER = 4112;
	
	/**
	 * Not annotated, so ORMLite neither stores nor loads it.
	 */
	private Object entity;
	
	public long getTime() {
		return time;
	}

	public String getData() {
		return data;
	}

	/**
	 * Unboxes the stored Integer, so type must have been set.
	 */
	public int getType() {
		return type;
	}

	public long getAgentId() {
		return agentId;
	}
	
	public void setEntity(Object entity){
		this.entity = entity;
	}
	
	public Object getEntity(){
		return entity;
	}

	public static UseLog createHeader(long time) {
		UseLog header=new UseLog();
		header.time= time;
		header.type =TYPE_HEADER;
		return header;
	}

	@Override
	public String toString() {
		return "[ id:"+getId()
		+", type: "+getType()
		+", data: "+getData()
		+", time: "+getTime()+" ]\n";
	}



}
