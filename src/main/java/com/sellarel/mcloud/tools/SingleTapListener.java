package com.sellarel.mcloud.tools;

import android.view.MotionEvent;

/**
 * Told of a tap on the chart, after the chart has found the point it selects.
 */
public interface SingleTapListener {

	void onSingleTap(MotionEvent e);
}
