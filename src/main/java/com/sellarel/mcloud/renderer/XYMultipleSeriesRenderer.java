package com.sellarel.mcloud.renderer;

import android.graphics.Color;
import android.graphics.Paint.Align;

import com.sellarel.mcloud.model.ExceptRange;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * What an x/y chart shows: the visible ranges, how far it pans, and its axes, labels and grid.
 */
public class XYMultipleSeriesRenderer extends DefaultRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	private Orientation mOrientation = Orientation.HORIZONTAL;

	private double mXAxisMin = Double.NaN;

	private double mXAxisMax = Double.NaN;

	private double mYAxisMin = Double.NaN;

	private double mYAxisMax = Double.NaN;

	/** The x range a pan may not leave, as { minX, maxX, minY, maxY }; null for none. */
	private double[] mPanLimits;

	private int mXLabels = 5;

	private int mYLabels = 5;

	/** The y labels run from here to mMaxLabelY; NaN for the y axis range. */
	private double mMinLabelY = Double.NaN;

	private double mMaxLabelY = Double.NaN;

	private final Map<Double, String> mXTextLabels = new TreeMap<Double, String>();

	private final Map<Double, String> mYTextLabels = new TreeMap<Double, String>();

	private int mXLabelsColor = Color.LTGRAY;

	private int mYLabelsColor = Color.LTGRAY;

	private Align mYLabelsAlign = Align.RIGHT;

	private Align mYAxisAlign = Align.LEFT;

	private float mYLabelsPadding = 4;

	private final float mXLabelsPadding = 0;

	private final float mXLabelsAngle = 0;

	private float mPointSize = 3;

	private boolean mShowXAxes = true;

	private boolean mShowYAxes = true;

	private final boolean mXRoundedLabels = true;

	private double mBarSpacing;

	/** Bar width in pixels; 0 lets the bars fill their slot. */
	private float mCustomWith;

	/** The x step between labels of a time trend, in milliseconds; null to choose one. */
	private Double mCycleMode;

	private boolean mXGridDash;

	private boolean mYGridDash;

	private double mCeilYValue = Double.NaN;

	private double mFloorYValue = Double.NaN;

	private int mAbnormalColor = Color.TRANSPARENT;

	/** How far from a point, in pixels, a tap still selects it. */
	private float mSelectableBuffer = 15;

	/** Stroke width of the ticks on an x axis drawn at the top. */
	private float mTimeScatterLabelWidth = 1;

	/** Length of those ticks. */
	private float mXScaleLength;

	private boolean mXAxisInTop;

	private boolean mXLabelInTop;

	/** Room above the plot for x labels drawn at the top. */
	private float mXTopSpace;

	public Orientation getOrientation() {
		return mOrientation;
	}

	public void setOrientation(Orientation orientation) {
		mOrientation = orientation;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public double[] getPanLimits() {
		return mPanLimits;
	}

	public void setPanLimits(double[] panLimits) {
		mPanLimits = panLimits;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public int getYLabels() {
		return mYLabels;
	}

	public void setYLabels(int yLabels) {
		mYLabels = yLabels;
	}

	public double getMinLabelY() {
		return Double.isNaN(mMinLabelY) ? mYAxisMin : mMinLabelY;
	}

	public void setMinLabelY(double minLabelY) {
		mMinLabelY = minLabelY;
	}

	public double getMaxLabelY() {
		return Double.isNaN(mMaxLabelY) ? mYAxisMax : mMaxLabelY;
	}

	public void setMaxLabelY(double maxLabelY) {
		mMaxLabelY = maxLabelY;
	}

	public void addXTextLabel(double x, String text) {
		mXTextLabels.put(x, text);
	}

	public Double[] getXTextLabelLocations() {
		return mXTextLabels.keySet().toArray(new Double[0]);
	}

	public String getXTextLabel(Double x) {
		return mXTextLabels.get(x);
	}

	public void clearXTextLabels() {
		mXTextLabels.clear();
	}

	public void addYTextLabel(double y, String text) {
		mYTextLabels.put(y, text);
	}

	public Map<Double, String> getYTextLabels() {
		return mYTextLabels;
	}

	public void clearYTextLabels() {
		mYTextLabels.clear();
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getYLabelsColor() {
		return mYLabelsColor;
	}

	/** Only one y scale is drawn, so the scale index is not used. */
	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor = color;
	}

	/** Sets the colour of the axis labels, both x and y. */
	public void setLabelsColor(int color) {
		mXLabelsColor = color;
		mYLabelsColor = color;
	}

	public Align getYLabelsAlign() {
		return mYLabelsAlign;
	}

	public void setYLabelsAlign(Align align) {
		mYLabelsAlign = align;
	}

	public Align getYAxisAlign() {
		return mYAxisAlign;
	}

	/** Only one y scale is drawn, so the scale index is not used. */
	public void setYAxisAlign(Align align, int scale) {
		mYAxisAlign = align;
	}

	public float getYLabelsPadding() {
		return mYLabelsPadding;
	}

	public void setYLabelsPadding(float padding) {
		mYLabelsPadding = padding;
	}

	public float getXLabelsPadding() {
		return mXLabelsPadding;
	}

	public float getXLabelsAngle() {
		return mXLabelsAngle;
	}

	/** No axis title is drawn, so its size does not matter. */
	public void setAxisTitleTextSize(float textSize) {
	}

	public float getPointSize() {
		return mPointSize;
	}

	public void setPointSize(float size) {
		mPointSize = size;
	}

	public boolean isShowXAxes() {
		return mShowXAxes;
	}

	public void setShowXAxes(boolean show) {
		mShowXAxes = show;
	}

	public boolean isShowYAxes() {
		return mShowYAxes;
	}

	public void setShowYAxes(boolean show) {
		mShowYAxes = show;
	}

	public void setShowYAxis(boolean show) {
		setShowYAxes(show);
	}

	public boolean isXRoundedLabels() {
		return mXRoundedLabels;
	}

	public double getBarSpacing() {
		return mBarSpacing;
	}

	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public float getCustomWith() {
		return mCustomWith;
	}

	public void setCustomWith(float width) {
		mCustomWith = width;
	}

	public Double getCycleMode() {
		return mCycleMode;
	}

	public void setCycleMode(Double cycleMode) {
		mCycleMode = cycleMode;
	}

	public boolean isXGridDash() {
		return mXGridDash;
	}

	public boolean isYGridDash() {
		return mYGridDash;
	}

	/** Dashes the horizontal (x) and the vertical (y) grid lines. */
	public void setGridDash(boolean x, boolean y) {
		mXGridDash = x;
		mYGridDash = y;
	}

	/** The normal band: values above ceil or below floor are abnormal. */
	public void setLimitedLine(double ceil, double floor) {
		mCeilYValue = ceil;
		mFloorYValue = floor;
	}

	public double getCeilYValue() {
		return mCeilYValue;
	}

	public double getFloorYValue() {
		return mFloorYValue;
	}

	public void setAbnormalColor(int color) {
		mAbnormalColor = color;
	}

	/**
	 * The bands outside the limited lines, tinted with the abnormal colour; null when either is
	 * unset.
	 */
	public List<ExceptRange> getRangeList() {
		if (Double.isNaN(mCeilYValue) || Color.alpha(mAbnormalColor) == 0) {
			return null;
		}
		int tint = mAbnormalColor & 0x00ffffff | 0x0c000000;
		List<ExceptRange> ranges = new ArrayList<ExceptRange>();
		ranges.add(new ExceptRange(tint, Math.max(mYAxisMax, mCeilYValue), mCeilYValue));
		ranges.add(new ExceptRange(tint, mFloorYValue, Math.min(mYAxisMin, mFloorYValue)));
		return ranges;
	}

	public float getSelectableBuffer() {
		return mSelectableBuffer;
	}

	public void setSelectableBuffer(float buffer) {
		mSelectableBuffer = buffer;
	}

	public float getTimeScatterLabelWidth() {
		return mTimeScatterLabelWidth;
	}

	public void setTimeScatterLabelWidth(float width) {
		mTimeScatterLabelWidth = width;
	}

	public float getXScaleLength() {
		return mXScaleLength;
	}

	public void setXScaleLength(float length) {
		mXScaleLength = length;
	}

	public boolean isXAxisInTop() {
		return mXAxisInTop;
	}

	public void setXAxisInTop(boolean inTop) {
		mXAxisInTop = inTop;
	}

	public boolean isXLabelInTop() {
		return mXLabelInTop;
	}

	public void setXLabelInTop(boolean inTop) {
		mXLabelInTop = inTop;
	}

	public float getXTopSpace() {
		return mXTopSpace;
	}

	public void setXTopSpace(float space) {
		mXTopSpace = space;
	}
}
