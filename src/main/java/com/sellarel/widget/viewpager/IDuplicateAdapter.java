package com.sellarel.widget.viewpager;

/**
 * A pager adapter whose tabs show a count over a title.
 */
public interface IDuplicateAdapter {

	TabPageDuplicateIndicator.PagerTitle getDuplicateTitle(int position);
}
