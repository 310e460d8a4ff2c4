/*
 * Sorts BaseMeasureData by measure time, latest first, by comparing the right operand's time
 * against the left's; any other type throws ClassCastException.
 */
package com.sellarel.cloud.measure;

import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

import java.util.Comparator;

public class ComparatorBaseMeasureDataUtil implements Comparator<Object>{

	/**
	 * 针对Measure按时间进行比较排序的
	 * 
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		BaseMeasureData ordata1 = (BaseMeasureData) lhs;
		BaseMeasureData ordata2 = (BaseMeasureData) rhs;
		return ordata2.getMeasureTime().compareTo(ordata1.getMeasureTime());
	}

}
