/*
 * Draws a pannable time-trend chart of blood pressure readings, with one line each for the high,
 * low and rate values. Readings come from the controller one page at a time through uploadData.
 * Each reading is keyed by its measure time in milliseconds, both in allData and in the three base
 * series. Unhealthy readings are also copied into the abnormal series, and the one selected
 * reading sits in the three selected series. getView must run first: it builds the renderer and
 * dataset, loads pages until the visible range is covered, and attaches the tap and pan listeners
 * that setInterval and removePoint rely on through view and renderer.
 */
package com.sellarel.cloud.measure.bloodpressure.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.model.SeriesSelection;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.mcloud.tools.SingleTapListener;
import com.sellarel.mcloud.util.ChartTool;
import com.sellarel.widget.chart.R;

import java.util.List;

public class BloodPressureScalableTrend extends CloudChart<BloodPressure> {
	/**
	 * CEILY and FLOORY go to setLimitedLine, and MINY and MAXY bound the y labels. The y axis
	 * itself runs from 20 to 180 + 26 = 206, so a value clamped to 200 still fits inside the plot.
	 */
	private static final double CEILY = 130;
	private static final double FLOORY = 70;
	private static final double MINY = 20;
	private static final double MAXY = 180;
	private XYMultipleSeriesDataset dataset;
	GraphicalView view;

	/**
	 * Each series uses the same x keys as allData, so an x value from any series can be used to
	 * look up its reading.
	 */
	private XYSeries highSeries = new XYSeries("matrix");
	private XYSeries lowSeries = new XYSeries("series2");
	private XYSeries rateSeries = new XYSeries("heart");

	/**
	 * These series hold only readings whose isHealthState is false; they are drawn with
	 * abnormalColor over the base series.
	 */
	private XYSeries abnormalHighSeries = new XYSeries("matrix");
	private XYSeries abnormalLowSeries = new XYSeries("series2");
	private XYSeries abnormalRateSeries = new XYSeries("heart");

	/**
	 * Each of these holds at most one point. loadFirstSelected replaces it when its x is no longer
	 * a key in allData.
	 */
	XYSeries selectedHighSeries = new XYSeries("");
	XYSeries selectedLowSeries = new XYSeries("");
	XYSeries selectedRateSeries = new XYSeries("");
	/**
	 * These colours must stay in step with the colour array order in getView.
	 */
	int normalColor1 = Color.parseColor("#00aeff");
	int normalColor2 = Color.parseColor("#44d9de");
	int normalColor3 = Color.parseColor("#ec4c54");
	int abnormalColor = Color.parseColor("#fa8b28");
	private String format = "HH:mm";

	public BloodPressureScalableTrend(Context context) {
		super(context);
	}

