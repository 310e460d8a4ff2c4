/*
 * Passes each scroll position change of the ScrollView to one listener, along with the view and
 * the new and old x and y offsets.
 */
package com.sellarel.cloud.measure.electrocardiogram.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells its listener of each scroll.
 */
public class ObservableScrollView extends ScrollView {

	private OnScrollListener mListener;

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollViewListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolls that happen before a listener is set are not reported.
		if (mListener != null) {
			mListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
