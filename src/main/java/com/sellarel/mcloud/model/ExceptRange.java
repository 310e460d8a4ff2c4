package com.sellarel.mcloud.model;

/**
 * A band of abnormal values, tinted in its colour across the plot.
 */
public class ExceptRange {

	public int color;

	public double top;

	public double bottom;

	public ExceptRange(int color, double top, double bottom) {
		this.color = color;
		this.top = top;
		this.bottom = bottom;
	}
}
