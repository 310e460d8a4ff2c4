/*
 * Draws a blood-oxygen trend chart with two measures on one 0–10 Y scale: saturation goes into the
 * upper band and pulse rate into the lower band, through ChartTool.processRange. Records are paged
 * from the controller into allData, keyed by millisecond X, and into six series: normal, abnormal
 * and selected, one of each per measure. getView builds the renderer and dataset, loads the first
 * page, and then reads more pages until the visible X range is covered. Taps replace the selected
 * pair, and pans load more pages and fall back to the newest record if the selection left allData.
 * setInterval and removePoint use view, so getView must run first.
 */
package com.sellarel.cloud.measure.bloodoxygen.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.model.SeriesSelection;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.mcloud.tools.SingleTapListener;
import com.sellarel.mcloud.util.ChartTool;
import com.sellarel.mcloud.util.ChartTool.TrendType;

import java.util.List;

/**
 * 血氧趋势图<br/>
 * 
 */
public class BloodOxygenScalableTrend extends CloudChart<BloodOxygen> {

	/**
	 * Pairs chart Y positions with measured values by index: rate 100 sits at Y 3 and saturation
	 * 90 at Y 8, the same positions the Y labels in getView use.
	 */
	public static final double[] rateInitRange = { 0, 1, 2, 3, 4 };
	public static final double[] rateDemandRange = { 25, 50, 75, 100, 125 };
	public static final double[] oxyInitRange = { 5, 6, 7, 8, 9, 10 };
	public static final double[] oxyDemandRange = { 75, 80, 85, 90, 95, 100 };

	/**
	 * MINY and MAXY bound the label range 0..10. CEILY and FLOORY go only to setLimitedLine.
	 */
	private final static double MINY = 0.0d;
	private final static double MAXY = 10.0d;
	private final static double FLOORY = 0.0d;
	private final static double CEILY = 100.0f;

	private XYMultipleSeriesDataset dataset;

	/**
	 * series1 holds mapped saturation and series2 mapped rate for every loaded record. The
	 * abnormal series take only records whose isHealthState() is false.
	 */
	private XYSeries series1 = new XYSeries("matrix");

	private XYSeries series2 = new XYSeries("series2");

	private XYSeries abnormalSeries1 = new XYSeries("matrix");

	private XYSeries abnormalSeries2 = new XYSeries("series2");

	/**
	 * Each selected series holds at most one point, because it is cleared before each add.
	 */
	XYSeries selectedSeries1 = new XYSeries("");
	XYSeries selectedSeries2 = new XYSeries("");

	/**
	 * Used for the abnormal series and for the selected points when the selected record is
	 * unhealthy.
	 */
	int abnormalColor = Color.parseColor("#fa8b28");

	private String format = "HH:mm";

	int rateColor;
	int saturationColor;
	/**
	 * Assigned in getView, so it is null until getView runs.
	 */
	GraphicalView view;

	public BloodOxygenScalableTrend(Context context) {
		super(context);
		rateColor = context.getResources().getColor(R.color.chart_heart_trend_nomal);
		saturationColor = context.getResources().getColor(R.color.chart_ox_trend_nomal);
	}

