/*
 * Builds the blood sugar statistics page on top of the shared statistical base fragment, drawing
 * one pie chart with a legend for before-meal readings and one for after-meal readings, plus a
 * panel with the highest and lowest readings. initAbnormalMapping fills the inherited color and
 * description tables keyed by state code, and isAbnormal treats every code but 4 as abnormal.
 * drawDataSet hides a chart and shows a hint when its readings are all zero. drawExtremeView
 * inflates its panel once and refreshes the texts from the inherited max and min records on every
 * call.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.statistics.CloudPieLegend;
import com.sellarel.cloud.datacenter.statistics.StatisticalFragment;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class BloodSugarStatisticDetailFragment extends
		StatisticalFragment<BloodSugar, BloodSugarCache> {

	private TextView tvHeightTime;
	private TextView tvMaxState;
	private TextView tvMaxValue;

	private TextView tvLowTime;
	private TextView tvMinState;
	private TextView tvMinValue;
	private View view;

	@Override
	public void initAbnormalMapping() {
		// Names and colors are paired by index, and key i + 1 makes the state codes 1-based, so
		// both arrays must be at least as long as names.
		String[] names = getResources().getStringArray(R.array.bs_state);
		String[] keys = getResources().getStringArray(R.array.bs_state_color);
		BloodSugarModule.getIsDiabetes();
		for (int i = 0; i < names.length; i++) {
			int key = (i + 1);
			int color = Color.parseColor(keys[i]);
			configColor.append(key, color);
			configDescription.append(key, names[i]);
		}
		// Codes 1 to 7 get a count color, and code 4 is the one normal state, which matches
		// isAbnormal below.
		initValueColor(7, 4);

	}

	/**
	 * Puts the normal color under colorPrimaryIndex and the abnormal color under every other code
	 * from 1 to maxColorIndex; with (7, 4), codes 1-3 and 5-7 are abnormal.
	 */
	private void initValueColor(int maxColorIndex, int colorPrimaryIndex) {
		int color;
		for (int i = 1; i <= maxColorIndex; i++) {
			if (i == colorPrimaryIndex) {
				color = getResources().getColor(R.color.normal_color);
				valueCountColor.put(colorPrimaryIndex, color);
			} else {
				color = getResources().getColor(R.color.abnormal_color);
				valueCountColor.put(i, color);
			}
		}
	}

	@Override
	public BloodSugarCache makeStatisticalInstance() {
		BloodSugarCache cache = new BloodSugarCache();
		cache.setAccountAttached(mAccount);
		return cache;
	}

	@Override
	public boolean isAbnormal(int abnormal) {
		return abnormal != 4;
	}

	@Override
	protected void drawDataSet() {
		// Shown first so that the after-meal branch below can still hide it when that chart has no
		// data.
		extraRlLayout.setVisibility(View.VISIBLE);
		// 饭前
		List<CloudPieLegend> list = obtainLegendDataSet(BloodSugarCache.ISTATISTICAL_TYPE_BEFORE_MEAL);
		if (!isMealNull(list)) {
			llStatistical.setVisibility(View.VISIBLE);
			tvBeforeNoEat.setVisibility(View.GONE);
			drawLegend(list, lvLegend);
			drawChart(list, mChart);
		} else {
			llStatistical.setVisibility(View.GONE);
			tvBeforeNoEat.setVisibility(View.VISIBLE);
			// The hint is filled with recentDays and the meal label, so the same string serves
			// both charts.
			tvBeforeNoEat.setText(String.format(
					getString(R.string.no_eat_date_hint), recentDays,
					getString(R.string.before_eat)));
		}
		// 饭后
		List<CloudPieLegend> list2 = obtainLegendDataSet(BloodSugarCache.ISTATISTICAL_TYPE_AFTER_MEAL);
		if (!isMealNull(list2)) {
			drawLegend(list2, lvLegendExtra);
			drawChart(list2, mChartExtra);
			extraRlLayout.setVisibility(View.VISIBLE);
			tvAfterNoEat.setVisibility(View.GONE);
		} else {
			tvAfterNoEat.setVisibility(View.VISIBLE);
			extraRlLayout.setVisibility(View.GONE);
			tvAfterNoEat.setText(String.format(
					getString(R.string.no_eat_date_hint), recentDays,
					getString(R.string.after_eat)));
		}
	}

	/**
	 * 查看当前饭前饭后是否都为全0
	 * 
	 * @param list
	 * @return 当前饭前饭后是否全为0
	 */
	private boolean isMealNull(List<CloudPieLegend> list) {
		// Sums the legend values, so an empty list also counts as "no data"; for example, values
		// 0, 0, 0 give 0 and return true.
		int ss = 0;
		for (CloudPieLegend legend : list) {
			ss += legend.getValue();
		}
		if (ss == 0)
			return true;
		return false;
	}

	@Override
	public View drawExtremeView() {
		// The panel and its text views are looked up only on the first call, and later calls reuse
		// the cached view.
		if (view == null) {
			view = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_oxygen_or_ear_or_glu_statistical_item,
					null);
			view.findViewById(R.id.ll_bs_max).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_bs_min).setVisibility(View.VISIBLE);
			// 高值时间
			tvHeightTime = (TextView) view
					.findViewById(R.id.statistical_hight_time);
			// 高值饭前饭后
			tvMaxState = (TextView) view.findViewById(R.id.tv_bs_max_eat_state);
			// 高值值
			tvMaxValue = (TextView) view.findViewById(R.id.tv_bs_max_value);
			// 低值时间
			tvLowTime = (TextView) view.findViewById(R.id.statistical_low_time);
			// 低值饭前饭后
			tvMinState = (TextView) view.findViewById(R.id.tv_bs_min_eat_state);
			// 低值
			tvMinValue = (TextView) view.findViewById(R.id.tv_bs_min_value);
		}
		// Runs on every call, not just the first one, so the panel always shows the current max
		// and min records.
		postInitView();
		return view;
	}

	private void postInitView() {
		tvBrforeEat.setVisibility(View.VISIBLE);
		tvAfterEat.setVisibility(View.VISIBLE);
		// A missing max or missing max time sets all six fields to "--"; min is only read in the
		// other branch, so min must be set whenever max has a time.
		if (max == null || max.getMeasureTime() == null) {
			tvHeightTime.setText("--");
			tvLowTime.setText("--");
			tvMaxState.setText("--");
			tvMaxValue.setText("--");
			tvMinState.setText("--");
			tvMinValue.setText("--");

		} else {
			tvHeightTime.setText(TimeUtils.getYearToSecond(max
					.getMeasureTime()));
			tvLowTime.setText(TimeUtils.getYearToSecond(min.getMeasureTime()));
			tvMaxState.setText(max.getMeasureStateDisplay());
			tvMaxValue.setText(max.getSugarDisplay() + "");
			tvMinState.setText(min.getMeasureStateDisplay());
			tvMinValue.setText(min.getSugarDisplay() + "");
		}
	}

	@Override
	public void sevenDataNull(TextView noNetTView) {
		// 提示近7天还没有血糖数据
		noNetTView.setText(convertString(R.string.blood_sugar));
	}

}
