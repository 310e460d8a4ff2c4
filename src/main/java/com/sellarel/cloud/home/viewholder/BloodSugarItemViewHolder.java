/*
 * Shows one blood sugar record in a home list row and opens its detail on tap. fillView finds the
 * "bs" module once per holder. It reads the sugar unit switch on every bind and writes the state
 * icon, time, label, value and unit, ID and readme tag. onItemClick sends the stored ID to the
 * cached module.
 */
package com.sellarel.cloud.home.viewholder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.SingleLineTag;

/**
 * @ClassName: BloodSugarItemViewHolder
 * @Description: 血糖项目的ViewHolder
 * 
 */
public class BloodSugarItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState;
	TextView tvShowMeasureTime;
	TextView tvMeasureType;
	TextView tvMeasureValue;
	TextView tvMeasureUnitOne; // 单位
	LinearLayout llMeasureData;
	TextView tvMeasureUID;
	private SingleLineTag tagView;

	/**
	 * Null until the first fillView with an entity, after which it is reused.
	 */
	CloudMeasureModule<?> module;

	public BloodSugarItemViewHolder(View itemView) {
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
		if (data != null && data.getEntity() != null) {
			if (module == null) {
				module = ModuleProxy.findModule("bs");
			}
			// Only a present, Boolean true setting selects the mmol branch. Missing or false falls
			// to the mg branch.
			int unitSwitch = (ModuleProxy.findModuleSetting(MCloudModuleSetting.BS_UNIT_SWITCH) != null && (Boolean) ModuleProxy.findModuleSetting(MCloudModuleSetting.BS_UNIT_SWITCH)) ? 1 : 0;
			BloodSugar item = (BloodSugar) data.getEntity();

			// The module maps the record's abnormal flag to the icon URI.
			CloudImageLoader.displayImageNormal(module.getRecordStateResourceUri(item.getAbnormal()), ivMeasureState);
			setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(item.getMeasureTime()));
			setText(tvMeasureType, getContext().getString(R.string.blood_sugar));
			// Each branch uses its own display getter on the entity, so the number's format comes
			// from there. Appending "" only turns it into text.
			if (unitSwitch != 0) {
				setText(tvMeasureValue, item.getSugarDisplay() + "");
				setText(tvMeasureUnitOne, getContext().getString(R.string.bs_unit_mmol));
			} else {
				setText(tvMeasureValue, (item.getSugerMgDisplay()) + "");
				setText(tvMeasureUnitOne, getContext().getString(R.string.bs_unit_mg));
			}
			tvMeasureUID.setText(item.getMeasureUID());
			tagView.setTag(item.getReadme());
		}
	}

	/**
	 * Uses the ID text written by the last fillView. A null module means no bind has run yet.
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
