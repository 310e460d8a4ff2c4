package com.sellarel.cloud.measure;

import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

import java.util.List;

/**
 * 可转换的数据监听器接口。
 * 
 *
 */
public interface IConvertDataListener {
	/**
	 * 当被选中时回调
	 * 
	 * @param selected
	 */
	public void OnSelected(BaseMeasureData selected);

	/**
	 * 第一个数据
	 * 
	 * @param first
	 */
	public void OnFirstPointPosition(BaseMeasureData first);

	/**
	 * 无法转换的数据。
	 * @param convertErrorList
	 * @param convertOkList
	 */
	public void ConvertExceptionList(List<BaseMeasureData> convertErrorList,List<BaseMeasureData> convertOkList);
}
