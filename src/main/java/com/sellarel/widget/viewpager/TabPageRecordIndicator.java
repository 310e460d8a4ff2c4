package com.sellarel.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tabs over the pages of a record (data centre, archive).
 */
public class TabPageRecordIndicator extends TabPageIndicator {

	public TabPageRecordIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
