/*
 * Gates the pager's own touch handling on one flag, so drags either reach ViewPager as usual or
 * are refused entirely.
 */
package com.sellarel.widget.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; its pages still change through setCurrentItem.
 */
public class PageEnableViewPager extends ViewPager {

	private boolean pagingEnabled = true;

	public PageEnableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When disabled the super call is skipped, so the pager never intercepts and its children
		// keep getting the touch stream.
		return pagingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return pagingEnabled && super.onTouchEvent(ev);
	}
}
