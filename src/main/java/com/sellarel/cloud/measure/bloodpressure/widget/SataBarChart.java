/*
 * Builds a stacked bar chart from fixed sample values: a black "data" series that holds all seven
 * values, plus seven single-point series, one per category at x 1 to 7. getView calls loadData,
 * configures the renderer created in the constructor and returns the view. Each getView call adds
 * another eight series renderers to that same renderer.
 */
package com.sellarel.cloud.measure.bloodpressure.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.BarChart;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.SimpleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.util.AbstractChart;

/**
 * Stacked bar chart with seven labelled categories at x 1 to 7. MAXY is set per instance by
 * the constructor.
 */
public class SataBarChart extends AbstractChart {
	private static final double MINY = 0;
	/**
	 * For example, bp_high 100 sets the top y label to 100 and the y axis maximum to 105.
	 */
	private double MAXY = 100;
	private XYMultipleSeriesDataset conditionDataset;
	private XYMultipleSeriesRenderer conditionRenderer;
	private Context context;

	public SataBarChart(Context context, int bp_high) {
		this.context = context;
		conditionRenderer = new XYMultipleSeriesRenderer();
		MAXY = bp_high;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDesc() {
		return null;
	}

	public void loadData() {
		// A new dataset is built on every call. The data series is added first, so it takes colour
		// index 0 and is the only one that shows values.
		conditionDataset = new XYMultipleSeriesDataset();

		XYSeries low = new XYSeries("low");
		XYSeries ideal = new XYSeries("ideal");
		XYSeries normal = new XYSeries("normal");
		XYSeries normalheigh = new XYSeries("normalheigh");
		XYSeries light = new XYSeries("light");
		XYSeries mid = new XYSeries("mid");
		XYSeries heigh = new XYSeries("heigh");
		// Each category series holds one point at its own x, with the same value the data series
		// holds at that x.
		low.add(1, 20);
		ideal.add(2, 30);
		normal.add(3, 40);
		normalheigh.add(4, 50);
		light.add(5, 40);
		mid.add(6, 30);
		heigh.add(7, 20);
		XYSeries dataSeries = new XYSeries("data");
		dataSeries.add(1, 20);
		dataSeries.add(2, 30);
		dataSeries.add(3, 40);
		dataSeries.add(4, 50);
		dataSeries.add(5, 40);
		dataSeries.add(6, 30);
		dataSeries.add(7, 20);
		conditionDataset.addSeries(dataSeries);

		conditionDataset.addSeries(low);
		conditionDataset.addSeries(ideal);
		conditionDataset.addSeries(normal);
		conditionDataset.addSeries(normalheigh);
		conditionDataset.addSeries(light);
		conditionDataset.addSeries(mid);
		conditionDataset.addSeries(heigh);
	}

	private XYMultipleSeriesRenderer setRenderer(
			XYMultipleSeriesRenderer renderer) {

		renderer.setApplyBackgroundColor(true);
		renderer.setBackgroundColor(Color.TRANSPARENT);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		renderer.setShowGridX(true);
		renderer.setShowXAxes(true);
		renderer.setShowYAxes(false);
		renderer.setPanEnabled(true, false);
		// All four pan limits are zero.
		renderer.setPanLimits(new double[] { 0, 0, 0, 0 });
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);

		return renderer;
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	@Override
	public GraphicalView getView() {
		loadData();
		int[] colors = { Color.BLACK, Color.parseColor("#F97956"),
				Color.parseColor("#28a8e7"), Color.parseColor("#28a8e7"),
				Color.parseColor("#28a8e7"), Color.parseColor("#fc7302"),
				Color.parseColor("#fc7302"), Color.parseColor("#fc7302") };
		setRenderer(conditionRenderer);

		// Eight renderers pair with the eight dataset series; only index 0, the data series,
		// displays chart values.
		for (int i = 0; i < 8; i++) {
			SimpleSeriesRenderer r = new SimpleSeriesRenderer();
			r.setColor(colors[i]);
			if (i == 0) {
				r.setDisplayChartValues(true);
			}
			r.setChartValuesTextSize(20);
			conditionRenderer.addSeriesRenderer(r);
		}

		conditionRenderer.setAxisTitleTextSize(20);
		conditionRenderer.setCustomWith(40);
		conditionRenderer.setChartTitleTextSize(20);
		conditionRenderer.setLabelsTextSize(30);
		conditionRenderer.setLabelsColor(Color.parseColor("#7E848E"));
		conditionRenderer.setShowGrid(false);
		conditionRenderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		conditionRenderer.setXLabels(0);

		conditionRenderer.setYLabels(0);

		// The blank y text labels are fixed at 0 to 100 whatever MAXY is.
		conditionRenderer.addYTextLabel(0, "");
		conditionRenderer.addYTextLabel(25, "");
		conditionRenderer.addYTextLabel(50, "");
		conditionRenderer.addYTextLabel(75, "");
		conditionRenderer.addYTextLabel(100, "");

		conditionRenderer.addXTextLabel(1, "偏低");
		conditionRenderer.addXTextLabel(2, "理想");
		conditionRenderer.addXTextLabel(3, "正常");
		conditionRenderer.addXTextLabel(4, "正常偏高");
		conditionRenderer.addXTextLabel(5, "轻度");
		conditionRenderer.addXTextLabel(6, "中度");
		conditionRenderer.addXTextLabel(7, "重度");
		// The empty label at 7.5 matches the x axis maximum passed below.
		conditionRenderer.addXTextLabel(7.5, "");

		conditionRenderer.setBarSpacing(0.2);
		conditionRenderer.setMaxLabelY(MAXY);
		conditionRenderer.setMinLabelY(MINY);

		// An x range of 0.5 to 7.5 leaves half a unit beside the bars at 1 and 7; the y range is 0
		// to MAXY + 5.
		setChartSettings(conditionRenderer, "", "", "", 0.5, 7.5, 0, MAXY + 5,
				Color.LTGRAY, Color.LTGRAY);

		return ChartFactory.getBarChartView(context, conditionDataset,
				conditionRenderer, BarChart.Type.STACKED);
	}
}