	@Override
	protected void initController() {
		// The controller is bound to the current account before any page is read from it.
		controller = new BloodOxygenController();
		controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * 处理临界点问题
	 */
	public double handleCriticalRate(Integer rate) {
		// Rates at or above 200 are mapped as 200 and rates at or below 30 as 30; e.g. 250 becomes
		// processRange(..., 200).
		double result = 30.0;

		if (rate != null) {
			if (rate >= 200) {
				result = ChartTool.processRange(rateInitRange, rateDemandRange, 200);
			} else if (rate <= 30) {
				result = ChartTool.processRange(rateInitRange, rateDemandRange, 30);
			} else {
				result = ChartTool.processRange(rateInitRange, rateDemandRange, rate);
			}

		}

		return result;
	}

	/**
	 * 处理临界点问题
	 */
	public double handleCriticalSaturation(Integer oxygen) {
		// Saturation is clamped to 75..99 before mapping, so 100 is drawn like 99 and 70 like 75.
		double result = 75.0;

		if (oxygen != null) {
			if (oxygen >= 99) {
				result = ChartTool.processRange(oxyInitRange, oxyDemandRange, 99);

			} else if (oxygen <= 75) {
				result = ChartTool.processRange(oxyInitRange, oxyDemandRange, 75);

			} else {
				result = ChartTool.processRange(oxyInitRange, oxyDemandRange, oxygen);

			}
		}
		return result;

	}

	/**
	 * The selected series are not cleared here. loadFirstSelected later keeps the selection only
	 * if its X is found again in the reloaded allData.
	 */
	private void initLoadData() {
		this.allData.clear();
		this.series1.clear();
		this.series2.clear();
		abnormalSeries1.clear();
		abnormalSeries2.clear();

		uploadData(true);
	}

	/**
	 * @param isFirstPage
	 *            是否需要从数据源中读取最新的第一页行。
	 * @return 本次是否读取到数据，为false表示数据源已全部加载
	 */
	private boolean uploadData(boolean isFirstPage) {
		// true asks for the newest first page; false asks for the next page after those already
		// read.
		List<BloodOxygen> list = controller.readDownPageFromLocalWithoutCache(isFirstPage);

		int count = list == null ? 0 : list.size();
		for (int i = 0; i < count; i++) {

			BloodOxygen o = list.get(i);
			// Measure time is scaled by 1000 so X is in milliseconds, like todayMillis on the
			// axis. allData uses the same key, so a tapped X finds its record.
			double x = o.getMeasureTime() * 1000L;

			allData.put(x, o);
			series1.add(x, handleCriticalSaturation(o.getOxygen()));
			series2.add(x, handleCriticalRate(o.getRate()));

			if (!o.isHealthState()) {// 异常记录
				abnormalSeries1.add(x, handleCriticalSaturation(o.getOxygen()));
				abnormalSeries2.add(x, handleCriticalRate(o.getRate()));
			}

		}
		loadFirstSelected();

		// 判断本次是否读取到数据
		boolean isAllLoad = list == null || list.size() == 0 ? false : true;
		return isAllLoad;
	}

	/**
	 * 载入最新数据，用于最新数据模式，进入直接选中最新Y的模式。
	 */
	final void loadFirstSelected() {
		// Keeps the current selection while its X is still cached. Otherwise it selects the record
		// at series1's largest X, which is the newest one loaded.
		if (selectedSeries1.getItemCount() == 0 || !allData.containsKey(selectedSeries1.getX(0))) {

			selectedSeries1.clear();
			selectedSeries2.clear();

			// 重新载入一条
			BloodOxygen latest = allData.get(series1.getMaxX());

			// Reached when allData has no record at that X, e.g. nothing loaded yet. The listener
			// is then told null.
			if (latest == null) {
				// 通知无数据
				if (iConvertDataListener != null)
					iConvertDataListener.OnSelected(null);
				return;
			}
			// 默认选中最新的数据
			double x1 = latest.getMeasureTime() * 1000L;

			selectedSeries1.add(x1, handleCriticalSaturation(latest.getOxygen()));
			selectedSeries2.add(x1, handleCriticalRate(latest.getRate()));

			// Healthy records take each measure's own color; unhealthy ones turn both points
			// abnormalColor.
			if (latest.isHealthState()) {
				selectedSeries1.setSelectColor(saturationColor);
				selectedSeries2.setSelectColor(rateColor);
			} else {
				selectedSeries1.setSelectColor(abnormalColor);
				selectedSeries2.setSelectColor(abnormalColor);
			}

			// 通知控制器，选中了BloodOxygen
			if (iConvertDataListener != null)
				iConvertDataListener.OnSelected(latest);

		}
	}

	@Override
	public void setInterval(TrendType type) {
		// The axis range is read from the renderer after super runs. Pages are filled for that
		// range before the selection is rechecked.
		super.setInterval(type);
		uploadDataIfNecessary();
		loadFirstSelected();
		view.invalidate();
	}

	@Override
	public GraphicalView getView(final int day, final long todayMillis) {

		// The order must match the addSeries order below: saturation, rate, two abnormal, two
		// selected.
		int[] colors = new int[] { saturationColor, rateColor, abnormalColor, abnormalColor, saturationColor, rateColor };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT, PointStyle.POINT };
		renderer = new XYMultipleSeriesRenderer();
		setRenderer(mContext, renderer, colors, styles);

		// setRenderer turns on point filling, and this loop turns it off again, so every point is
		// drawn hollow.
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
		renderer.setSelectableBuffer(getDimension(com.sellarel.widget.chart.R.dimen.trend_selected_buffer));

		renderer.setMinLabelY(MINY);
		renderer.setMaxLabelY(MAXY);

		// The axis top is 11, one step above the top label 10, which leaves room above the highest
		// points.
		renderer.setYAxisMax(MAXY + 1);
		renderer.setYAxisMin(MINY);
		renderer.setLimitedLine(CEILY, FLOORY);
		renderer.setYLabelsPadding(getDimension(com.sellarel.widget.chart.R.dimen.trend_label_padding));
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);

