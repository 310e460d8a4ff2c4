/*
 * Replaces the base tab title with two lines read from the adapter, the count first and the title
 * below it.
 */
package com.sellarel.widget.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;

/**
 * Tabs that show a count over a title, both from an IDuplicateAdapter.
 */
public class TabPageDuplicateIndicator extends TabPageIndicator {

	public static class PagerTitle {

		private final String count, title;

		public PagerTitle(String count, String title) {
			this.count = count;
			this.title = title;
		}
	}

	public TabPageDuplicateIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected CharSequence getTitle(PagerAdapter adapter, int position) {
		// The pager's adapter must implement IDuplicateAdapter; any other adapter throws
		// ClassCastException here.
		PagerTitle title = ((IDuplicateAdapter) adapter).getDuplicateTitle(position);
		return title.count + "\n" + title.title;
	}
}
