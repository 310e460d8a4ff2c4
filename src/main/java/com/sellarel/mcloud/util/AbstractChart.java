package com.sellarel.mcloud.util;

import android.content.Context;
import android.content.Intent;

import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.widget.chart.R;

/**
 * Base of the charts that build their own view.
 */
public abstract class AbstractChart {

	public abstract GraphicalView getView();

	public abstract String getName();

	public abstract String getDesc();

	public abstract Intent getIntent();

	/** A renderer with one series renderer per colour, in the given point styles. */
	protected XYMultipleSeriesRenderer buildRenderer(Context context, int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setLabelsTextSize(context.getResources().getDimension(R.dimen.trend_label_textSize));
		for (int i = 0; i < colors.length; i++) {
			XYSeriesRenderer seriesRenderer = new XYSeriesRenderer();
			seriesRenderer.setColor(colors[i]);
			seriesRenderer.setPointStyle(styles[i]);
			seriesRenderer.setLineWidth(context.getResources().getDimension(R.dimen.trend_line_width));
			renderer.addSeriesRenderer(seriesRenderer);
		}
		return renderer;
	}

	/**
	 * Sets the ranges and colours of the axes; a null x bound is left as it is. Titles are not
	 * drawn.
	 */
	protected void setChartSettings(XYMultipleSeriesRenderer renderer, String title, String xTitle, String yTitle, Number xMin, Number xMax, double yMin,
			double yMax, int axesColor, int labelsColor) {
		if (xMin != null) {
			renderer.setXAxisMin(xMin.doubleValue());
		}
		if (xMax != null) {
			renderer.setXAxisMax(xMax.doubleValue());
		}
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
}