		renderer.setXAxisMax(getPaddingTime(TrendType.get(day)) + todayMillis);
		// Spans day days back from todayMillis, padded on both sides; e.g. for day 7, min =
		// todayMillis − 7·86 400 000 − padding.
		renderer.setXAxisMin(todayMillis - day * (24 * 60 * 60 * 1000L) - getPaddingTime(TrendType.get(day)));
		renderer.setLabelsTextSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_label_textSize));

		// 设置X轴可拖动的范围
		double maxPanX = ChartTool.getTheLastTimemillisForPresent() + getPaddingTime(TrendType.get(day));
		// The left limit Long.MIN_VALUE allows panning back without bound. The right limit stops
		// at the present plus padding. The Y entries are unused because Y panning is off.
		double[] panLimits = new double[] { Long.MIN_VALUE, maxPanX, 0, 0 };
		renderer.setPanLimits(panLimits);

		renderer.setShowGrid(true);
		// 11 labels, one per Y position 0..10, which the loop below fills with text.
		renderer.setYLabels(11);

		// 根据时间跨度设置标签间隔
		renderer.setCycleMode(ChartTool.getLabelSpaingByDate(TrendType.get(day)));

		// Labels mirror the range tables. i = 2..4 gives 75, 100 and 125 (rate), and i = 6..10
		// gives 80 to 100 (saturation). Positions 0, 1 and 5 stay blank, so the two bands stay
		// visually apart.
		for (int i = 0; i <= 10; i++) {

			if (i > 1 && i < 5) {
				renderer.addYTextLabel(i, "" + (i + 1) * 25);
			} else if (i > 5 && i <= 10) {
				renderer.addYTextLabel(i, "" + ((i - 5) * 5 + 75));
			} else {
				renderer.addYTextLabel(i, "");
			}
		}

		dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series1);
		dataset.addSeries(series2);

		// Abnormal series get status 1 and selected series status 2; only the selected series get
		// a select size.
		abnormalSeries1.setStatus(1);
		dataset.addSeries(abnormalSeries1);

		abnormalSeries2.setStatus(1);
		dataset.addSeries(abnormalSeries2);

		selectedSeries1.setStatus(2);

		selectedSeries1.setSelectSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_selected_point_size));
		dataset.addSeries(selectedSeries1);

		selectedSeries2.setStatus(2);
		selectedSeries2.setSelectSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_selected_point_size));
		dataset.addSeries(selectedSeries2);

		// The renderer's X axis must already be set, because uploadDataIfNecessary reads its min
		// and max.
		initLoadData();
		uploadDataIfNecessary();
		convertChoosedEvent();

		view = ChartFactory.getTimeSpecialChartView(mContext, dataset, renderer, format);

		view.addSingleTapListener(new SingleTapListener() {

			@Override
			public void onSingleTap(MotionEvent e) {
				// The tapped X value is used as the key into allData, as it is for the series
				// points.
				SeriesSelection seriesSelection = view.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					selectedSeries1.clear();
					selectedSeries2.clear();

					BloodOxygen selected = allData.get(seriesSelection.getXValue());

					selectedSeries1.add(seriesSelection.getXValue(), handleCriticalSaturation(selected
							.getOxygen()));
					selectedSeries2.add(seriesSelection.getXValue(), handleCriticalRate(selected.getRate()));

					if (selected.isHealthState()) {
						selectedSeries1.setSelectColor(saturationColor);
						selectedSeries2.setSelectColor(rateColor);
					} else {
						selectedSeries1.setSelectColor(abnormalColor);
						selectedSeries2.setSelectColor(abnormalColor);
					}

					// 通知控制器，选中了BloodOxygen
					if (iConvertDataListener != null)
						iConvertDataListener.OnSelected(selected);
				}
				// Repaints even when the tap hit no point.
				view.repaint();
			}
		});

		view.addPanListener(new PanListener() {

			@Override
			public void panApplied() {
				// Panning can show older time, so more pages are read before the selection is
				// checked.
				uploadDataIfNecessary();
				convertChoosedEvent();
				loadFirstSelected();
				view.repaint();
			}
		});

		return view;
	}

	@Override
	protected void uploadDataIfNecessary() {

		double start = renderer.getXAxisMin();
		double end = renderer.getXAxisMax();

		// 判断现有缓存是否包含需要显示的时间段，如果是，那么直接显示，否则，提交控制器，下载新的时间段的数据。
		while (true) {// 若修改了数据列表，那么需要重新载入索引链，此时最大最小的x值将发生变化。
			// The loop stops once the cached min X is before the visible start and the cached max
			// X is before the visible end. For an axis of 1000..2000, a cache of 500..1500 stops,
			// while a cache of 1200..1500 reads another page.
			if (!(start <= series1.getMinX()) && !(series1.getMaxX() >= end)) {
				Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
				break;
			}

			// 加载下一页
			boolean isAllLoad = uploadData(false);
			// 全部加载完成，返回。
			if (!isAllLoad) {
				Log.d("matrix", "本地数据已经全部加载");
				break;
			}
		}

		super.uploadDataIfNecessary();
	}

	// 采用数组来构造对象
	protected void setRenderer(Context context, XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {

		renderer.setAxisTitleTextSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_axis_title_textSize));
		renderer.setChartTitleTextSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_title_textSize));
		renderer.setAbnormalColor(abnormalColor);

		// Only the left margin is set, which leaves room for the left-aligned Y labels.
		renderer.setMargins(new int[] { 0, (int) getDimension(com.sellarel.widget.chart.R.dimen.trend_left_margin), 0, 0 });
		renderer.setPointSize(getDimension(com.sellarel.widget.chart.R.dimen.trend_point_size));
		int length = colors.length;

		// One series renderer is added per color, in array order. styles may be null, which leaves
		// the default point style.
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setFillPoints(true);
			if (styles != null) {
				r.setPointStyle(styles[i]);
			}
			r.setLineWidth(getDimension(com.sellarel.widget.chart.R.dimen.trend_line_width));

			renderer.addSeriesRenderer(r);
		}
	}

	@Override
	public void removePoint(double x) {
		// The point at x is removed from all six series, so normal, abnormal and selected layers
		// stay in step.
		this.series1.remove(series1.getIndexForKey(x));
		this.series2.remove(series2.getIndexForKey(x));

		this.selectedSeries1.remove(selectedSeries1.getIndexForKey(x));
		this.selectedSeries2.remove(selectedSeries2.getIndexForKey(x));

		this.abnormalSeries1.remove(abnormalSeries1.getIndexForKey(x));
		this.abnormalSeries2.remove(abnormalSeries2.getIndexForKey(x));

		view.repaint();
	}
}
