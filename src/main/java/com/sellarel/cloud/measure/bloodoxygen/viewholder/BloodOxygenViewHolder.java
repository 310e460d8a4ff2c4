/*
 * Binds a blood-oxygen record onto a reused list card. init looks up the card's views once, and
 * fillFromItem writes the oxygen value, pulse rate, time, labels, units and state icon for each
 * bound item. The click listener is replaced on every bind, so a reused card never keeps the
 * previous record's handler.
 */
package com.sellarel.cloud.measure.bloodoxygen.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.kidney.R;

/**
 * 首页血氧记录卡片：血氧饱和度、脉率、测量时间与状态图标。点击打开详情（联系人的记录除外）。
 */
public class BloodOxygenViewHolder extends BaseViewHolder {

	/**
	 * Filled in init; fillFromItem assumes init has already run on this card's view.
	 */
	private TextView tvOxygen, tvRate, tvTime, tvType, tvOxygenHint, tvRateHint, tvOxygenUnit, tvRateUnit;
	private ImageView ivResultIcon;
	private View view;
	/**
	 * Used only to open the detail screen from a click.
	 */
	private Context context;

	public BloodOxygenViewHolder(View itemView, Context context) {
		super(itemView);
		this.view = itemView;
		this.context = context;
	}

	@Override
	public void init(View view) {
		tvOxygen = (TextView) view.findViewById(R.id.tv_value_1);
		tvRate = (TextView) view.findViewById(R.id.tv_value_2);
		tvTime = (TextView) view.findViewById(R.id.tv_measure_time);
		tvType = (TextView) view.findViewById(R.id.tv_measure_type);
		tvOxygenHint = (TextView) view.findViewById(R.id.tv_unit_1);
		tvRateHint = (TextView) view.findViewById(R.id.tv_unit_2);
		tvOxygenUnit = (TextView) view.findViewById(R.id.tv_unit_en_1);
		tvRateUnit = (TextView) view.findViewById(R.id.tv_unit_en_2);
		ivResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
	}

	@Override
	public void fillFromItem(Object obj) {
		// Cast without a check, so the adapter must bind only BloodOxygen items here. The variable
		// is final so the click listener can capture it, and each bind captures its own record.
		final BloodOxygen entity = (BloodOxygen) obj;
		tvOxygen.setText(String.valueOf(entity.getOxygen()));
		tvRate.setText(String.valueOf(entity.getRate()));
		tvTime.setText(TimeUtils.getYearToSecond(entity.getMeasureTime()));
		tvType.setText(R.string.blood_oxygen);
		tvOxygenHint.setText(R.string.blood_oxygen_saturation);
		tvRateHint.setText(R.string.heart_rate);
		tvOxygenUnit.setText(R.string.blood_oxygen_unit);
		tvRateUnit.setText(R.string.heart_rate_unit);
		// The helper picks the state drawable from the device and the record.
		ivResultIcon.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.OXY, entity));
		// Contact records get a null listener, which also clears any handler left from an earlier
		// bind of this card.
		view.setOnClickListener(entity.getBelongContactPerson() != null ? null : new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the record captured at bind time, identified by its local measure UID.
				ModuleProxy.findModule(MCloudDevice.OXY).toSingleDetail(context, entity.getMeasureUID(), false);
			}
		});
	}
}
