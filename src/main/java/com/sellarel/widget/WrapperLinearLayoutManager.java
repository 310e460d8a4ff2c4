package com.sellarel.widget;

import android.content.Context;

/**
 * The same as FullyLinearLayoutManager.
 */
public class WrapperLinearLayoutManager extends FullyLinearLayoutManager {

	public WrapperLinearLayoutManager(Context context) {
		super(context);
	}
}