	@Override
	protected void initController() {
		// The controller is bound to the current account before uploadData reads any page from it.
		controller = new BloodPressureController();
		controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * Clamps a value to the drawable range: null and values up to 10 become 10, values from 200 become 200.
	 */
	public double handleCriticalMethod(Float f) {
		if (f == null) {
			return 10;
		}
		// For example, 250 returns 200, 5 returns 10 and 120 returns 120.
		if (f >= 200.0f) {
			return 200;
		}
		if (f <= 10.0f) {
			return 10;
		}
		return f;
	}

	/**
	 * The selected series are not cleared here, so a selection survives a reload if its key is
	 * loaded again.
	 */
	private void initLoadData() {
		this.allData.clear();
		this.highSeries.clear();
		this.lowSeries.clear();
		this.rateSeries.clear();

		this.abnormalHighSeries.clear();
		this.abnormalLowSeries.clear();
		this.abnormalRateSeries.clear();
		uploadData(true);
	}

	@Override
	public void setInterval(ChartTool.TrendType type) {
		super.setInterval(type);
		// The interval change moves the axis range, so pages are loaded to cover it and the
		// selection is checked again before redrawing.
		uploadDataIfNecessary();
		loadFirstSelected();
		view.invalidate();
	}

	private boolean uploadData(boolean firstLoad) {
		// firstLoad is passed through to the controller; a null page is treated like an empty one.
		List<BloodPressure> list = controller.readDownPageFromLocalWithoutCache(firstLoad);
		for (int i = 0; i < (list == null ? 0 : list.size()); i++) {
			BloodPressure bp = list.get(i);
			// Multiplying by 1000 puts the key on the millisecond scale that getView's axis bounds
			// use.
			double xKey = bp.getMeasureTime() * 1000L;
			allData.put(xKey, bp);
			highSeries.add(xKey, handleCriticalMethod(bp.getHigh()));
			lowSeries.add(xKey, handleCriticalMethod(bp.getLow()));
			// Adding 0.0f turns the rate into a float so it can be boxed to the Float that
			// handleCriticalMethod takes.
			rateSeries.add(xKey, handleCriticalMethod(bp.getRate() + 0.0f));
			// An unhealthy reading is added twice, once to the base series and once to the
			// abnormal series.
			if (!bp.isHealthState()) {
				abnormalHighSeries.add(xKey, handleCriticalMethod(bp.getHigh()));
				abnormalLowSeries.add(xKey, handleCriticalMethod(bp.getLow()));
				abnormalRateSeries.add(xKey, handleCriticalMethod(bp.getRate() + 0.0f));
			}
		}
		loadFirstSelected();
		// Returns false on an empty or null page; the loop in uploadDataIfNecessary uses this to
		// stop.
		return list != null && list.size() != 0;
	}

	public void loadFirstSelected() {
		// A selection is kept while its x is still a key in allData; otherwise the reading at the
		// largest loaded x becomes the selection.
		if (selectedHighSeries.getItemCount() == 0 || !allData.containsKey(selectedHighSeries.getX(0))) {
			selectedHighSeries.clear();
			selectedLowSeries.clear();
			selectedRateSeries.clear();
			BloodPressure latest = allData.get(highSeries.getMaxX());
			// If no reading sits at that x, which is the case when allData is empty, the listener
			// receives null and the selected series stay empty.
			if (latest == null) {
				if (iConvertDataListener != null)
					iConvertDataListener.OnSelected(null);
				return;
			}
			double xKey = latest.getMeasureTime() * 1000L;
			selectedHighSeries.add(xKey, handleCriticalMethod(latest.getHigh()));
			selectedLowSeries.add(xKey, handleCriticalMethod(latest.getLow()));
			selectedRateSeries.add(xKey, handleCriticalMethod(latest.getRate() + 0.0f));
			// A healthy selection takes the base line colours, and an unhealthy one takes
			// abnormalColor on all three points.
			if (latest.isHealthState()) {
				selectedHighSeries.setSelectColor(normalColor1);
				selectedLowSeries.setSelectColor(normalColor2);
				selectedRateSeries.setSelectColor(normalColor3);
			} else {
				selectedHighSeries.setSelectColor(abnormalColor);
				selectedLowSeries.setSelectColor(abnormalColor);
				selectedRateSeries.setSelectColor(abnormalColor);
			}
			if (iConvertDataListener != null)
				iConvertDataListener.OnSelected(latest);

		}
	}

	@Override
	public GraphicalView getView(int weekIndex, long endTime) {
		// Nine colours, one for each series in the order they are added to the dataset below:
		// base, abnormal, then selected. Reordering either list mismatches the colours.
		int[] colors = new int[] { normalColor1, normalColor2, normalColor3, abnormalColor, abnormalColor,
				abnormalColor, normalColor1, normalColor2, normalColor3 };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT,
				PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT,
				PointStyle.POINT };
		renderer = new XYMultipleSeriesRenderer();
		setRenderer(mContext, renderer, colors, styles);

		// setRenderer turns point filling on; this loop turns it back off for every series.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
		}
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		renderer.setShowGridX(true);
		renderer.setShowXAxes(true);
		renderer.setShowYAxes(true);
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));

		renderer.setMinLabelY(MINY);
		renderer.setMaxLabelY(MAXY);
		renderer.setYAxisMax(MAXY + 26);
		renderer.setYAxisMin(MINY);
		renderer.setLimitedLine(CEILY, FLOORY);
		renderer.setYLabelsPadding(getDimension(R.dimen.trend_label_padding));
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);
		// weekIndex serves as both a day count and a TrendType index. For weekIndex 7, the left
		// edge lies 7 × 86,400,000 = 604,800,000 ms before endTime, minus the padding.
		renderer.setXAxisMax(endTime + getPaddingTime(ChartTool.TrendType.get(weekIndex)));
		renderer.setXAxisMin(endTime - weekIndex * 60L * 60 * 24 * 1000
				- getPaddingTime(ChartTool.TrendType.get(weekIndex)));
		renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize));
		// Panning left is unlimited; panning right stops at the present time plus padding.
		renderer.setPanLimits(new double[] {
				Long.MIN_VALUE,
				ChartTool.getTheLastTimemillisForPresent() + getPaddingTime(ChartTool.TrendType.get(weekIndex)), 0, 0 });
		renderer.setShowGrid(true);
		renderer.setYLabels(9);
		renderer.setCycleMode(ChartTool.getLabelSpaingByDate(ChartTool.TrendType.get(weekIndex)));
		renderer.addYTextLabel(MINY, "");

		dataset = new XYMultipleSeriesDataset();

		dataset.addSeries(highSeries);
		dataset.addSeries(lowSeries);
		dataset.addSeries(rateSeries);
		abnormalHighSeries.setStatus(1);
		dataset.addSeries(abnormalHighSeries);
		abnormalLowSeries.setStatus(1);
		dataset.addSeries(abnormalLowSeries);
		abnormalRateSeries.setStatus(2);
		dataset.addSeries(abnormalRateSeries);

		// The selected series use a larger point size so the chosen reading stands out.
		selectedHighSeries.setStatus(2);
		selectedHighSeries.setSelectSize(getDimension(R.dimen.trend_selected_point_size));
		dataset.addSeries(selectedHighSeries);
		selectedLowSeries.setStatus(2);
		selectedLowSeries.setSelectSize(getDimension(R.dimen.trend_selected_point_size));
		dataset.addSeries(selectedLowSeries);
		selectedRateSeries.setStatus(2);
		selectedRateSeries.setSelectSize(getDimension(R.dimen.trend_selected_point_size));
		dataset.addSeries(selectedRateSeries);

		// Loading happens after the x range is set, because uploadDataIfNecessary reads that range
		// to decide how many pages to fetch.
		initLoadData();
		uploadDataIfNecessary();
		convertChoosedEvent();
		view = ChartFactory.getTimeSpecialChartView(mContext, dataset, renderer, format);
		view.addSingleTapListener(new SingleTapListener() {

			@Override
			public void onSingleTap(MotionEvent e) {
				// A null selection means no point was hit; the view then only repaints.
				SeriesSelection seriesSelection = view.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					selectedHighSeries.clear();
					selectedLowSeries.clear();
					selectedRateSeries.clear();
					// Because every series shares x keys with allData, a hit on a base, abnormal
					// or selected point resolves to the same reading.
					BloodPressure p = allData.get(seriesSelection.getXValue());
					selectedHighSeries.add(seriesSelection.getXValue(), handleCriticalMethod(p.getHigh()));
					selectedLowSeries.add(seriesSelection.getXValue(), handleCriticalMethod(p.getLow()));
					selectedRateSeries.add(seriesSelection.getXValue(), handleCriticalMethod(p.getRate() + 0.0f));
					if (p.isHealthState()) {
						selectedHighSeries.setSelectColor(normalColor1);
						selectedLowSeries.setSelectColor(normalColor2);
						selectedRateSeries.setSelectColor(normalColor3);
					} else {
						selectedHighSeries.setSelectColor(abnormalColor);
						selectedLowSeries.setSelectColor(abnormalColor);
						selectedRateSeries.setSelectColor(abnormalColor);
					}
					if (iConvertDataListener != null)
						iConvertDataListener.OnSelected(p);
				}
				view.repaint();
			}
		});
		view.addPanListener(new PanListener() {

			@Override
			public void panApplied() {
				// Panning moves the axis range, so more pages may be needed and the selection may
				// have fallen out of allData.
				uploadDataIfNecessary();
				loadFirstSelected();
				convertChoosedEvent();
				view.repaint();
			}
		});
		return view;
	}

	@Override
	protected void uploadDataIfNecessary() {
		// Loading continues page by page until the oldest loaded x lies left of the axis minimum
		// and the newest lies left of the axis maximum, or until a page comes back empty. For
		// example, with an axis of 1000 to 2000, data from 900 to 1500 stops at once, while data
		// from 1100 to 1500 loads another page.
		double leftX = renderer.getXAxisMin();
		double rightX = renderer.getXAxisMax();
		while (true) {
			if (!(leftX <= highSeries.getMinX()) && !(highSeries.getMaxX() >= rightX)) {
				Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
				break;
			}
			boolean isLoadSomeDatas = uploadData(false);
			if (!isLoadSomeDatas) {
				Log.d("matrix", "本地数据已经全部加载");
				break;
			}
		}
		super.uploadDataIfNecessary();
	}

	/**
	 * Adds one series renderer per colour, in array order. styles may be null, in which case the
	 * point style is left unset.
	 */
	protected void setRenderer(Context context, XYMultipleSeriesRenderer ren, int[] colors, PointStyle[] styles) {
		ren.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
		ren.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
		ren.setAbnormalColor(abnormalColor);
		ren.setMargins(new int[] { 0, (int) getDimension(R.dimen.trend_left_margin), 0, 0 });
		ren.setPointSize(getDimension(R.dimen.trend_point_size));
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setFillPoints(true);
			if (styles != null) {
				r.setPointStyle(styles[i]);
			}
			r.setLineWidth(getDimension(R.dimen.trend_line_width));
			ren.addSeriesRenderer(r);
		}
	}

	@Override
	public void removePoint(double xKey) {

		// The key may not be in the selected or abnormal series; a series without it is skipped.
		// Any other exception is only printed.
		try {
			// The key is removed from all nine series; allData is not changed here.
			removeKey(highSeries, xKey);
			removeKey(lowSeries, xKey);
			removeKey(rateSeries, xKey);

			removeKey(selectedHighSeries, xKey);
			removeKey(selectedLowSeries, xKey);
			removeKey(selectedRateSeries, xKey);

			removeKey(abnormalHighSeries, xKey);
			removeKey(abnormalLowSeries, xKey);
			removeKey(abnormalRateSeries, xKey);

			// If getView has not run yet, view is null and the resulting exception is only
			// printed.
			view.repaint();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
