package com.sellarel.mcloud.model;

/**
 * The point a tap landed on.
 */
public class SeriesSelection {

	private final double mXValue;

	public SeriesSelection(double xValue) {
		mXValue = xValue;
	}

	public double getXValue() {
		return mXValue;
	}
}
