/*
 * Binds a long-term blood oxygen summary card: average oxygen, average heart rate, full measure
 * time, fixed labels and units, and the measured duration in minutes. The Context passed to the
 * constructor supplies every string. init must run before fillFromItem to look up the views. A
 * card whose record belongs to a contact person cannot be tapped. Any other card opens the
 * single-record detail through the OXYL measure module.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.kidney.R;

import java.text.DecimalFormat;

public class BloodOxygenLongViewHolder extends BaseViewHolder {

	public TextView tvOxygen;
	public TextView tvOxygenHint;
	public TextView tvOxygenUnit;
	public TextView tvRate;
	public TextView tvRateHint;
	public TextView tvRateUnit;
	public TextView tvLastTime;
	public TextView tvType;
	private View view;
	Context context;

	/**
	 * itemView is kept so fillFromItem can set or clear the click listener on the whole card.
	 */
	public BloodOxygenLongViewHolder(View itemView, Context mContext) {
		super(itemView);
		view = itemView;
		this.context = mContext;
	}

	@Override
	public void init(View view) {
		tvOxygen = (TextView) view.findViewById(R.id.tv_value_1);
		tvRate = (TextView) view.findViewById(R.id.tv_value_2);
		tvLastTime = (TextView) view.findViewById(R.id.tv_measure_time);
		tvType = (TextView) view.findViewById(R.id.tv_measure_type);
		tvOxygenHint = (TextView) view.findViewById(R.id.tv_unit_1);
		tvRateHint = (TextView) view.findViewById(R.id.tv_unit_2);
		tvOxygenUnit = (TextView) view.findViewById(R.id.tv_unit_en_1);
		tvRateUnit = (TextView) view.findViewById(R.id.tv_unit_en_2);
		IvResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
		tvDuration = (TextView) view.findViewById(R.id.tv_duration);
	}

	private ImageView IvResultIcon;
	private TextView tvDuration;

	@Override
	public void fillFromItem(Object obj) {
		final BloodOxygenLong entity = (BloodOxygenLong) obj;
		tvOxygen.setText(String.valueOf(entity.getOxygenAverage()));
		tvRate.setText(String.valueOf(entity.getRateAverage()));
		tvLastTime.setText(TimeUtils.getYearToSecond(entity.getMeasureTime()));
		tvType.setText(context.getString(R.string.blood_oxygen_long));
		tvOxygenHint.setText(context.getString(R.string.blood_oxygen_long_saturation));
		tvRateHint.setText(context.getString(R.string.heart_rate_long));
		tvRateUnit.setText(context.getString(R.string.heart_rate_unit));
		tvOxygenUnit.setText(context.getString(R.string.blood_oxygen_unit));
		// The duration comes from the entity for the 0.0 to 100.0 bounds and is passed to
		// calcDuration below.
		long seconds = entity.getDuration(0.0, 100.0);
		// The localized duration pattern gets the minute text from calcDuration as its argument.
		tvDuration.setText(String.format(context.getString(R.string.blood_oxygen_long_duration), calcDuration(seconds)));
		IvResultIcon.setImageResource(R.drawable.group_chat_testresult_oxyl);
		if (entity.getBelongContactPerson() != null) {
			// Setting null removes a listener left over when this holder was used for another
			// record.
			view.setOnClickListener(null);
		} else {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tap looks up the current OXYL module and opens the detail for this
					// record's measure UID.
					CloudMeasureModuleCentreRoot.getInstance()
							.obtainCurrent(MCloudDevice.OXYL)
							.toSingleDetail(context,
									entity.getMeasureUID(), false);
				}
			});
		}
	}
	

	/**
	 * 将毫秒时长换算为分钟，最多保留一位小数
	 */
	private String calcDuration(long seconds) {
		// The default-locale DecimalFormat may add grouping separators for very large values.
		DecimalFormat formater = new DecimalFormat();
		formater.setMaximumFractionDigits(1);
		// Divides by 1000 and then by 60, e.g. 5,430,000 gives 90.5 and 100,000 gives 1.666…,
		// which prints as "1.7".
		String result = formater.format(seconds / 1000.0 / 60);
		return result;
	}
}
