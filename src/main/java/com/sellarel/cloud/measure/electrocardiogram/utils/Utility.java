/*
 * Sizes a ListView to show all its rows at once by measuring every adapter item and setting the
 * summed height on its layout params.
 */
package com.sellarel.cloud.measure.electrocardiogram.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Utility {

	/**
	 * 根据ListView的内容来动态的设置ListView的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			//listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			//计算子项View的宽高
			listItem.measure(0, 0);
			//统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n-1 dividers, so three 50px rows with a 2px divider give 150 + 4 = 154; an
		// empty adapter gives 0.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

}
