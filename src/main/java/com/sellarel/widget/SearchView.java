package com.sellarel.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's SearchView.
 */
public class SearchView extends android.support.v7.widget.SearchView {

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
