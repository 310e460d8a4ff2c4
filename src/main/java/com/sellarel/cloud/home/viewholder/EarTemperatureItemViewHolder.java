/*
 * Shows one ear temperature record in a home list row and opens its detail on tap. fillView finds
 * the "et" module once per holder. It then writes the state icon, time, label, display temperature
 * with its unit, ID and readme tag. onItemClick passes the stored ID to that module.
 */
package com.sellarel.cloud.home.viewholder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.SingleLineTag;

public class EarTemperatureItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState;
	TextView tvShowMeasureTime;
	TextView tvMeasureType;
	TextView tvMeasureValue;
	TextView tvMeasureUnitOne; // 单位
	LinearLayout llMeasureData;
	TextView tvMeasureUID;
	SingleLineTag tagView;

	/**
	 * Set by the first fillView with an entity and reused afterwards.
	 */
	CloudMeasureModule<?> module;

	public EarTemperatureItemViewHolder(View itemView) {
		super(itemView);

		ivMeasureState = (ImageView) itemView.findViewById(R.id.iv_measure_state);
		tvShowMeasureTime = findText(itemView, R.id.tv_measure_time);
		tvMeasureType = findText(itemView, R.id.tv_measure_type);
		tvMeasureValue = findText(itemView, R.id.tv_measure_value);
		tvMeasureUnitOne = findText(itemView, R.id.tv_measure_unit_one);
		llMeasureData = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);
		tvMeasureUID = findText(itemView, R.id.tv_measure_uid);
		tagView = (SingleLineTag) itemView.findViewById(R.id.tagv_bs);
	}

	@Override
	public void fillView(UseLog data) {
		// Without a log or entity, the row keeps what it showed before.
		if (data != null && data.getEntity() != null) {
			if (module == null) {
				module = ModuleProxy.findModule("et");
			}
			// The cast expects an EarTemperature entity. Another type throws ClassCastException.
			EarTemperature item = (EarTemperature) data.getEntity();
			CloudImageLoader.displayImageNormal(module.getRecordStateResourceUri(item.getAbnormal()), ivMeasureState);
			setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(item.getMeasureTime()));
			setText(tvMeasureType, CloudApplication.convertString(R.string.ear_temperature));
			// The value comes from the entity's display getter, and appending "" only makes it
			// text.
			setText(tvMeasureValue, item.getTemperatureDisplay() + "");
			setText(tvMeasureUnitOne, getContext().getString(R.string.ear_temperature_unit));
			tvMeasureUID.setText(item.getMeasureUID());
			tagView.setTag(item.getReadme());
		}
	}

	/**
	 * Reads back the ID that fillView wrote. If no bind set the module, it only logs an error.
	 */
	@Override
	public void onItemClick(View v) {
		String tag = tvMeasureUID.getText().toString();
		if (module != null) {
			module.toSingleDetail(getContext(), tag, false);
		} else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}
	}
}
