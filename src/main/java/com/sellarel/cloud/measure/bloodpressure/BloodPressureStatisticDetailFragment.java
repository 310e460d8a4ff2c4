/*
 * Fills in the blood-pressure parts of the generic StatisticalFragment: it builds maps from state
 * to color and description out of string arrays, decides which states count as abnormal, creates
 * the account-bound cache used for the statistics, and draws the view with the highest and lowest
 * readings. initAbnormalMapping also reads the unit setting into isKpa, which postInitView later
 * uses to choose kPa or mmHg values. Until initAbnormalMapping has run, isKpa stays false and the
 * mmHg branch is taken. max and min come from the base class and are read each time the extreme
 * view is drawn.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.statistics.StatisticalFragment;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.kidney.R;

public class BloodPressureStatisticDetailFragment extends StatisticalFragment<BloodPressure, BloodPressureCache> {

	/**
	 * Set from the unit switch setting in initAbnormalMapping; true makes postInitView show kPa
	 * values and unit labels.
	 */
	private boolean isKpa;

	private View view;
	private TextView tvHeightTime;
	private TextView tvMaxValue;
	private TextView tvMaxValueUnit;
	private TextView tvMaxRate;
	private TextView tvMaxRateUnit;
	private TextView tvLowTime;
	private TextView tvMinValue;
	private TextView tvMinValueUnit;
	private TextView tvMinRate;
	private TextView tvMinRateUnit;

	@Override
	public void initAbnormalMapping() {
		final Object currentUnitSwitchSetting = ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH);
		// A missing or false setting means mmHg; the cast expects the setting to be a Boolean.
		isKpa = currentUnitSwitchSetting != null && (Boolean) currentUnitSwitchSetting;

		final String[] configColors = getResources().getStringArray(R.array.bp_state_color);
		final String[] configNames = getResources().getStringArray(R.array.bp_state);

		// Keys skip 3: index 0 maps to key 1, index 1 to key 2, index 2 to key 4, index 3 to key
		// 5, and so on, so key 3 never gets a color or description. The loop is bounded by the
		// color array, so the name array needs at least as many entries.
		for (int i = 0; i < configColors.length; i++) {
			if (i >= 2) {
				configColor.put(i + 2, Color.parseColor(configColors[i]));
				configDescription.put(i + 2, configNames[i]);
				continue;
			}
			configColor.put(i + 1, Color.parseColor(configColors[i]));
			configDescription.put(i + 1, configNames[i]);
		}

		// Uses the same key scheme as above, with no key 3. Keys 2 and 4 get the normal color,
		// which agrees with isAbnormal treating them as normal.
		valueCountColor.put(1, getResources().getColor(R.color.abnormal_color));
		valueCountColor.put(2, getResources().getColor(R.color.normal_color));
		valueCountColor.put(4, getResources().getColor(R.color.normal_color));
		valueCountColor.put(5, getResources().getColor(R.color.abnormal_color));
		valueCountColor.put(6, getResources().getColor(R.color.abnormal_color));
		valueCountColor.put(7, getResources().getColor(R.color.abnormal_color));

	}

	@Override
	public BloodPressureCache makeStatisticalInstance() {
		BloodPressureCache controller = new BloodPressureCache();
		controller.setAccountAttached(mAccount);
		return controller;
	}

	@Override
	public boolean isAbnormal(int state) {
		// Only states 2, 3 and 4 are normal; any other value, including an unmapped one, counts as
		// abnormal.
		switch (state) {
		case 2:
		case 3:
		case 4:
			return false;
		default:
			break;
		}
		return true;
	}

	/**
	 * 统计中最高值与最低值的视图
	 */
	@Override
	public View drawExtremeView() {
		// The layout is inflated once and kept. Later calls reuse the same widgets, and
		// postInitView still refreshes their text each time.
		if (view == null) {

			view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_oxygen_or_ear_or_glu_statistical_item, null, false);

			view.findViewById(R.id.ll_bp_max).setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_bp_min).setVisibility(View.VISIBLE);

			tvHeightTime = (TextView) view.findViewById(R.id.statistical_hight_time);
			tvMaxValue = (TextView) view.findViewById(R.id.tv_stat_bp_max_value);
			tvMaxValueUnit = (TextView) view.findViewById(R.id.tv_stat_bp_max_unit);
			tvMaxRate = (TextView) view.findViewById(R.id.tv_stat_bp_max_rate);
			tvMaxRateUnit = (TextView) view.findViewById(R.id.tv_stat_bp_max_tate_unit);

			tvLowTime = (TextView) view.findViewById(R.id.statistical_low_time);
			tvMinValue = (TextView) view.findViewById(R.id.tv_stat_bp_min_value);
			tvMinValueUnit = (TextView) view.findViewById(R.id.tv_stat_bp_min_unit);
			tvMinRate = (TextView) view.findViewById(R.id.tv_stat_bp_min_rate);
			tvMinRateUnit = (TextView) view.findViewById(R.id.tv_stat_bp_min_tate_unit);
		}
		postInitView();
		return view;
	}

	private void postInitView() {
		// No data means a null max or a max without a measure time; in that case the unit labels
		// keep whatever text they already had.
		if (max == null || max.getMeasureTime() == null) {
			tvHeightTime.setText(R.string.stat_no_data);
			tvLowTime.setText(R.string.stat_no_data);

			tvMaxValue.setText(R.string.stat_no_data);
			tvMaxRate.setText(R.string.stat_no_data);

			tvMinValue.setText(R.string.stat_no_data);
			tvMinRate.setText(R.string.stat_no_data);
			return;
		}
		tvHeightTime.setText(TimeUtils.getYearToSecond(max.getMeasureTime()));
		tvLowTime.setText(TimeUtils.getYearToSecond(min.getMeasureTime()));

		if (isKpa) {
			// The int cast drops the fraction, so a reading of 16.9 kPa is shown as 16.
			tvMaxValue.setText(getString(R.string.bp_value_section, (int) max.getHighKPA(), (int) max.getLowKPA()));
			tvMaxValueUnit.setText(max.getPressureUnit(isKpa));
			tvMaxRate.setText(max.getRate() + "");
			tvMaxRateUnit.setText(R.string.heart_rate_unit);

			tvMinValue.setText(getString(R.string.bp_value_section, (int) min.getHighKPA(), (int) min.getLowKPA()));
			tvMinValueUnit.setText(min.getPressureUnit(isKpa));
			tvMinRate.setText(min.getRate() + "");
			tvMinRateUnit.setText(R.string.heart_rate_unit);
		} else {

			// intValue also truncates, so 120.7 mmHg is shown as 120.
			tvMaxValue.setText(getString(R.string.bp_value_section, max.getHigh().intValue(), max.getLow().intValue()));
			tvMaxValueUnit.setText(max.getPressureUnit(isKpa));
			tvMaxRate.setText(max.getRate() + "");
			tvMaxRateUnit.setText(R.string.heart_rate_unit);

			tvMinValue.setText(getString(R.string.bp_value_section, min.getHigh().intValue(), min.getLow().intValue()));
			tvMinValueUnit.setText(min.getPressureUnit(isKpa));
			tvMinRate.setText(min.getRate() + "");
			tvMinRateUnit.setText(R.string.heart_rate_unit);
		}
	}

	@Override
	public void sevenDataNull(TextView tvExceptNum) {
		// Shows the blood pressure label in the given text view in place of a count.
		tvExceptNum.setText(convertString(R.string.blood_pressure));
	}
}
