package com.sellarel.mcloud.renderer;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.sellarel.mcloud.chart.PointStyle;

/**
 * How one line or point series is drawn.
 */
public class XYSeriesRenderer extends SimpleSeriesRenderer {

	private PointStyle mPointStyle = PointStyle.POINT;

	private boolean mFillPoints;

	private float mLineWidth = 1;

	/** Points drawn as circles get a light centre shading into the colour. */
	private boolean mGradientEnabled;

	/** The picture drawn for each point in the IMAGE style. */
	private Bitmap mCustomImage;

	public PointStyle getPointStyle() {
		return mPointStyle;
	}

	public void setPointStyle(PointStyle style) {
		mPointStyle = style;
	}

	public boolean isFillPoints() {
		return mFillPoints;
	}

	public void setFillPoints(boolean fill) {
		mFillPoints = fill;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	/** No series here is filled below its line. */
	public boolean isFillBelowLine() {
		return false;
	}

	public int getFillBelowLineColor() {
		return Color.TRANSPARENT;
	}

	public boolean isGradientEnabled() {
		return mGradientEnabled;
	}

	public void setGradientEnabled(boolean enabled) {
		mGradientEnabled = enabled;
	}

	public Bitmap getCustomImage() {
		return mCustomImage;
	}

	public void setCustomImage(Bitmap image) {
		mCustomImage = image;
	}
}
