/*
 * Draws a pannable, time-based trend chart of urinary-production values read from the controller's
 * local cache, and keeps exactly one point selected. getView builds the renderer and a dataset of
 * three series: the plotted values, the abnormal marks and the single selected point. It then
 * loads every cached record through initLoadData and wires tap and pan listeners. Each record is
 * stored in allData under its measure time in milliseconds, the same x used in the series, so a
 * chart x can be mapped back to its record. getView must run before setInterval or removePoint,
 * because both use the view it assigns.
 */
package com.sellarel.cloud.measure.urinaproduction.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionController;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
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

public class UrinaryProductionScalableTrend extends CloudChart<UrinaryProduction> {

	/**
	 * Assigned only in getView; null until then.
	 */
	GraphicalView	view;
	// 数据源
	private XYSeries series;
	// 标记正常数据外,标示异常数据的series
	private XYSeries	abnormalSeries;

	private XYMultipleSeriesDataset dataset;

	// 选中的series,单独作为一个series进行异常颜色添加
	XYSeries	selectedSeries;

	/**
	 * normalColor draws the first and third series and marks the selected point, and abnormalColor
	 * draws the second series and is handed to the renderer as its abnormal color.
	 */
	private int		normalColor;
	private int		abnormalColor;

	/**
	 * Time pattern passed to the chart factory for the x-axis labels.
	 */
	private String	format;

	private static final double FLOORY = 0;
	private static final double CEILY = 45;

	/**
	 * Fixed y-axis and label range set in getView; plotted values are capped at 4000 by
	 * handleCriticalMethod, so they stay below MAXY.
	 */
	private static final double MINY = 0;
	private static final double MAXY = 4500;

	public UrinaryProductionScalableTrend(Context context) {
		super(context);

		series = new XYSeries("matrix");
		abnormalSeries = new XYSeries("matrix");
		selectedSeries = new XYSeries("");

		normalColor = Color.parseColor("#28a8e7");
		abnormalColor = Color.parseColor("#fa8b28");

		format = "HH:mm";
	}

	/**
	 * uploadData casts controller to UrinaryProductionController, so this must stay that type.
	 */
	@Override
	protected void initController() {
		controller = new UrinaryProductionController();
		controller.setAccountAttached(AccountProxy.getInstance()
				.getCurrentAccount());
	}

	/**
	 * Maps a reading to its plotted y: null or values up to 0 give 0, 4000 and above give 4000,
	 * anything else is kept; e.g. 4200 gives 4000, 350 gives 350 and -5 gives 0.
	 */
	public double handleCriticalMethod(Integer tempo) {

		double result = 0;
		if (tempo != null) {
			if (tempo >= 4000) {
				result = 4000;
			} else if (tempo > 0) {
				result = tempo.intValue();
			}
		}
		return result;
	}

	// 载入本地缓存的所有数据
	private void initLoadData() {

		// All three collections are emptied so the full reload starts from nothing; selectedSeries
		// is cleared separately in getView.
		allData.clear();
		series.clear();
		abnormalSeries.clear();

		uploadData(true);

	}
	
	/**
	 * @param loadAll
	 *            loadAll是true确认加装所有数据.false是仅仅加载位于缓冲区的数据
	 */
	private boolean uploadData(boolean loadAll) {

		// When loadAll is false the window ends at the oldest loaded point and starts
		// getMinTimeMill() earlier, so each partial load reaches further back in time.
		List<UrinaryProduction> tmpList;
		if (loadAll) {
			tmpList = ((UrinaryProductionController) controller)
					.requireData(0, Long.MAX_VALUE);
		} else {
			tmpList = ((UrinaryProductionController) controller).requireData(
					getMinTimeMill(), getSeriseMin());
		}

		// A null list is treated as empty.
		int length = tmpList == null ? 0 : tmpList.size();
		for (int i = 0; i < length; i++) {
			UrinaryProduction data = tmpList.get(i);
			// Measure time is multiplied by 1000 to get milliseconds, e.g. 1500000000 becomes
			// 1500000000000, and that value keys both allData and the series.
			final double timestamp = data.getMeasureTime() * 1000;
			allData.put(timestamp, data);
			series.add(timestamp, handleCriticalMethod(data.getUrinaryProduction()));
		}

		// The selection is rechecked after every load so a first load selects the newest point.
		loadFirstSelected();

		// Returning false when nothing was read is what ends the loop in uploadDataIfNecessary.
		if (tmpList == null || tmpList.size() == 0) {
			return false;
		}
		return true;
	}

