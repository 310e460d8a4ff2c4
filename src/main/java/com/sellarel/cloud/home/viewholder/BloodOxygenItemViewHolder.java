/*
 * Shows one blood oxygen record in a home list row and opens its detail screen on tap. The
 * constructor finds the row's views once. fillView writes the state icon, time, oxygen value,
 * rate, units, record ID and readme tag. The ID is kept in a text view so onItemClick can read it
 * back and pass it to the module found under "oxy".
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
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.SingleLineTag;

public class BloodOxygenItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState;
	TextView tvShowMeasureTime;
	TextView tvMeasureType;
	TextView tvMeasureValue;
	TextView tvMeasureUnitOne; //单位
	TextView tvMeasureRate;
	TextView tvMeasureUnitTwo; //单位
	LinearLayout llMeasureData;
	TextView tvMeasureUID;
	SingleLineTag tagView;
	
	/**
	 * Stays null until the first fillView with an entity. A click before that only logs an error.
	 */
	CloudMeasureModule<?> module; //对应模块
	public BloodOxygenItemViewHolder(View itemView) {
		super(itemView);
		
		
		ivMeasureState = (ImageView) itemView.findViewById(R.id.iv_measure_state);
		tvShowMeasureTime = findText(itemView, R.id.tv_measure_time);
		tvMeasureType = findText(itemView, R.id.tv_measure_type);
		tvMeasureValue = findText(itemView, R.id.tv_measure_value);
		tvMeasureUnitOne = findText(itemView, R.id.tv_measure_unit_one);
		tvMeasureRate = findText(itemView, R.id.tv_measure_rate);
		tvMeasureUnitTwo = findText(itemView, R.id.tv_measure_unit_two);
		llMeasureData = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);
		tvMeasureUID = findText(itemView, R.id.tv_measure_uid);
		tagView=(SingleLineTag)itemView.findViewById(R.id.tagv_oxy);
	}

	@Override
	public void fillView(UseLog data) {
		// A null log or a log with no entity leaves the row as it was, so a recycled row keeps its
		// previous record's text.
		if (data!=null&&data.getEntity()!=null) {
			if (module==null) {
				module=ModuleProxy.findModule("oxy");
			}
			// The cast expects every log bound here to carry a BloodOxygen entity. Any other type
			// throws ClassCastException.
			BloodOxygen item= (BloodOxygen) data.getEntity();
		
			// The module chooses the icon URI from the record's abnormal flag.
			CloudImageLoader.displayImageNormal(module.getRecordStateResourceUri(item.getAbnormal()), ivMeasureState);
			setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(item.getMeasureTime()));
			setText(tvMeasureType, CloudApplication.convertString(R.string.blood_oxygen));
			setText(tvMeasureValue, item.getOxygen() + "");
			setText(tvMeasureUnitOne, getContext().getString(R.string.unit_per_cent));
			setText(tvMeasureRate, item.getRate() + "");
			setText(tvMeasureUnitTwo, getContext().getString(R.string.heart_rate_unit));
			tvMeasureUID.setText(item.getMeasureUID());
			tagView.setTag(item.getReadme());
		}
	}

	@Override
	public void onItemClick(View v) {
		// Reads the ID that fillView last wrote. Before any bind, this is whatever text the layout
		// gives the view.
		String tag = tvMeasureUID.getText().toString();
		if (module!=null) {
			module.toSingleDetail(getContext(), tag, false);
		}else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}
	}
	
}
