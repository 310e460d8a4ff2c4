/*
 * Draws a pannable chart of recent blood sugar readings and reports the visible and selected
 * readings to an IConvertDataListener. getView builds the renderers and three series: all readings
 * as a line, and abnormal readings and the selected reading as scatter points. It then calls
 * loadData, which reads the cached records from the controller, places them at x positions
 * counting down from the list size, and fills allData and the series. The tap listener moves the
 * selected marker to the tapped point, and the pan listener re-sends the records inside the new x
 * window. The listener must be set before getView, because loadData calls it without a null check.
 */
package com.sellarel.cloud.measure.bloodsugar.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;

import com.sellarel.cloud.measure.IConvertDataListener;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarRecentlyController;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.model.SeriesSelection;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.mcloud.tools.SingleTapListener;
import com.sellarel.mcloud.util.AbstractChart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodSugarRecentlyChart extends AbstractChart {

	// 底部数据Map
	Map<Double, BloodSugar> allData = new HashMap<Double, BloodSugar>();
	// 异常血糖数据
	private XYSeries abnormalSugarSeries = new XYSeries("SugarSeries");
	// 全部血糖
	private XYSeries allSugarSeries = new XYSeries("allSugarSeries");
	// 底部选中的数据
	XYSeries selectedSugarSeries = new XYSeries("selectSugarSeries");
	// 底部选中数据的渲染
	XYSeriesRenderer selectedSugarRenderer = new XYSeriesRenderer();

	/**
	 * Draws abnormalSugarSeries; it is added to the renderer second, so it pairs with the second
	 * series and the first "Scatter" type in getView.
	 */
	private XYSeriesRenderer abnormalSugarRenderer = new XYSeriesRenderer();

	/**
	 * Clamp bounds used by handleCriticalMethod, so every plotted y stays within 0..35.
	 */
	private static final double MAXVALUE = 35;
	private static final double MINVALUE = 0;

	/**
	 * Label range for the y axis; getView pads the visible range by 2 on each side, to -2..37, so
	 * clamped points at 0 or 35 are not drawn on the edge.
	 */
	private static final double MAXY = 35;
	private static final double MINY = 0;
	private static final int YAXISNUM = 8;
	private Context context;
	XYMultipleSeriesRenderer renderer;
	private XYMultipleSeriesDataset dataset;
	IConvertDataListener iConvertDataListener;
	/**
	 * X window set by the last loadData and read by getView and the first range report; both stay
	 * 0 until loadData finds data.
	 */
	private double maxx;
	private double minx;
	int normalColor, exceptionColor;
	private BloodSugarRecentlyController controller;

	/**
	 * Resolves the normal and abnormal point colors once, for reuse by the renderers and the
	 * selection code.
	 */
	public BloodSugarRecentlyChart(Context context, BloodSugarRecentlyController controller) {
		this.context = context;
		this.controller = controller;
		normalColor = context.getResources().getColor(R.color.chart_ox_trend_nomal);
		exceptionColor = context.getResources().getColor(R.color.point_bp_history_abnormal);
	}

	/**
	 * 设置当被选中时的监听
	 * 
	 * @param iConvertDataListener
	 */
	public void setiSelectedPointListener(IConvertDataListener iConvertDataListener) {
		this.iConvertDataListener = iConvertDataListener;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDesc() {
		return context.getResources().getString(R.string.recent_blood);
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	/**
	 * Maps a reading into the plotted range, for example 40.2 gives 35, -1 gives 0, 6.3 stays 6.3,
	 * and null gives 0.
	 */
	public double handleCriticalMethod(Float mSugarValue) {
		double sugarValue = 0;
		if (null != mSugarValue) {
			if (mSugarValue > MAXVALUE) {
				sugarValue = MAXVALUE;
			} else {
				if (mSugarValue < MINVALUE) {
					sugarValue = MINVALUE;
				} else {
					sugarValue = mSugarValue;
				}
			}
		}
		return sugarValue;
	}

	/**
	 * Page size Integer.MAX_VALUE asks the cache for every stored record in one page.
	 */
	public void loadData() {
		Paging<LongStepable> paging = new Paging<LongStepable>();
		paging.setPageSize(Integer.MAX_VALUE);
		if (controller != null) {
			List<BloodSugar> recentlyBloodData = controller.getCache().read(paging);

			if (null != recentlyBloodData && recentlyBloodData.size() > 0) {
				// The first record gets x = size and each later one is one lower, so the last
				// record sits at x = 1.
				double i = recentlyBloodData.size();
				double max = i + 0.5;
				// Shows a window of 7 points ending at the first record, for example size 12 gives
				// 5.5..12.5, which covers x 6 to 12.
				double min = i - 7 + 0.5;
				this.maxx = max;
				this.minx = min;
				// With 7 or fewer records the window is fixed at 0.5..7.5, so the points sit from
				// the right edge down, with free slots on the left.
				if (recentlyBloodData.size() <= 7) {
					maxx = 7.5;
					minx = 0.5;
				}
				// Marks the first record, at the rightmost x, as the initial selection before the
				// loop changes i.
				loadRecentlySelectedData(i, recentlyBloodData.get(0)); // 底部选中数据
				if (renderer != null) {
					// i - size is 0 here, so panning runs from 0 up to maxx, just enough to reach
					// x = 1.
					renderer.setPanLimits(new double[] { i - recentlyBloodData.size(), maxx, 0, 0 });
					renderer.setXAxisMax(maxx);
					renderer.setXAxisMin(minx);
				}
				for (BloodSugar bloodSugar : recentlyBloodData) {
					allData.put(i, bloodSugar);
					double sugarValue = handleCriticalMethod(bloodSugar.getSugar().floatValue());
					allSugarSeries.add(i, sugarValue);
					if (!bloodSugar.isHealthState()) {
						abnormalSugarSeries.add(i, sugarValue);
					}
					// Keys are whole numbers and the window edges end in .5, so the strict
					// comparisons in the range methods never hit a boundary.
					i = i - 1;
				}
			} else {
				if (renderer != null) {
					renderer.setPanLimits(new double[] { allSugarSeries.getMinX() - 1, 1, 0, 0 });
				}
				// With no records, a placeholder is stored at x = -100 with y = 150, outside both
				// the window and the y range, so nothing shows; the listener then gets a null
				// first point.
				BloodSugar bloodSugar = new BloodSugar();
				bloodSugar.setAbnormal(0);
				bloodSugar.setSugar(100f);
				allData.put(-100d, bloodSugar);
				allSugarSeries.add(-100, 150);
				loadRecentlySelectedData(-100, null);
			}
			// Sends the records in the initial window to the listener, the same report the pan
			// listener sends after each pan.
			List<BaseMeasureData> exceptionList = getExceptionAtRange(minx, maxx);
			List<BaseMeasureData> baseList = getAllAtRange(minx, maxx);
			iConvertDataListener.ConvertExceptionList(baseList, exceptionList);
		}
	}

	/**
	 * 根据Range获取
	 * 
	 * @param minx
	 * @param maxx
	 */
	public List<BaseMeasureData> getExceptionAtRange(double minx, double maxx) {
		List<BaseMeasureData> list = new ArrayList<BaseMeasureData>();
		// HashMap iteration gives the records in no set order, so the list is not sorted by x.
		for (Map.Entry<Double, BloodSugar> bs : allData.entrySet()) {
			double key = bs.getKey();
			if (key > minx && key < maxx) {
				BloodSugar sugar = bs.getValue();
				if (!sugar.isHealthState())
					list.add(sugar);
			}
		}
		return list;
	}

	/**
	 * 根据Range获取
	 * 
	 * @param minx
	 * @param maxx
	 */
	public List<BaseMeasureData> getAllAtRange(double minx, double maxx) {
		List<BaseMeasureData> list = new ArrayList<BaseMeasureData>();
		for (Map.Entry<Double, BloodSugar> bs : allData.entrySet()) {
			double key = bs.getKey();
			if (key > minx && key < maxx)
				list.add(bs.getValue());
		}
		return list;
	}

	/**
	 * 添加底部当前选中的数据,也就是滑倒最右侧的数据
	 * 
	 * @param length
	 * @param sugar
	 */
	public void loadRecentlySelectedData(double length, BloodSugar sugar) {
		// A null sugar skips the marker but still reaches the listener below.
		if (null != sugar) {
			selectedSugarSeries.add(length, handleCriticalMethod(sugar.getSugar().floatValue()));
			if (sugar.isHealthState()) {
				selectedSugarRenderer.setColor(normalColor);
			} else {
				selectedSugarRenderer.setColor(exceptionColor);
			}
		}
		iConvertDataListener.OnFirstPointPosition(sugar);
	}

	@Override
	public GraphicalView getView() {
		// Clears the old x-to-record map before loadData fills it again.
		allData.clear();
		int[] colors = new int[] { normalColor };
		PointStyle[] styles = new PointStyle[] { PointStyle.CIRCLE };
		renderer = buildRenderer(context, colors, styles);
		// buildRenderer returns one renderer per entry in colors, which here is only the line for
		// allSugarSeries.
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(false);
		}
		// minx and maxx are still the values from the last loadData here; loadData resets the x
		// axis on this renderer afterwards.
		setChartSettings(renderer, "", "", "", this.minx, this.maxx, MINY - 2, MAXY + 2, Color.LTGRAY, Color.LTGRAY);

		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		renderer.setShowGridX(true);
		renderer.setShowGridY(true);
		renderer.setShowXAxes(false);
		renderer.setShowYAxes(false);
		renderer.setXLabelsColor(Color.WHITE);
		renderer.setPanEnabled(true, false);
		renderer.setZoomEnabled(false, false);
		renderer.setShowLegend(false);
		renderer.setInScroll(true);
		renderer.setSelectableBuffer(context.getResources()
				.getDimension(com.sellarel.widget.chart.R.dimen.chart_point_select_buffer));
		renderer.setYLabels(YAXISNUM);
		renderer.addYTextLabel(MINY, "");
		renderer.addYTextLabel(MAXY, "");
		renderer.setMaxLabelY(MAXY);
		renderer.setMinLabelY(MINY);
		/* 底部曲线 */
		abnormalSugarRenderer.setColor(exceptionColor);
		abnormalSugarRenderer.setGradientEnabled(true);
		abnormalSugarRenderer.setPointStyle(PointStyle.CIRCLE);
		/* 底部选中曲线 */
		selectedSugarSeries.setStatus(2);
		selectedSugarSeries.setSelectSize(context.getResources()
				.getDimension(com.sellarel.widget.chart.R.dimen.chart_select_point_size));
		selectedSugarRenderer.setColor(normalColor);
		selectedSugarRenderer.setPointStyle(PointStyle.CIRCLE);
		selectedSugarRenderer.setFillPoints(true);
		// The series and renderers are added in the same order, so the index pairs each series
		// with its renderer and with the matching entry in types.
		dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(allSugarSeries);
		dataset.addSeries(abnormalSugarSeries);
		dataset.addSeries(selectedSugarSeries);
		renderer.addSeriesRenderer(abnormalSugarRenderer);
		renderer.addSeriesRenderer(selectedSugarRenderer);
		String[] types = new String[] { "Line", "Scatter", "Scatter" };
		// Must run after the renderer exists, because it sets pan limits and axis bounds on it.
		loadData();// 加载底部数据
		final GraphicalView combinedXYChartView = ChartFactory.getCombinedXYChartView(context, dataset, renderer, types);
		combinedXYChartView.addSingleTapListener(new SingleTapListener() {
			@Override
			public void onSingleTap(MotionEvent e) {
				SeriesSelection seriesSelection = combinedXYChartView.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					// The tapped point's x value is the key that loadData stored, so the lookup
					// gets the same record.
					BloodSugar sugar = allData.get(seriesSelection.getXValue());
					// Clears the old marker so that only one point is ever highlighted.
					selectedSugarSeries.clear();// 清空老的底部指示数据
					selectedSugarSeries.add(seriesSelection.getXValue(), handleCriticalMethod(sugar.getSugar().floatValue()));
					iConvertDataListener.OnSelected(sugar);
					if (sugar.isHealthState()) {
						selectedSugarRenderer.setColor(normalColor);
					} else {
						selectedSugarRenderer.setColor(exceptionColor);
					}
					combinedXYChartView.repaint();
				}
			}
		});
		combinedXYChartView.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				combinedXYChartView.repaint();
				// Reads the window after the pan; these locals shadow the fields, so the fields
				// keep the values from loadData.
				double minx = renderer.getXAxisMin();
				double maxx = renderer.getXAxisMax();
				List<BaseMeasureData> exceptionList = getExceptionAtRange(minx, maxx);
				List<BaseMeasureData> baseList = getAllAtRange(minx, maxx);
				iConvertDataListener.ConvertExceptionList(baseList, exceptionList);
			}
		});
		return combinedXYChartView;
	}

}
