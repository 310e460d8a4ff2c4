/*
 * Shows one blood pressure record in a home list row and opens its detail on tap. fillView finds
 * the "bp" module once per holder. It reads the unit switch setting on every bind and then writes
 * the state icon, time, module name, high and low pair, heart rate, units, ID and readme tag. The
 * switch picks between the KPA getters and whole-number values, with the matching unit text from
 * the entity.
 */
package com.sellarel.cloud.home.viewholder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.SingleLineTag;

public class BloodPressureItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState;
	TextView tvShowMeasureTime;
	TextView tvMeasureType;
	TextView tvMeasureValue;
	TextView tvMeasureUnitOne; //单位
	TextView tvMeasureRate;
	TextView tvMeasureUnitTwo; //单位
	TextView tvMeasureUID;
	SingleLineTag tagView;
	
	/**
	 * Filled lazily by the first fillView with an entity and reused by later binds and by
	 * onItemClick.
	 */
	CloudMeasureModule<?> module;
	public BloodPressureItemViewHolder(View itemView) {
		super(itemView);
		
		ivMeasureState = (ImageView) itemView.findViewById(R.id.iv_measure_state);
		tvShowMeasureTime = findText(itemView, R.id.tv_measure_time);
		tvMeasureType = findText(itemView, R.id.tv_measure_type);
		tvMeasureValue = findText(itemView, R.id.tv_measure_value);
		tvMeasureUnitOne = findText(itemView, R.id.tv_measure_unit_one);
		tvMeasureRate = findText(itemView, R.id.tv_measure_rate);
		tvMeasureUnitTwo = findText(itemView, R.id.tv_measure_unit_two);
		tvMeasureUID = findText(itemView, R.id.tv_measure_uid);
		tagView=(SingleLineTag)itemView.findViewById(R.id.tagv_bp);
	}

	@Override
	public void fillView(UseLog data) {
		if (data!=null&&data.getEntity()!=null) {
			if (module==null) {
				module=ModuleProxy.findModule("bp");
			}
			// Counts as on only when the setting exists and is Boolean true. A missing or false
			// setting gives 0 and the non-KPA branch. The setting is read again on each bind, so a
			// change shows on the next rebind.
			int switchstate = ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH) != null && (Boolean) ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH) ? 1 : 0;
			BloodPressure item= (BloodPressure) data.getEntity();
			CloudImageLoader.displayImageNormal(module.getRecordStateResourceUri(item.getAbnormal()), ivMeasureState);
			setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(item.getMeasureTime()));
			// Unlike the oxygen row, the type label is the module's name, not a string resource.
			setText(tvMeasureType, module.getName());
			if (switchstate != 0) {
				tvMeasureValue.setText(getContext().getString(R.string.bp_value_section, item.getHighKPA(), item.getLowKPA()));
				tvMeasureUnitOne.setText(item.getPressureUnit(true));
			} else {
				// intValue drops any fraction toward zero, so a stored 120.7 shows as 120.
				tvMeasureValue.setText(getContext().getString(R.string.bp_value_section, item.getHigh()
						.intValue(), item.getLow()
						.intValue()));
				tvMeasureUnitOne.setText(item.getPressureUnit(false));
			}
			setText(tvMeasureRate, item.getRate() + "");
			setText(tvMeasureUnitTwo, getContext().getString(R.string.heart_rate_unit));
			tvMeasureUID.setText(item.getMeasureUID());
			tagView.setTag(item.getReadme());
			
		}
	}
	/**
	 * Passes the ID stored by fillView to the cached module. If no bind has set the module, it
	 * only logs.
	 */
	@Override
	public void onItemClick(View v) {
		String tag = tvMeasureUID.getText().toString();
		if (module!=null) {
			module.toSingleDetail(getContext(), tag, false);
		}else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}
	}

	
}
