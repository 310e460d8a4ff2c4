/*
 * Builds a line chart of one month's blood sugar readings with panning and zooming turned off. The
 * constructor fixes the year, month, list of measurement states and the last day of the month.
 * getView asks the controller for that month's records once for each state and turns every result
 * into one series of day of month against the clamped value. All series are drawn in the normal
 * color with filled circles, on an x range from 0 to the last day and a y range from -2 to 37.
 */
package com.sellarel.cloud.measure.bloodsugar.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarMonthlyController;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.mcloud.util.AbstractChart;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarMonthlyChart extends AbstractChart {

	private Context context;

	private BloodSugarMonthlyController controller;

	private List<Integer> timeValueList = new ArrayList<Integer>();

	private XYMultipleSeriesRenderer renderer;

	private List<Integer> measureStateList;

	private Integer currentYear;

	private Integer currentMonth;

	private XYMultipleSeriesDataset dataset;

	private int normalColor, exceptionColor;

	private int lastMonthday;

	public BloodSugarMonthlyChart(Context mContext, BloodSugarMonthlyController mController, Integer pYear,
	        Integer pMonth, List<Integer> mStateList) {
		this.context = mContext;
		this.controller = mController;
		this.normalColor = context.getResources().getColor(R.color.chart_ox_trend_nomal);
		this.exceptionColor = context.getResources().getColor(R.color.point_bp_history_abnormal);
		this.currentMonth = pMonth;
		this.currentYear = pYear;
		this.measureStateList = mStateList;
		// The last day of the month sets the x-axis maximum and bounds the day-label loop. Its key
		// is the year, a hyphen and the month, with no zero padding.
		lastMonthday = TimeUtils.getLastdayNOMonth(currentYear + "-" + currentMonth);
		timeValueList.clear();
		timeValueList.add(pYear);
		timeValueList.add(pMonth);
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String getDesc() {
		return context.getResources().getString(R.string.monthly_blood);
	}

	@Override
	public Intent getIntent() {
		return null;
	}

	private static final int YAXISNUM = 8;

	// 血糖Y轴最大值
	private static final double MAXY = 35;

	// 血糖Y轴最小值
	private static final double MINY = 0;

	// 血糖显示最大值
	private static final double MAXVALUE = 35;

	// 血糖显示最小值
	private static final double MINVALUE = 0;

	/**
	 * Clamps a reading to MINVALUE..MAXVALUE, so 40.2 is drawn as 35 and -1 as 0. A null value
	 * gives 0.
	 */
	public double handleCriticalMethod(Float pValue) {
		double result = 0.0;
		// 将血糖值限制在显示范围内
		if (pValue != null) {
			if (pValue.floatValue() > MAXVALUE) {
				result = MAXVALUE;
			} else if (pValue.floatValue() < MINVALUE) {
				result = MINVALUE;
			} else
				result = pValue.floatValue();
		}
		return result;
	}

	private List<XYSeries> PreLoadData() {
		List<XYSeries> seriesList = new ArrayList<XYSeries>();
		// Each state yields exactly one series, in the order of measureStateList. A null or empty
		// list gives no series at all.
		if (measureStateList != null && measureStateList.size() > 0) {
			List<BloodSugar> BloodSugars = null;
			for (Integer measureState : measureStateList) {
				BloodSugars = controller.getMonthlyLimitData(currentYear, currentMonth, measureState);
				if (BloodSugars != null && BloodSugars.size() > 0 && measureStateList != null
				        && measureStateList.size() != 0) {
					seriesList.add(loadSeriesData(BloodSugars));
				} else {
					// A state with no records still gets a series, which keeps the series count
					// equal to the state count. Its single point at (100, 100) lies beyond both
					// axis ranges set in getView.
					XYSeries series = new XYSeries("empty bloodglucose");
					series.add(100, 100);
					seriesList.add(series);
				}
			}
		}
		return seriesList;
	}

	/**
	 * 将血糖记录转换为按日期分布的数据序列
	 * 
	 * @param sugarList
	 */
	private XYSeries loadSeriesData(List<BloodSugar> sugarList) {
		XYSeries series = new XYSeries("");
		BloodSugar bSugar = null;
		for (int i = 0; i < sugarList.size(); i++) {
			bSugar = sugarList.get(i);
			// getSugar must not be null here. Its float is boxed back into a Float for clamping.
			double value = handleCriticalMethod(bSugar.getSugar().floatValue());
			// x is the day of the month of the measurement, so several readings on the same day
			// share one x value.
			series.add(TimeUtils.getDay(bSugar.getMeasureTime()), value);
		}
		return series;
	}

	@Override
	public GraphicalView getView() {
		List<XYSeries> dataList = PreLoadData();
		// 数据设置
		dataset = new XYMultipleSeriesDataset();
		// 数据颜色
		int[] colors = new int[dataList.size()];
		PointStyle[] styles = new PointStyle[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			styles[i] = PointStyle.CIRCLE;
			colors[i] = normalColor;
			dataset.addSeries(dataList.get(i));
		}
		// 表格属性设置
		renderer = buildRenderer(context, colors, styles);
		renderer.setPointSize(5);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setFillPoints(true);
		}
		// 表格基本属性设置
		setChartSettings(renderer, "", "", "", 0.0, lastMonthday, MINY - 2, MAXY + 2, Color.LTGRAY, Color.LTGRAY);
		// 设置表格展示的背景色
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);
		// 设置显示表格
		renderer.setShowGridX(true);
		// 不显示X轴
		renderer.setShowXAxes(false);
		// 不显示Y轴
		renderer.setShowYAxes(false);
		// 不移动
		renderer.setPanEnabled(false, false);
		// 不缩放
		renderer.setZoomEnabled(false, false);
		// 不显示表格显示信息Label
		renderer.setShowLegend(false);
		// 设置Y轴刻度数
		renderer.setYLabels(YAXISNUM);
		// 0个x轴刻度
		renderer.setXLabels(0);
		renderer.setMaxLabelY(MAXY);
		renderer.setMinLabelY(MINY);
		renderer.addYTextLabel(MINY, "");
		renderer.addYTextLabel(MAXY, "");
		// Even positions get empty labels and odd ones show their number. For a 31-day month the
		// labels read 1, 3, …, 31, and j starts at 0 to also blank the origin.
		for (int j = 0; j <= lastMonthday; j++) {
			if (j % 2 == 0) {
				renderer.addXTextLabel(j, "");
			} else {
				renderer.addXTextLabel(j, String.valueOf(j));
			}
		}
		final GraphicalView lineChartView = ChartFactory.getLineChartView(context, dataset, renderer);
		// 移动完成
		lineChartView.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				// 移动完成后，刷新表格
				lineChartView.repaint();
			}
		});

		return lineChartView;
	}

	/**
	 * Returns the list built in the constructor, with the year at index 0 and the month at index
	 * 1. Callers get that same list object.
	 */
	public List<Integer> getCurDate() {
		return timeValueList;
	}

}
