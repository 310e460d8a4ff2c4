package com.sellarel.cloud.base.controller.module.measure;

import android.content.Context;

import java.io.Serializable;

/**
 * 当测量对象的需要测量引导时，调用本接口。
 * 
 */
public interface MeasureGuide extends Serializable {

	/**
	 * URL,完整的URL链接
	 * 
	 * @return 提供可供查询的URL链接
	 */
	public String getGuideUrl();

	/**
	 * title,标题
	 * 
	 * @return 提供测量指南的标题
	 */
	public String getGuideTitle();

	/**
	 * 打开测量指南页面。
	 */
	public void gotoGuideView(Context context);

}
