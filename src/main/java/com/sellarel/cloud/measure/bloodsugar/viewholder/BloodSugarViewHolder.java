/*
 * Binds one BloodSugar record to a result card. The constructor keeps the root view and a Context,
 * init looks up the child views, and fillFromItem then writes the value, measurement state text,
 * time, type label, unit and icon into them, so init has to run before fillFromItem. Tapping the
 * card opens the blood sugar module's single-record detail for the record's measure UID, but only
 * for records with no contact person attached.
 */
package com.sellarel.cloud.measure.bloodsugar.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;

/**
 * 展示测量后的Result视图
 */
public class BloodSugarViewHolder extends BaseViewHolder {
	private View view;

	Context context;

	public BloodSugarViewHolder(View view, Context context) {
		super(view);
		this.view = view;
		this.context = context;
	}

	@Override
	public void init(View convertView) {
		tvSugar = (TextView) convertView.findViewById(R.id.tv_value);
		tvLastTime = (TextView) convertView.findViewById(R.id.tv_measure_time);
		tvType = (TextView) convertView.findViewById(R.id.tv_measure_type);
		tvSugarUnit = (TextView) convertView.findViewById(com.sellarel.subscribe.R.id.tv_unit);
		IvResultIcon = (ImageView) convertView.findViewById(R.id.iv_result_icon);
		tvState = (TextView) convertView.findViewById(R.id.tv_measure_state);

	}

	private ImageView IvResultIcon;
	public TextView tvState;
	public TextView tvSugar;
	public TextView tvSugarUnit;
	public TextView tvLastTime;
	public TextView tvType;

	@Override
	public void fillFromItem(Object item) {
		final BloodSugar sugar = (BloodSugar) item;

		tvSugar.setText(sugar.getSugarDisplay());
		// getMeasureStateDisplay returns a string resource id, which is resolved to text through
		// the stored Context.
		tvState.setText(context.getResources().getString(sugar.getMeasureStateDisplay()));
		tvLastTime.setText(TimeUtils.getYearToSecond(sugar.getMeasureTime()));
		tvType.setText(R.string.blood_sugar);
		tvSugarUnit.setText(context.getString(R.string.bs_unit_mmol));

		IvResultIcon.setImageResource(R.drawable.home_ic_blood_sugar);

		// Clearing the listener for a contact person's record means a listener set by an earlier
		// fillFromItem call on this same root view does not stay active.
		if (sugar.getBelongContactPerson() != null) {
			view.setOnClickListener(null);
		} else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The final local sugar is captured, so the listener opens the detail of the
					// record bound by this call, looked up through the module registered for the
					// blood sugar device.
					CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.BS)
							.toSingleDetail(context, sugar.getMeasureUID(), false);
				}
			});
		}
	}

}
