/*
 * Keeps one centred TextView tab per adapter page in a horizontal LinearLayout and restyles them
 * when the pager selects a page. The indicator registers itself as the pager's page-change
 * listener and passes every callback on to the optional listener after its own work.
 * notifyDataSetChanged reads the pager, so setViewPager must come first; setViewPager itself
 * rebuilds the tabs.
 */
package com.sellarel.widget.viewpager;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one for each page title of the pager; the current page's tab is highlighted and a
 * click on a tab opens its page.
 */
public class TabPageIndicator extends HorizontalScrollView implements IPageIndicator, ViewPager.OnPageChangeListener {

	private final LinearLayout tabs;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Detaching from the previous pager stops its page changes from restyling these tabs.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		tabs.removeAllViews();
		PagerAdapter adapter = viewPager.getAdapter();
		// Twelve density-independent pixels; at density 2 this is 24 px left and right and 12 px
		// above and below.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		// A null adapter leaves the row empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// The final copy is what each tab's click listener captures to open its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(getTitle(adapter, i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the row, which
			// fill-viewport stretches to the view's width.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// After a rebuild only the pager's current page is highlighted; a position past the last
		// tab highlights none.
		select(viewPager.getCurrentItem());
	}

	/**
	 * Subclasses override this to change each tab's text.
	 */
	protected CharSequence getTitle(PagerAdapter adapter, int position) {
		return adapter.getPageTitle(position);
	}

	/**
	 * Sets selected state, white text on the accent colour for the chosen tab, and dark text on
	 * white for all others.
	 */
	private void select(int position) {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? Color.WHITE : Color.parseColor("#333333"));
			tab.setBackgroundColor(i == position ? Color.parseColor("#38D2D4") : Color.WHITE);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		select(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
