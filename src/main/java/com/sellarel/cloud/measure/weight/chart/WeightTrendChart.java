/*
 * Draws a scrollable time chart of weight, fat-rate or muscle-rate readings from WeightEntity
 * records, keyed by measure time in milliseconds. getView must run first: it builds the renderer,
 * adds the main, abnormal and selected series to the dataset in that order, loads every local page
 * and then creates the view and its tap and pan listeners. Each loaded record goes into the
 * inherited allData map and allDataList. fillSeriesData plots it according to selectItemType, and
 * changeItem re-plots all of them from allDataList. Panning and setInterval page in more data and
 * keep exactly one selected point, so the listener always hears about the current record.
 */
package com.sellarel.cloud.measure.weight.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.CloudChart;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.measure.weight.controller.WeightController;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.ChartFactory;
import com.sellarel.mcloud.GraphicalView;
import com.sellarel.mcloud.chart.PointStyle;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity.FactorItem;
import com.sellarel.mcloud.model.SeriesSelection;
import com.sellarel.mcloud.model.XYMultipleSeriesDataset;
import com.sellarel.mcloud.model.XYSeries;
import com.sellarel.mcloud.renderer.XYMultipleSeriesRenderer;
import com.sellarel.mcloud.renderer.XYSeriesRenderer;
import com.sellarel.mcloud.tools.PanListener;
import com.sellarel.mcloud.tools.SingleTapListener;
import com.sellarel.mcloud.util.ChartTool;
import com.sellarel.mcloud.util.ChartTool.TrendType;
import com.sellarel.widget.chart.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WeightTrendChart extends CloudChart<WeightEntity> {

	private static final double MAXY = 12.0;
	private static final double MINY = 0.0;
	private static final double FLOORY = 0.0;
	private static final double CEILY = 100.0;
	private static final double INVALID = -1;

	/**
	 * Weight axis bounds computed in getRange: weights from max1Y up to max2Y are squeezed into
	 * the 10 chart units just above max1Y.
	 */
	private int minY; // min visible y
	private int max1Y; // the first Y max value before the line
	private int max2Y; // the Y max value

	private XYMultipleSeriesDataset dataset;
	private XYSeries series = new XYSeries("matrix");
	private XYSeries abnormalSeries = new XYSeries("");
	XYSeries selectedSeries = new XYSeries("");
	private List<WeightEntity> allDataList = new ArrayList<WeightEntity>();
	/**
	 * Time pattern handed to ChartFactory for the X-axis labels.
	 */
	private String format = "HH:mm";
	int normalColor = Color.parseColor("#28a8e7");
	int abnormalColor = Color.parseColor("#fa8b28");
	private int age = 18;
	/**
	 * 0 plots weight, 1 the fat factor item and 2 the muscle factor item; any other value plots
	 * nothing.
	 */
	private int selectItemType = 0;// default select item is bmi.
	/**
	 * the view rendered in main chart view
	 */
	GraphicalView view;

	public WeightTrendChart(Context context) {
		super(context);
		// Sets minY, max1Y, max2Y, isYHeightEq and age here, because the renderer and isHealth
		// read them later.
		getRange();
	}

	@Override
	protected void initController() {
		controller = new WeightController();
		controller.setAccountAttached(AccountProxy.getInstance()
				.getCurrentAccount());
	}

	public WeightController getController() {
		return (WeightController) controller;
	}

	@Override
	public void setInterval(TrendType type) {
		super.setInterval(type);
		uploadDataIfNecessary();
		loadFirstSelected();
		invalidate();
	}

	/**
	 * 根据当前显示的X轴范围判断是否需要继续从本地分页加载数据，直到满足条件或者已经加载完全部数据
	 */
	@Override
	protected void uploadDataIfNecessary() {
		// The visible X range, in milliseconds, is set by initRenderer and moves when the user
		// pans.
		double seriesMin = renderer.getXAxisMin();
		double seriesMax = renderer.getXAxisMax();

		while (true) {
			double dataMax = series.getMaxX();
			double dataMin = series.getMinX();

			Log.d("seriesRange", "min:" + TimeUtils.getTime((long) seriesMin)
					+ ",max:" + TimeUtils.getTime((long) seriesMax) + ","
					+ TimeUtils.getTime((long) dataMin) + ","
					+ TimeUtils.getTime((long) dataMax));

			// Paging continues while the earliest loaded point is at or after the visible start,
			// or the latest loaded point reaches the visible end. It stops when this test fails or
			// when a page comes back empty.
			if (!(seriesMin <= dataMin || dataMax >= seriesMax)) {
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

	/**
	 * Reads one page through the controller and records each entity in both allData and
	 * allDataList before plotting it. The return value is true only when the page held at least
	 * one entity, which ends the paging loop above.
	 */
	private boolean uploadData(boolean isAllData) {
		List<WeightEntity> selectList = controller
				.readDownPageFromLocalWithoutCache(isAllData);
		for (int i = 0; i < (selectList == null ? 0 : selectList.size()); i++) {
			WeightEntity data = selectList.get(i);
			// Measure time is multiplied by 1000, so map keys and X values are milliseconds; every
			// lookup in allData must use the same product.
			double x = data.getMeasureTime() * 1000l;
			allData.put(x, data);
			allDataList.add(data);
			fillSeriesData(x, data);
		}
		// Runs after the whole page is plotted, because it selects the point at series.getMaxX().
		loadFirstSelected();
		return selectList != null && selectList.size() != 0;
	}

	/**
	 * 填充数据到曲线
	 * 
	 * @param x
	 * @param data
	 */
	private void fillSeriesData(double x, WeightEntity data) {
		switch (selectItemType) {
		case 0:
			fillWeightData(x, data);
			break;
		case 1:
			fillFatData(x, data);
			break;
		case 2:
			fillMuscleData(x, data);
			break;
		default:
			break;
		}
	}

	/**
	 * 将体重值换算为图表上的Y坐标
	 * 
	 * @param weightY
	 */
	private float getChartVeightValue(float weightY) {

		// Example with minY 30, max1Y 90, max2Y 120: a weight of 25 becomes 30, and 105 becomes 90
		// + 15 * 10 / 30 = 95.
		if (weightY < minY) {
			weightY = minY;
		}

		// Values at or above max2Y are set to max2Y - 0.2, so 130 becomes 119.8 and then about
		// 99.93, just below the axis top of max1Y + 10.
		if (weightY >= max2Y) {
			weightY = max2Y - 0.2f;
		}

		/*
		 * 超过max1Y的部分压缩到max1Y之上的10个单位内
		 */
		if (isYHeightEq == false && weightY > max1Y && weightY <= max2Y) {
			weightY = max1Y + (weightY - max1Y) * 10.0f / (max2Y - max1Y);
		}

		return weightY;
	}

	/**
	 * 填充体重数据
	 * 
	 * @param x
	 * @param entity
	 */
	private void fillWeightData(double x, WeightEntity entity) {

		float weightFloat = entity.getWeight();
		// Non-positive weights are skipped, so a record can exist in allData without a point on
		// the chart.
		if (weightFloat <= 0) {
			return;
		}
		weightFloat = getChartVeightValue(weightFloat);

		series.add(x, weightFloat);

		if (!isHealth(entity)) {
			abnormalSeries.add(x, weightFloat);
		}
	}

	private boolean isItemHealth(FactorItem item) {
		// Users under 18 always count as healthy; otherwise only a factor state of 2 counts as
		// healthy.
		return age < 18 || item.state.intValue() == 2;
	}

	/**
	 * 数据是否系正常
	 * 
	 * @param entity
	 * @return
	 */
	final boolean isHealth(WeightEntity entity) {
		boolean isHealth = true;
		if (age >= 18) {
			switch (selectItemType) {
			case 0:
				isHealth = entity.isHealthState();
				break;
			case 1:
			case 2:
				// The factor list is indexed by selectItemType, so index 1 is fat and index 2 is
				// muscle, matching fillFatData and fillMuscleData.
				FactorItem item = entity.getShowFactorItemList().get(
						selectItemType);
				isHealth = isItemHealth(item);
				break;
			default:
				// ignore
				break;
			}
		}
		return isHealth;
	}

	/**
	 * 填充脂肪率数据
	 * 
	 * @param x
	 * @param data
	 */
	private void fillFatData(double x, WeightEntity data) {
		FactorItem item = data.getShowFactorItemList().get(1);
		if (item.value.floatValue() <= 0) {
			return;
		}
		// Fat values are plotted without the compression applied to weight; drawFat gives them a
		// fixed axis from 0 to 60.
		series.add(x, item.value.floatValue());

		if (!isItemHealth(item)) {
			abnormalSeries.add(x, item.value.floatValue());
		}
	}

	/**
	 * 填充肌肉率数据
	 * 
	 * @param x
	 * @param data
	 */
	private void fillMuscleData(double x, WeightEntity data) {
		FactorItem item = data.getShowFactorItemList().get(2);
		if (item.value.floatValue() <= 0) {
			return;
		}
		series.add(x, item.value.floatValue());

		if (!isItemHealth(item)) {
			abnormalSeries.add(x, item.value.floatValue());
		}
	}

	private void loadFirstSelected() {
		// An existing selection is kept only while its X key still exists in allData.
		if (selectedSeries.getItemCount() != 0) {
			if (allData.containsKey(selectedSeries.getX(0))) {// 之前已经选中
				return;
			}
		}
		selectedSeries.clear();
		// 选择最新数据

		WeightEntity entity = allData.get(series.getMaxX());
		// When the series is empty or its newest X has no entity, the listener receives null so it
		// can clear what it shows.
		if (entity == null) {
			if (iConvertDataListener != null) {
				iConvertDataListener.OnSelected(null);
			}
			return;
		}
		double x = entity.getMeasureTime() * 1000l;
		// A non-positive or INVALID value adds no point, but the listener is still notified with
		// the entity.
		if (getSelectValue(entity) > 0) {
			selectedSeries.add(x, getSelectValue(entity));
		}

		if (isHealth(entity)) {
			selectedSeries.setSelectColor(normalColor);
		} else {
			selectedSeries.setSelectColor(abnormalColor);
		}
		if (iConvertDataListener != null) {
			iConvertDataListener.OnSelected(entity);
		}
	}

	public void invalidate() {
		if (view != null) {
			view.repaint();
		}
	}

	protected void setRenderer(Context context,
			XYMultipleSeriesRenderer dataRenderer, int[] colors,
			PointStyle[] styles) {
		dataRenderer.setAxisTitleTextSize(getDimension(R.dimen.trend_axis_title_textSize));
		dataRenderer.setChartTitleTextSize(getDimension(R.dimen.trend_title_textSize));
		dataRenderer.setAbnormalColor(abnormalColor);
		dataRenderer.setMargins(new int[] { 0,
				(int) getDimension(R.dimen.trend_left_margin), 0, 0 });
		dataRenderer.setPointSize(getDimension(R.dimen.trend_point_size));

		// Adds one series renderer per colour, in dataset order. When styles is given it must be
		// at least as long as colors.
		int length = colors.length;
		for (int i = 0; i < length; i++) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(colors[i]);
			r.setFillPoints(true);
			if (styles != null) {
				r.setPointStyle(styles[i]);
			}
			r.setLineWidth(getDimension(R.dimen.trend_line_width));
			dataRenderer.addSeriesRenderer(r);
		}
	}

	/**
	 * 根据平均BMI和身高获取体重的Y轴范围
	 * 
	 */
	private int[] getRange() {
		int[] minMax = new int[3];
		// Example: average BMI 22 and height 170 cm give a weight of 22 * 1.7² = 63.58 kg at that
		// BMI. That yields minY floor(38.1/10)*10 = 30, max1Y ceil(89.0/10)*10 = 90 and max2Y
		// ceil(114.4/10)*10 = 120.
		double bmi = WeightModule.getAvgBMI();
		Float tall = AccountProxy.getInstance().getCurrentAccount().getTall();

		// 根据当前登录用户的生日计算年龄
		Date birthday = AccountProxy.getInstance().getCurrentAccount()
				.getBirthday();
		if (birthday != null) {
			// Date.getYear counts from 1900. The age counts calendar years only, ignoring whether
			// the birthday has passed yet.
			age = Calendar.getInstance().get(Calendar.YEAR)
					- (birthday.getYear() + 1900);
		} else {
			age = 18;
		}

		if (tall != null && tall > 0f) {

		} else {
			// A missing or non-positive height defaults to 160 cm, and anything at or below 50 cm
			// is raised to 50 cm.
			tall = 160f;
		}

		if (tall <= 50f) {
			tall = 50f;
		}

		/*
		 * 换算为米
		 */
		tall /= 100;

		/* 按BMI推算体重范围 */
		double start = 0.6, end = 1.4, up = 1.8;

		minMax[0] = (int) (Math.floor(start * (bmi * tall * tall) / 10) * 10);
		minMax[1] = (int) (Math.ceil(end * (bmi * tall * tall) / 10) * 10);
		minMax[2] = (int) (Math.ceil(bmi * tall * tall * up / 10) * 10);
		max1Y = minMax[1];
		max2Y = minMax[2];
		minY = minMax[0];
		// All three bounds are equal when the product is 0, for example when the average BMI is 0.
		isYHeightEq = max1Y == max2Y;
		return minMax;
	}

	boolean isYHeightEq;

	private void initRenderer(final int trendType, final long baseTime) {
		// The indexes match the series order in initDataSet: main line, abnormal points, selected
		// point.
		int[] colors = new int[] { normalColor, abnormalColor, normalColor };

		PointStyle[] styles = new PointStyle[] { PointStyle.POINT,
				PointStyle.POINT, PointStyle.POINT };

		renderer = new XYMultipleSeriesRenderer();
		setRenderer(mContext, renderer, colors, styles);
		int length = renderer.getSeriesRendererCount();
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i))
					.setFillPoints(false);
		}

		// 设置全局背景色
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setMarginsColor(Color.WHITE);

		renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

		// 设置可显示网格
		renderer.setShowGridX(true);

		renderer.setShowXAxes(true);
		renderer.setShowYAxes(true);

		// Panning is allowed only along the time axis.
		renderer.setPanEnabled(true, false);
		// 禁止zoom
		renderer.setZoomEnabled(false, false);

		// 不显示示例
		renderer.setShowLegend(false);
		renderer.setSelectableBuffer(getDimension(R.dimen.trend_selected_buffer));

		renderer.setLimitedLine(CEILY, FLOORY);

		renderer.setYLabelsPadding(getDimension(R.dimen.trend_label_padding_et));

		renderer.setYAxisAlign(Paint.Align.LEFT, 0);

		renderer.setXAxisMax(baseTime + getPaddingTime(TrendType.get(trendType)));

		// trendType is a day count: a value of 7 shows seven days before baseTime, with extra
		// padding on both sides.
		renderer.setXAxisMin(baseTime - trendType * 3600 * 24L * 1000
				- getPaddingTime(TrendType.get(trendType)));

		Log.d("seriesRange",
				">>>getView min:"
						+ TimeUtils.getTime((long) renderer.getXAxisMin())
						+ ",max:"
						+ TimeUtils.getTime((long) renderer.getXAxisMax()));

		renderer.setLabelsTextSize(getDimension(R.dimen.trend_label_textSize));

		// Panning left is unbounded, while panning right stops at the padded end of the present
		// period.
		renderer.setPanLimits(new double[] {
				-Long.MAX_VALUE,
				ChartTool.getTheLastTimemillisForPresent()
						+ getPaddingTime(TrendType.get(trendType)), 0, 0 });

		renderer.setShowGrid(true);

		renderer.setYLabels(9);

		// drawWeight replaces the label count set just above with one derived from the weight
		// range.
		drawWeight();

		renderer.setCycleMode(ChartTool.getLabelSpaingByDate(TrendType
				.get(trendType)));
	}

	private void initDataSet() {
		dataset = new XYMultipleSeriesDataset();
		dataset.addSeries(series);

		// The status values 1 and 2 mark these series as the abnormal and selected layers for the
		// renderer.
		abnormalSeries.setStatus(1);
		dataset.addSeries(abnormalSeries);

		selectedSeries.setStatus(2);
		selectedSeries
				.setSelectSize(getDimension(R.dimen.trend_selected_point_size));
		dataset.addSeries(selectedSeries);
	}

	@Override
	public GraphicalView getView(int trendType, long baseTime) {

		// The renderer must exist before loading, since paging reads its X range, and the view
		// must exist before listeners are attached to it.
		initRenderer(trendType, baseTime);
		initDataSet();
		initLoadData();

		view = ChartFactory.getTimeSpecialChartView(mContext, dataset,
				renderer, format);

		initListener();
		convertChoosedEvent();
		return view;
	}

	private void initLoadData() {
		// 先把缓存数据全部清空
		allDataList.clear();
		allData.clear();
		series.clear();
		abnormalSeries.clear();
		uploadData(true);
	}

	final float getSelectValue(WeightEntity entity) {
		float value = (float) INVALID;
		switch (selectItemType) {
		case 0:
			// Weight goes through the same compression as the plotted series, so the selected
			// marker lands on its point. Any weight below minY is raised to minY.
			value = getChartVeightValue(entity.getWeight());
			break;
		case 1:
		case 2:
			FactorItem factorItem = entity.getShowFactorItemList().get(
					selectItemType);
			value = factorItem.value.floatValue();
			break;
		}
		return value;
	}

	/**
	 * 添加监听事件，当用户点击之后，SingleTapListener将会获取点击事件
	 */
	private void initListener() {
		view.addSingleTapListener(new SingleTapListener() {
			@Override
			public void onSingleTap(MotionEvent event) {
				// A tap that hits no point leaves the selection unchanged but still repaints.
				SeriesSelection seriesSelection = view
						.getCurrentSeriesAndPoint();
				if (seriesSelection != null) {
					selectedSeries.clear();
					WeightEntity data = allData.get(seriesSelection
							.getXValue());
					if (getSelectValue(data) > 0) {
						selectedSeries.add(seriesSelection.getXValue(),
								getSelectValue(data));
					}
					if (isHealth(data)) {
						selectedSeries.setSelectColor(normalColor);
					} else {
						selectedSeries.setSelectColor(abnormalColor);
					}
					if (iConvertDataListener != null) {
						iConvertDataListener.OnSelected(data);
					}
				}
				view.repaint();
			}
		});

		view.addPanListener(new PanListener() {
			@Override
			public void panApplied() {
				rePaint();
			}
		});
	}

	/**
	 * 重绘视图，可在不改变Renderer內容的情况下重新绘制
	 */
	final void rePaint() {
		uploadDataIfNecessary();
		convertChoosedEvent();
		loadFirstSelected();
		invalidate();
	}

	/**
	 * 设置体重的Y轴刻度和标签
	 */
	private void drawWeight() {
		// With minY 30 and max1Y 90 this is 60 * 2 / 10 + 1 = 13 labels, one every 5 units, plus 2
		// for the upper band, giving 15.
		int nums = (max1Y - minY) * 2 / 10 + 1;// 重复的整数倍

		if (isYHeightEq == false) {
			nums += 2;
		}

		renderer.clearYTextLabels();

		renderer.setYLabels(nums);

		renderer.setMinLabelY(minY);
		renderer.setYAxisMin(minY);

		if (isYHeightEq) {// 如果体重范围上下限都相等，则只画下半部
			renderer.setMaxLabelY(max1Y);
			renderer.setYAxisMax(max1Y);
		} else {
			/*
			 * 上半部压缩为10个单位：max1Y+7处标注max2Y的值，max1Y+10处为空白标签
			 */
			renderer.setMaxLabelY(max1Y + 10);
			renderer.setYAxisMax(max1Y + 10);
			// The max2Y value is printed at max1Y + 7 inside the squeezed band, and the top label
			// at max1Y + 10 is blank.
			renderer.addYTextLabel(max1Y + 7, "" + max2Y);
			renderer.addYTextLabel(max1Y + 10, "");
		}

		// Grid lines stay every 5 units, but only multiples of 10 keep a number. minY is always a
		// multiple of 10 because getRange rounds it that way.
		for (int i = minY; i < renderer.getMaxLabelY(); i += 5) {
			if (i % 10 != 0) {
				// 不画该线的刻度
				renderer.addYTextLabel(i, "");
			}
		}
	}

	/**
	 * 画体脂率
	 */
	private void drawFat() {
		renderer.clearYTextLabels();
		renderer.setYLabels(7);
		renderer.setMinLabelY(FLOORY);
		renderer.setYAxisMin(FLOORY);
		renderer.setMaxLabelY(60);
		renderer.setYAxisMax(60);
		// Puts the unit sign near the top of the 0 to 60 axis; the 7 labels fall every 10.
		renderer.addYTextLabel(56, "%");
	}

	/**
	 * 画肌肉率
	 */
	private void drawMuscle() {
		renderer.clearYTextLabels();
		// Eight labels on a 0 to 70 axis fall every 10.
		renderer.setYLabels(8);
		renderer.setMinLabelY(FLOORY);
		renderer.setYAxisMin(FLOORY);
		renderer.setMaxLabelY(70);
		renderer.setYAxisMax(70);
	}

	public void changeItem(int type) {
		// BMI = 0
		// 脂肪率 = 1
		// 肌肉率 = 2
		series.clear();
		abnormalSeries.clear();
		selectItemType = type;
		WeightEntity data = null;
		if (selectedSeries.getItemCount() > 0) {
			double selectDate = selectedSeries.getX(0);
			data = allData.get(selectDate);
		}
		switch (type) {
		case 0:
			float weightValue = -1;
			if (data != null) {
				weightValue = data.getWeight();
			}
			drawWeight();
			break;
		case 1:
			float fatValue = -1;
			if (data != null) {
				fatValue = data.getShowFactorItemList().get(1).value
						.floatValue();
			}
			drawFat();
			break;
		case 2:
			float muscleValue = -1;
			if (data != null) {
				muscleValue = data.getShowFactorItemList().get(2).value
						.floatValue();
			}
			drawMuscle();
			break;
		default:
			break;
		}

		for (int i = 0; i < allDataList.size(); i++) {
			WeightEntity data_i = allDataList.get(i);
			double x_i = data_i.getMeasureTime() * 1000l;
			fillSeriesData(x_i, data_i);
		}
		// The selection is dropped, so loadFirstSelected picks the newest point with its value in
		// the new unit.
		selectedSeries.clear();
		loadFirstSelected();
		invalidate();
	}

	public void addData(WeightEntity entity) {
		double x = entity.getMeasureTime() * 1000l;
		// Unlike uploadData this does not change the selection; it only plots the record and
		// repaints.
		allData.put(x, entity);
		allDataList.add(entity);
		fillSeriesData(x, entity);
		invalidate();
	}

	@Override
	public void removePoint(double date) {
		WeightEntity data = allData.get(date);
		removeKey(series, date);
		removeKey(selectedSeries, date);
		removeKey(abnormalSeries, date);

		// Removes the entity found under this date in allData; allDataList is what changeItem uses
		// to re-plot.
		allDataList.remove(data);
		invalidate();
	}
}