	/**
	 * 取出最后一次新生成的数据为默认选中
	 */
	final void loadFirstSelected() {

		// The selection is replaced only when it is empty or its x is no longer in allData, for
		// example after removePoint.
		if (selectedSeries.getItemCount() == 0
				|| !allData.containsKey(selectedSeries.getX(0))) {

			selectedSeries.clear();
			// The record at the series' largest x is the newest one; on an empty chart it is null
			// and the listener receives null.
			UrinaryProduction lastPoint = allData.get(series.getMaxX());
			if (lastPoint == null) {
				if (iConvertDataListener != null) {
					iConvertDataListener.OnSelected(null);
				}
			} else {
				final double timestamp = lastPoint.getMeasureTime() * 1000;
				selectedSeries.add(timestamp, handleCriticalMethod(lastPoint.getUrinaryProduction()));
				selectedSeries.setSelectColor(normalColor);
				if (iConvertDataListener != null) {
					iConvertDataListener.OnSelected(lastPoint);
				}

			}
		}

	}

	/**
	 * After the interval changes, data covering the new range is loaded, the selection is fixed
	 * and the chart is redrawn; view must already exist.
	 */
	@Override
	public void setInterval(ChartTool.TrendType type) {
		super.setInterval(type);

		uploadDataIfNecessary();
		loadFirstSelected();
		view.invalidate();
	}

	/**
	 * Subtracts 2764800000 ms (32 × 86400000) from the oldest loaded time, or returns 0 with
	 * nothing loaded; e.g. an oldest point of 3000000000000 gives 2997235200000.
	 */
	private long getMinTimeMill() {
		long result = 0;
		if (getSeriseMin() > 0) {
			result = getSeriseMin() - 2764800000L;
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Returns the measure time in milliseconds of the record at the series' smallest x, which
	 * equals that x when found, or 0 when no record is stored there.
	 */
	public long getSeriseMin() {
		long result = 0;
		BaseMeasureData temp = allData.get(series.getMinX());
		if (temp != null) {
			result = temp.getMeasureTime().longValue() * 1000;
		} else {
			return result;
		}

		return result;
	}

	/**
	 * Keeps loading older windows while the visible x range touches or passes either end of the
	 * series, and stops once the data extends past both edges or a load returns no rows. Because
	 * partial loads only reach backward, a visible range past the newest point keeps looping until
	 * a load comes back empty.
	 */
	@Override
	protected void uploadDataIfNecessary() {

		double minX = renderer.getXAxisMin();
		double maxX = renderer.getXAxisMax();

		while (true) {
			if (minX <= series.getMinX() || maxX >= series.getMaxX()) {

			} else {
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
	public GraphicalView getView(int dayInterval, long xAlixs) {

		// 新建一个XYSeries renderer
		int[] colors = new int[] { normalColor, abnormalColor, normalColor };
		// The colors and styles arrays follow the order the series are added to the dataset below:
		// values, abnormal marks, selected point.
		PointStyle[] styles = new PointStyle[] { PointStyle.POINT,
				PointStyle.POINT, PointStyle.POINT };
		renderer = new XYMultipleSeriesRenderer();
		// 设置renderer,可先设置
		setRenderer(mContext, renderer, colors, styles);
		// Overrides the setFillPoints(true) applied in setRenderer, so points are drawn hollow.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(false);
		}

		// Emptying the selection makes the load below select the newest point.
		selectedSeries.clear();

		renderer.setBackgroundColor(Color.WHITE); // 设置背景色
		renderer.setMarginsColor(Color.WHITE); // 设置四周背景色
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		renderer.setShowGridX(true);// 显示网格
		renderer.setShowXAxes(true);
		renderer.setShowYAxes(true);// 显示四周边框线
		// Only horizontal panning is allowed, and zoom is off on both axes.
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);// 不显示底部注释
		renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));// 设置点可选缓冲区域

		renderer.setMinLabelY(MINY);
		renderer.setMaxLabelY(MAXY);

		renderer.setYAxisMax(MAXY);// 设置y轴最大值
		renderer.setYAxisMin(MINY);// 设置y轴最小值

		renderer.setLimitedLine(45, 0);// 添加对应最大最小值

		renderer.setYLabelsPadding(getDimension(R.dimen.trend_label_padding_up));// 设置y轴标识偏移量
		renderer.setYAxisAlign(Paint.Align.LEFT, 0);

		// xAlixs is the right edge; the left edge lies dayInterval days earlier, and padding is
		// added on both sides; e.g. dayInterval 7 puts the left edge 604800000 ms plus padding
		// before xAlixs.
		renderer.setXAxisMax(xAlixs + getPaddingTime(ChartTool.TrendType.get(dayInterval)));// 设置x轴最大值
		renderer.setXAxisMin(xAlixs - dayInterval
				* 86400000L
				- getPaddingTime(ChartTool.TrendType.get(dayInterval)));// 设置x轴最小值
		renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize_up));

