/*
 * Binds one ear temperature record to a list card. init looks up the value, time and icon views,
 * and fillFromItem fills them and sets the card's click handler. fillFromItem writes to the fields
 * that init sets, so init has to run first.
 */
package com.sellarel.cloud.measure.eartemperature.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;

/**
 * 耳温记录卡片：体温、测量时间与状态图标。点击打开详情（联系人的记录除外）。
 */
public class EarTemperatureViewHolder extends BaseViewHolder {

	private TextView tvTemperature, tvTime;
	private ImageView ivResultIcon;
	/**
	 * The whole item view, kept so that fillFromItem can attach the click listener to it.
	 */
	private View view;
	private Context context;

	public EarTemperatureViewHolder(View itemView, Context context) {
		super(itemView);
		this.view = itemView;
		this.context = context;
	}

	@Override
	public void init(View view) {
		tvTemperature = (TextView) view.findViewById(R.id.tv_value_1);
		tvTime = (TextView) view.findViewById(R.id.tv_measure_time);
		ivResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
	}

	@Override
	public void fillFromItem(Object obj) {
		final EarTemperature entity = (EarTemperature) obj;
		tvTemperature.setText(entity.getTemperatureDisplay());
		tvTime.setText(TimeUtils.getYearToSecond(entity.getMeasureTime()));
		// The icon comes from ModuleProxy's chat record state resource for ET, not from the
		// module's record state resource that the share page uses.
		ivResultIcon.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.ET, entity));
		// A record with a contact person gets a null listener, which also clears any listener left
		// by an earlier bind of a recycled view. Every other record opens its single detail by
		// measureUID.
		view.setOnClickListener(entity.getBelongContactPerson() != null ? null : new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModuleProxy.findModule(MCloudDevice.ET).toSingleDetail(context, entity.getMeasureUID(), false);
			}
		});
	}
}
