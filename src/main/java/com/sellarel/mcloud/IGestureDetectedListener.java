package com.sellarel.mcloud;

import com.sellarel.mcloud.tools.ZoomSelector;

/**
 * Told when a pinch on a chart asks for another range.
 */
public interface IGestureDetectedListener {

	void onDelta(ZoomSelector.Operate state);
}
