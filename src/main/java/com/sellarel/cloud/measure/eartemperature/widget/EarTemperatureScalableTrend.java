/*
 * Draws a horizontally pannable ear-temperature trend chart from locally stored readings, loading
 * pages from the controller as the visible time range requires. Each reading goes into three
 * series: all points, unhealthy points, and one selected point. Every value is clamped into the
 * MINY–MAXY band so it fits the fixed Y axis. getView builds the renderer and dataset, runs the
 * first load and attaches the tap and pan listeners; it must run before setInterval or
 * removePoint, which use view. allData maps millisecond timestamps to records and is shared by
 * loading, default selection and tapping.
 */
package com.sellarel.cloud.measure.eartemperature.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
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

public class EarTemperatureScalableTrend extends CloudChart<EarTemperature> {

	// 以下为Trend专用样式
	/**
	 * 设定最高体温溢出值
	 */
	private static final double MAXY = 39.5;
	/**
	 * 设定最低体温溢出值
	 */
	private static final double MINY = 35.5;
	/**
	 * 理论可测最高体温
	 */
	private static final double CEILY = 45;
	/**
	 * 理论可测最低体温
	 */
	private static final double FLOORY = 0;

	/**
	 * Series are added in the order all, abnormal, selected, which must match the three colors in
	 * getView.
	 */
	private XYMultipleSeriesDataset dataset;

	/**
	 * 全部数据集
	 */
	private XYSeries series = new XYSeries("matrix");
	/**
	 * 含有异常的数据集合
	 */
	private XYSeries abnormalSeries = new XYSeries("matrix");
	/**
	 * Holds at most one point, because every selection path clears it before adding.
	 */
	XYSeries selectedSeries = new XYSeries("");

	GraphicalView view;
	int normalColor = Color.parseColor("#28a8e7");
	int abnormalColor = Color.parseColor("#fa8b28");
	private String format = "HH:mm";

	public EarTemperatureScalableTrend(Context context) {
		super(context);
	}

	@Override
	protected void initController() {
		controller = new EarTemperatureController();
		controller.setAccountAttached(AccountProxy.getInstance()
				.getCurrentAccount());
	}

	/**
	 * 由于有设置异常非线性坐标系，故数据曲线需要有限制；非正常温度，按偏离程度输出Min/Max
	 */
	public double handleCriticalMethod(Float value) {
		// A null temperature also ends at MINY. For example, 40.2 becomes 39.5, 34.0 becomes 35.5
		// and 37.1 passes through.
		double newValue = MINY;
		if (value != null) {

			if (value >= MAXY) {
				newValue = MAXY;
			} else if (value <= MINY) {
				// 低于下限时保持MINY
			} else {
				newValue = value;
			}
		}
		return newValue;
	}

	private void initLoadData() {
		// Everything is cleared before loading the first page, so calling this again rebuilds from
		// scratch instead of appending duplicates.
		allData.clear();
		series.clear();
		abnormalSeries.clear();
		uploadData(true);

	}

	/**
	 * 请求加载一页本地数据
	 * 
	 * @param isFirstPage
	 * @return true：本次加载到数据，false:没有更多数据可以加载
	 */
	private boolean uploadData(boolean isFirstPage) {
		List<EarTemperature> data = controller
				.readDownPageFromLocalWithoutCache(isFirstPage);
		int size = data == null ? 0 : data.size();
		for (int i = 0; i < size; i++) {
			EarTemperature mData = data.get(i);
			// The time is scaled by 1000 to match the millisecond X axis. The same value keys both
			// allData and the series, which lets a chart X value be looked up as a record.
			double currentTime = mData.getMeasureTime() * 1000L;
			allData.put(currentTime, mData);
			series.add(currentTime,
					handleCriticalMethod(mData.getTemperature()));

			// Unhealthy readings are also added to abnormalSeries, so they are drawn again in the
			// abnormal color.
			if (!mData.isHealthState()) {
				abnormalSeries.add(currentTime,
						handleCriticalMethod(mData.getTemperature()));
			}
		}
		loadFirstSelected();
		// Returns false on a null or empty page, which ends the paging loop in
		// uploadDataIfNecessary.
		return !(data == null || data.size() == 0);
	}

