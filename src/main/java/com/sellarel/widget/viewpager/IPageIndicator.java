package com.sellarel.widget.viewpager;

import android.support.v4.view.ViewPager;

/**
 * An indicator that follows a ViewPager.
 */
public interface IPageIndicator {

	void setViewPager(ViewPager view);

	/**
	 * The indicator listens to the pager; this listener is told of the pager's changes after it.
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Rebuilds the indicator from the pager's adapter.
	 */
	void notifyDataSetChanged();
}
