/*
 * Adds nothing to BaseMeasureData and has no table annotation of its own.
 */
package com.sellarel.mcloud.data.bean.dbtable;

/**
 * 心电模块的测量数据类型，其记录见{@link Record}。
 */
public class ElectroCardioGram extends BaseMeasureData {

	private static final long serialVersionUID = 1L;
}
