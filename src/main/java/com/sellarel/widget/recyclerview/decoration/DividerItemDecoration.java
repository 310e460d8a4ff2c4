package com.sellarel.widget.recyclerview.decoration;

import android.content.Context;

/**
 * The support library's divider between the rows of a list.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	/**
	 * @param orientation 1 (vertical) or 0 (horizontal)
	 */
	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
