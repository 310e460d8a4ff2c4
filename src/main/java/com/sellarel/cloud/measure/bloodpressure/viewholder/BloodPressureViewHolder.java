/*
 * Binds one blood pressure record to a home-screen card. init caches the child views once, and
 * fillFromItem fills them for each record. The pressure pair is shown in kPa or mmHg according to
 * the BP_UNIT_SWITCH module setting. A click opens the record's detail, except for records that
 * belong to a contact person.
 */
package com.sellarel.cloud.measure.bloodpressure.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.kidney.R;

/**
 * 首页血压记录卡片：收缩压/舒张压（mmHg或kPa，按模块设置）、心率、测量时间与状态图标。点击打开详情（联系人的记录除外）。
 */
public class BloodPressureViewHolder extends BaseViewHolder {

	private TextView tvPressure, tvRate, tvTime, tvType, tvPressureHint, tvRateHint, tvPressureUnit, tvRateUnit;
	private ImageView ivResultIcon;
	/**
	 * The item view, kept so that fillFromItem can set its click listener.
	 */
	private View view;
	/**
	 * Used when the card's click opens the detail screen.
	 */
	private Context context;

	public BloodPressureViewHolder(View itemView, Context context) {
		super(itemView);
		this.view = itemView;
		this.context = context;
	}

	@Override
	public void init(View view) {
		tvPressure = (TextView) view.findViewById(R.id.tv_value_1);
		tvRate = (TextView) view.findViewById(R.id.tv_value_2);
		tvTime = (TextView) view.findViewById(R.id.tv_measure_time);
		tvType = (TextView) view.findViewById(R.id.tv_measure_type);
		tvPressureHint = (TextView) view.findViewById(R.id.tv_unit_1);
		tvRateHint = (TextView) view.findViewById(R.id.tv_unit_2);
		tvPressureUnit = (TextView) view.findViewById(R.id.tv_unit_en_1);
		tvRateUnit = (TextView) view.findViewById(R.id.tv_unit_en_2);
		ivResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
	}

	@Override
	public void fillFromItem(Object obj) {
		final BloodPressure entity = (BloodPressure) obj;
		Object kpa = ModuleProxy.findModuleSetting(MCloudModuleSetting.BP_UNIT_SWITCH);
		// A missing setting means mmHg.
		boolean isKpa = kpa != null && (Boolean) kpa;
		// The kPa getters are shown as they come, while mmHg values are rounded, e.g. 120.4/80.6
		// becomes "120/81".
		tvPressure.setText(isKpa ? entity.getHighKPA() + "/" + entity.getLowKPA()
				: Math.round(entity.getHigh()) + "/" + Math.round(entity.getLow()));
		tvPressureUnit.setText(entity.getPressureUnit(isKpa));
		tvRate.setText(String.valueOf(entity.getRate()));
		tvTime.setText(TimeUtils.getYearToSecond(entity.getMeasureTime()));
		tvType.setText(R.string.blood_pressure);
		tvPressureHint.setText(R.string.blood_pressure_value);
		tvRateHint.setText(R.string.heart_rate);
		tvRateUnit.setText(R.string.heart_rate_unit);
		ivResultIcon.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.BP, entity));
		// For a contact person's record the listener is set to null, which also clears a listener
		// left over from an earlier record when the view is reused.
		view.setOnClickListener(entity.getBelongContactPerson() != null ? null : new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModuleProxy.findModule(MCloudDevice.BP).toSingleDetail(context, entity.getMeasureUID(), false);
			}
		});
	}
}
