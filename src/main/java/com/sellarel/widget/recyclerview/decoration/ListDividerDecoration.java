package com.sellarel.widget.recyclerview.decoration;

import android.content.Context;

/**
 * The divider between the rows of a list.
 */
public class ListDividerDecoration extends DividerItemDecoration {

	public ListDividerDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
