package com.sellarel.mcloud.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * What a chart draws around its series: background, margins, axes, labels, grid, legend, and
 * whether touch pans or zooms it.
 */
public class DefaultRenderer {

	private int mBackgroundColor = Color.TRANSPARENT;

	private boolean mApplyBackgroundColor;

	/** Top, left, bottom, right, in pixels. */
	private int[] mMargins = { 20, 30, 10, 20 };

	private int mMarginsColor = Color.TRANSPARENT;

	private int mAxesColor = Color.LTGRAY;

	private float mLabelsTextSize = 10;

	private final float mLegendTextSize = 12;

	private boolean mShowLegend = true;

	private final boolean mShowLabels = true;

	private boolean mShowGridX;

	private boolean mShowGridY;

	private final int mGridColor = Color.argb(75, 200, 200, 200);

	private boolean mPanXEnabled = true;

	/** Every series writes its values beside its points. */
	private boolean mDisplayValues;

	/** The chart sits in a scrolling parent, which must leave its drags to it. */
	private boolean mInScroll;

	private final List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	/** No chart title is drawn, so its size does not matter. */
	public void setChartTitleTextSize(float textSize) {
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setShowLegend(boolean show) {
		mShowLegend = show;
	}

	public boolean isShowLabels() {
		return mShowLabels;
	}

	public boolean isShowGridX() {
		return mShowGridX;
	}

	public void setShowGridX(boolean show) {
		mShowGridX = show;
	}

	public boolean isShowGridY() {
		return mShowGridY;
	}

	public void setShowGridY(boolean show) {
		mShowGridY = show;
	}

	public void setShowGrid(boolean show) {
		mShowGridX = show;
		mShowGridY = show;
	}

	public int getGridColor() {
		return mGridColor;
	}

	public boolean isPanXEnabled() {
		return mPanXEnabled;
	}

	/** Only the x range pans. */
	public void setPanEnabled(boolean x, boolean y) {
		mPanXEnabled = x;
	}

	/** A pinch never zooms the chart itself; it goes to the view's gesture listeners. */
	public void setZoomEnabled(boolean x, boolean y) {
	}

	public boolean isDisplayValues() {
		return mDisplayValues;
	}

	public void setDisplayValues(boolean display) {
		mDisplayValues = display;
	}

	public boolean isInScroll() {
		return mInScroll;
	}

	public void setInScroll(boolean inScroll) {
		mInScroll = inScroll;
	}
}
