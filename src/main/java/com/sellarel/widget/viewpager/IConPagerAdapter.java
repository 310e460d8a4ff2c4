package com.sellarel.widget.viewpager;

/**
 * A pager adapter with an icon for each page.
 */
public interface IConPagerAdapter {

	int getIconResId(int index);
}
