/*
 * Lets each device module map a record's state, given as a measurement record or a raw state int,
 * to an Android resource id or resource URI.
 */
package com.sellarel.cloud.base.controller.module.inf.chat;

import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

/**
 * 将BaseMeasureData.java中定义的Record状态和指标状态，
 * 分拆为资源描述和资源id，交由设备分别定义和搜集.
 * 
 */
public interface IModuleChatRecord {

	/**
	 * Sentinel -1; ModuleProxy passes -1 as the state when given a null state.
	 */
	public final static int INVALID = -1;

	public int getRecordStateResourceId(BaseMeasureData baseMeasureData);

	public int getRecordStateResourceId(int state);

	public String getRecordStateResourceUri(int state);

}