	/**
	 * 默认选中最后一条
	 */
	final void loadFirstSelected() {
		// Keeps the current selection while its timestamp is still loaded; otherwise it falls back
		// to the newest reading.
		if (selectedSeries.getItemCount() != 0
				&& allData.containsKey(selectedSeries.getX(0))) {
			return;
		}
		selectedSeries.clear();
		EarTemperature lastData = allData.get(series.getMaxX());

		// With no data, the listener is still told the selection is null so it can clear its
		// display.
		if (lastData == null) {
			if (iConvertDataListener != null) {
				iConvertDataListener.OnSelected(null);
			}
			return;
		}
		double newTime = lastData.getMeasureTime() * 1000L;
		selectedSeries.add(newTime,
				handleCriticalMethod(lastData.getTemperature()));
		if (lastData.isHealthState()) {
			selectedSeries.setSelectColor(normalColor);
		} else {
			selectedSeries.setSelectColor(abnormalColor);
		}
		if (iConvertDataListener != null) {
			iConvertDataListener.OnSelected(lastData);
		}
	}

	@Override
	public void setInterval(ChartTool.TrendType type) {
		super.setInterval(type);
		// New data must be loaded before the default selection is chosen, then the chart is
		// redrawn.
		uploadDataIfNecessary();
		loadFirstSelected();
		view.invalidate();
	}

	@Override
	protected void uploadDataIfNecessary() {
		double min = renderer.getXAxisMin();
		double max = renderer.getXAxisMax();
		while (true) {
			// Stops paging once the loaded data starts before the visible minimum and ends before
			// the visible maximum. For example, with an axis of 1000..2000 and a series of
			// 900..1800 it stops; with a series of 1200..1800 it loads another page.
			if (min > series.getMinX() && series.getMaxX() < max) {
				Log.v("matrix", "缓存中数据包含显示的范围，不选择继续加载数据");
				break;
			}
			if (!uploadData(false)) {
				Log.d("matrix", "本地数据已经全部加载");
				break;
			}
		}
		super.uploadDataIfNecessary();
	}

