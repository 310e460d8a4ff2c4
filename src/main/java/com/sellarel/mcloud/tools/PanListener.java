package com.sellarel.mcloud.tools;

/**
 * Told each time a drag has moved the chart's x range.
 */
public interface PanListener {

	void panApplied();
}
