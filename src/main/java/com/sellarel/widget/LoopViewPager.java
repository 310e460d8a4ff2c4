package com.sellarel.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager for pages that go round: position 0 shows the last item and position 1 the first.
 */
public class LoopViewPager extends ViewPager {

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The item shown at a pager position, for count items.
	 */
	public static int toRealPosition(int position, int count) {
		return count == 0 ? 0 : ((position - 1) % count + count) % count;
	}
}