	@Override
	public GraphicalView getView(final int numOfDay, final long endTime) {
		// One color per series in dataset order; the selected point uses the normal color unless
		// setSelectColor overrides it.
		int[] colors = new int[] { normalColor, abnormalColor, normalColor };
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT,
				PointStyle.POINT, PointStyle.POINT };
		renderer = new XYMultipleSeriesRenderer();
		setRenderer(mContext, renderer, colors, styles);
		// 设置填充形状
		int length = renderer.getSeriesRendererCount();
		// Overrides the filled points that setRenderer turns on.
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(false);
		}
		renderer.setBackgroundColor(0xffffffff);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

		renderer.setShowGridX(true);// 显示网格
		renderer.setShowXAxes(true);// 显示x轴
		renderer.setShowYAxes(true);// 显示y轴
		renderer.setPanEnabled(true, false);// 视图位置可以移动，且只能横向移动
		renderer.setZoomEnabled(false, false);// 视图大小不可以缩放
		renderer.setShowLegend(false);// 不显示图例
		renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));// 设置点击敏感区
		renderer.setMinLabelY(MINY);
		renderer.setMaxLabelY(MAXY);
		// The visible Y range is 35.0 to 40.0, leaving room around the clamped band.
		renderer.setYAxisMax(MAXY + 0.5);
		renderer.setYAxisMin(MINY - 0.5);
		renderer.setLimitedLine(CEILY, FLOORY);
		renderer.setYLabelsPadding(getDimension(R.dimen.trend_label_padding_et));
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);
		// The window spans numOfDay days ending at endTime, padded on both sides by the interval's
		// padding time.
		renderer.setXAxisMax(endTime
				+ getPaddingTime(ChartTool.TrendType.get(numOfDay)));
		// 一天为86400000毫秒
		renderer.setXAxisMin(endTime - numOfDay * INTERVAL_FOR_DAY
				- getPaddingTime(ChartTool.TrendType.get(numOfDay)));

		renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize));

		// Panning left is unbounded; panning right stops at the present plus padding.
		renderer.setPanLimits(new double[] {
				Long.MIN_VALUE,
				ChartTool.getTheLastTimemillisForPresent()
						+ getPaddingTime(ChartTool.TrendType.get(numOfDay)),
				0, 0 });
		renderer.setShowGrid(true); // 设置显示网格功能

		renderer.setYLabels(9);
		renderer.setCycleMode(ChartTool
				.getLabelSpaingByDate(ChartTool.TrendType.get(numOfDay)));
		// Blank labels at the band edges; the loop then labels 36.0 through 39.0.
		renderer.addYTextLabel(39.5, "");
		renderer.addYTextLabel(35.5, "");

		for (int i = 36; i < 40; i++) {
			renderer.addYTextLabel(i, i + ".0");
		}
		dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);

		abnormalSeries.setStatus(1);
		dataset.addSeries(abnormalSeries);

		selectedSeries.setStatus(2);
		selectedSeries.setSelectSize(getDimension(R.dimen.trend_selected_point_size));
		dataset.addSeries(selectedSeries);
		// Data is loaded after the series join the dataset and before the view is built.
		initLoadData();
		convertChoosedEvent();
		view = ChartFactory.getTimeSpecialChartView(mContext, dataset,
				renderer, format);

		view.addSingleTapListener(new SingleTapListener() {
			@Override
			public void onSingleTap(MotionEvent event) {
				// The tapped point's X value is the key used to fetch its record from allData.
				SeriesSelection seriesSelection = view
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					selectedSeries.clear();
					EarTemperature lastData = allData
							.get(seriesSelection.getXValue());

					selectedSeries.add(seriesSelection.getXValue(),
							handleCriticalMethod(lastData.getTemperature()));
					if (lastData.isHealthState()) {
						selectedSeries.setSelectColor(normalColor);
					} else {
						selectedSeries.setSelectColor(abnormalColor);
					}

					if (iConvertDataListener != null) {
						iConvertDataListener.OnSelected(lastData);
					}
				}
				// Repaints even when the tap hit no point.
				view.repaint();
			}
		});

		view.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				// After a pan, pages in any older data that is needed, then restores or resets the
				// selection before redrawing.
				uploadDataIfNecessary();
				convertChoosedEvent();
				loadFirstSelected();
				view.repaint();
			}
		});
		return view;
	}

	protected void setRenderer(Context context,
			XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		renderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));// 设置坐标轴说明内容字体大小
		renderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
		renderer.setAbnormalColor(abnormalColor);
		int NewMargin = (int) getDimension(R.dimen.trend_left_margin);
		renderer.setMargins(new int[] { 0, NewMargin, 0, 0 });// 设置边距

		renderer.setPointSize(getDimension(R.dimen.trend_point_size));
		XYSeriesRenderer r;
		// Creates one series renderer per color; styles is indexed in parallel, so when it is
		// given it must be at least as long as colors.
		for (int i = 0, length = colors.length; i < length; i++) {
			r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setFillPoints(true);
			if (styles != null)
				r.setPointStyle(styles[i]);
			r.setLineWidth(getDimension(R.dimen.trend_line_width));
			renderer.addSeriesRenderer(r);
		}

	}

	@Override
	public void removePoint(double time) {
		// Removes the point from the full, selected and unhealthy series; view must already exist,
		// so getView has to have run.
		series.remove(series.getIndexForKey(time));
		removeKey(selectedSeries, time);
		removeKey(abnormalSeries, time);
		view.repaint();
	}

}
