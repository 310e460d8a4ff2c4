/*
 * Two distinct public int constants used as type markers.
 */
package com.sellarel.cloud.datacenter;

public class Type {
	
	/**
	 * 单项检测详情
	 */
	public static final int SINGLE_DETAIL = 0x10000001;
	
	/**
	 * 最终类别用于区别数据中心
	 */
	public static final int DATA_CENTER   = 0x20000001;

}
