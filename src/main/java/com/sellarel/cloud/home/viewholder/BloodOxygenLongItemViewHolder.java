/*
 * Shows one long-duration blood oxygen record in a home list row. Unlike the other measure rows
 * here, it sets a fixed drawable as the state icon and keeps no module for binding. The duration
 * and the min-to-max ranges for rate and oxygen are filled by a Runnable posted to the duration
 * view. Labels, units and the ID are set at once. A tap looks up the "oxyl" module again each
 * time.
 */
package com.sellarel.cloud.home.viewholder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.kidney.R;

public class BloodOxygenLongItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState;
	TextView tvShowMeasureTime;
	TextView tvMeasureType;
	TextView tvMeasureValue;
	TextView tvMeasureUnitOne; //单位
	TextView tvMeasureRate;
	TextView tvMeasureUnitTwo; //单位
	TextView tvMeasureDuration;
	TextView tvMeasureUID;
	
	
	public BloodOxygenLongItemViewHolder(View itemView) {
		super(itemView);
		ivMeasureState = (ImageView) itemView.findViewById(R.id.iv_measure_state);
		tvShowMeasureTime = findText(itemView, R.id.tv_measure_time);
		tvMeasureType = findText(itemView, R.id.tv_measure_type);
		tvMeasureValue = findText(itemView, R.id.tv_measure_value);
		tvMeasureUnitOne = findText(itemView, R.id.tv_measure_unit_one);
		tvMeasureRate = findText(itemView, R.id.tv_measure_rate);
		tvMeasureUnitTwo = findText(itemView, R.id.tv_measure_unit_two);
		tvMeasureDuration = findText(itemView, R.id.tv_measure_duration_time);
		tvMeasureUID = findText(itemView, R.id.tv_measure_uid);
	}

	@Override
	public void fillView(UseLog data) {
		if (data!=null&&data.getEntity()!=null) {
			// Final so the posted Runnable can capture it.
			final BloodOxygenLong item= (BloodOxygenLong) data.getEntity();
			ivMeasureState.setImageResource(R.drawable.ic_home_oxyl_dynamic);
			setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(item.getMeasureTime()));
			// The Runnable runs after fillView returns, on the view's message queue. If the holder
			// is rebound in between, both posted updates run in order and the later bind's values
			// end up shown.
			tvMeasureDuration.post(new Runnable() {
				@Override
				public void run() {
					// Duration over the range 0.0 to 100.0 is divided by 1000 before getHMS. For
					// example, 5,400,000 becomes 5400.
					long duration = item.getDuration(0.0, 100.0);
					tvMeasureDuration.setText(TestTimeUtils.getHMS((int) (duration / 1000)));
					tvMeasureRate.setText(getContext().getString(R.string.value_section, item.getRateMin(), item.getRateMax()));
					tvMeasureValue.setText(getContext().getString(R.string.value_section, item.getOxygenMin(), item.getOxygenMax()));
				}
			});
		
			setText(tvMeasureType, getContext().getString(R.string.blood_oxy_long));
			setText(tvMeasureUnitOne, getContext().getString(R.string.unit_per_cent));
			setText(tvMeasureUnitTwo, getContext().getString(R.string.heart_rate_unit));
			tvMeasureUID.setText(item.getMeasureUID());
		}
	}

	@Override
	public void onItemClick(View v) {
		String tag = tvMeasureUID.getText().toString();
		// No module is cached in this holder, so every tap repeats the lookup.
		if (ModuleProxy.findModule("oxyl")!=null) {
			ModuleProxy.findModule("oxyl").toSingleDetail(getContext(), tag, false);
		}else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充viewholder显示。");
		}
	}
	
}