		// The left pan limit is unbounded; the right limit is the value from
		// getTheLastTimemillisForPresent plus the same padding.
		renderer.setPanLimits(new double[] {
				-Long.MAX_VALUE,
				ChartTool.getTheLastTimemillisForPresent()
						+ getPaddingTime(ChartTool.TrendType.get(dayInterval)), 0, 0 });// 设置可拖动范围

		renderer.setShowGrid(true);
		renderer.setYLabels(10);
		renderer.setCycleMode(ChartTool.getLabelSpaingByDate(ChartTool.TrendType
				.get(dayInterval)));
		renderer.addYTextLabel(MAXY, "");

		dataset = new XYMultipleSeriesDataset();

		dataset.addSeries(series);
		abnormalSeries.setStatus(1);
		dataset.addSeries(abnormalSeries);

		selectedSeries.setStatus(2);
		selectedSeries
				.setSelectSize(getDimension(R.dimen.trend_selected_point_size));
		dataset.addSeries(selectedSeries);
		// 初始化数据
		initLoadData();

		// 注册事件
		convertChoosedEvent();

		// Data is loaded and a first selection is reported before the view is created.
		view = ChartFactory.getTimeSpecialChartView(mContext, dataset,
				renderer, format);

		// 设置单击监听
		view.addSingleTapListener(new SingleTapListener() {

			@Override
			public void onSingleTap(MotionEvent e) {
				// On a hit, the selection is replaced by the tapped point, with its y run through
				// handleCriticalMethod and its record looked up in allData by x; the chart
				// repaints even when nothing was hit.
				SeriesSelection seriesSelection = view
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					// 每次点击仅保留一个选中点
					if (selectedSeries.getItemCount() >= 1) {
						selectedSeries.clear();
					}
					UrinaryProduction instance = allData.get(seriesSelection
							.getXValue());

					selectedSeries.add(seriesSelection.getXValue(),
							handleCriticalMethod(instance.getUrinaryProduction()));

					if (iConvertDataListener != null) {
						iConvertDataListener.OnSelected(instance);
					}

				}

				view.repaint();

			}
		});

		view.addPanListener(new PanListener() {

			@Override
			public void panApplied() {

				// Loading comes before loadFirstSelected so the newest point is known before the
				// selection is checked.
				uploadDataIfNecessary();
				convertChoosedEvent();
				loadFirstSelected();
				view.repaint();

			}
		});

		return view;
	}

	/**
	 * Adds one series renderer per color, in order; when styles is not null it must be at least as
	 * long as colors.
	 */
	protected void setRenderer(Context context,
			XYMultipleSeriesRenderer renderer, int[] colors, PointStyle[] styles) {
		renderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
		renderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));

		renderer.setAbnormalColor(abnormalColor);
		// Only the left margin is non-zero.
		renderer.setMargins(new int[] { 0,
				(int) getDimension(R.dimen.trend_left_margin), 0, 0 });// 边距设置
		renderer.setPointSize(getDimension(R.dimen.trend_point_size));

		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setFillPoints(true);
			if (styles != null) {
				r.setPointStyle(styles[i]);
			}
			r.setLineWidth(getDimension(R.dimen.trend_line_width));
			renderer.addSeriesRenderer(r);
		}

	}

	/**
	 * Removes the x from the plotted, selected and abnormal series and from allData; once the
	 * selected x is gone from allData, the next loadFirstSelected selects the newest remaining
	 * point.
	 */
	@Override
	public void removePoint(double xAxisValue) {
		int index = series.getIndexForKey(xAxisValue);
		series.remove(index);

		removeKey(selectedSeries, xAxisValue);
		removeKey(abnormalSeries, xAxisValue);

		allData.remove(xAxisValue);

		view.repaint();

	}

}
