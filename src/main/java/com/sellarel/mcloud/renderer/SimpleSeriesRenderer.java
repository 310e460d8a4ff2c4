/*
 * Settings for one series, kept in DefaultRenderer's list. Only the colour, the value display and
 * the value text size can change. Align, legend item and stroke stay fixed.
 */
package com.sellarel.mcloud.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

/**
 * How one series is drawn: its colour and the values written beside its points.
 */
public class SimpleSeriesRenderer {

	private int mColor = Color.BLUE;

	/**
	 * This is a per-series flag, separate from DefaultRenderer's chart-wide display-values flag.
	 */
	private boolean mDisplayChartValues;

	private float mChartValuesTextSize = 10;

	private final Align mChartValuesTextAlign = Align.CENTER;

	private final boolean mShowLegendItem = true;

	/**
	 * Every series shares the same SOLID stroke instance.
	 */
	private final BasicStroke mStroke = BasicStroke.SOLID;

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		mColor = color;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public float getChartValuesTextSize() {
		return mChartValuesTextSize;
	}

	public void setChartValuesTextSize(float textSize) {
		mChartValuesTextSize = textSize;
	}

	public Align getChartValuesTextAlign() {
		return mChartValuesTextAlign;
	}

	public boolean isShowLegendItem() {
		return mShowLegendItem;
	}

	public BasicStroke getStroke() {
		return mStroke;
	}
}
