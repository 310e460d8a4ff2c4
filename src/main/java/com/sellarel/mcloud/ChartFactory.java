package com.sellarel.mcloud;

import android.content.Context;

import com.sellarel.mcloud.chart.BarChart;
import com.sellarel.mcloud.chart.LineChart;
import com.sellarel.mcloud.chart.TimeChart;
import com.sellarel.mcloud.chart.TimeSpecialChart;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;

import java.util.Arrays;

/**
 * Builds the chart views.
 */
public class ChartFactory {

	/** A trend over time with time-rounded labels and selectable points. */
	public static GraphicalView getTimeSpecialChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		TimeSpecialChart chart = new TimeSpecialChart(context, dataset, renderer);
		chart.setDateFormat(format);
		return new GraphicalView(context, chart);
	}

	/** Points over time, each drawn as the renderer's point style, such as an image. */
	public static GraphicalView getTimeScatterChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		String[] types = new String[dataset.getSeriesCount()];
		Arrays.fill(types, "Scatter");
		return new GraphicalView(context, new TimeChart(dataset, renderer, format, types));
	}

	/** Each series drawn in its own type: "Line", "Cubic", "Scatter" or "InContinue". */
	public static GraphicalView getCombinedXYChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String[] types) {
		return new GraphicalView(context, new LineChart(dataset, renderer, types));
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, new BarChart(dataset, renderer, type));
	}

	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, new LineChart(context, dataset, renderer));
	}

	/** Lines over time, with x labels in the date format. */
	public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
		return new GraphicalView(context, new TimeChart(dataset, renderer, format, null));
	}
}
