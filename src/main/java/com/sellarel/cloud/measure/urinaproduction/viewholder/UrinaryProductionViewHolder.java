/*
 * Binds the latest urine-output measurement card. It sets a fixed icon, the type label, the full
 * measure time, the value and the unit. It also decides whether tapping the card opens
 * MeasureDataActivity for that measurement.
 */
package com.sellarel.cloud.measure.urinaproduction.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;

public class UrinaryProductionViewHolder extends BaseViewHolder {
	private ImageView IvResultIcon;
	private View view;
	public TextView tvUP;
	public TextView tvType;
	public TextView tvLastTime;
	public TextView tvUpUnit;

	Context context;

	/**
	 * The context is assigned after super(view) returns, and fillFromItem depends on it for
	 * strings and for starting the activity.
	 */
	public UrinaryProductionViewHolder(View view, Context context) {
		super(view);
		this.context = context;
		this.view = view;
	}

	@Override
	public void init(View v) {
		// The unit view comes from the subscribe R class, while the other views come from the
		// kidney R class.
		tvUP = (TextView) v.findViewById(R.id.tv_value);
		tvLastTime = (TextView) v.findViewById(R.id.tv_measure_time);
		tvType = (TextView) v.findViewById(R.id.tv_measure_type);
		tvUpUnit = (TextView) v.findViewById(com.sellarel.subscribe.R.id.tv_unit);
		IvResultIcon = (ImageView) v.findViewById(R.id.iv_result_icon);
	}

	@Override
	public void fillFromItem(Object data) {
		// The item is declared final so that the click listener below can read its measure UID.
		final UrinaryProduction item = (UrinaryProduction) data;
		IvResultIcon.setImageResource(R.drawable.jieguo_ic_niaoliang);
		tvType.setText(context.getString(R.string.urina_up));
		tvLastTime.setText(TimeUtils.getYearToSecond(item.getMeasureTime()));
		tvUP.setText(item.getUrinaryProduction()+"");
		tvUpUnit.setText(R.string.up_unit);
		// A record with a contact person gets its click listener cleared, which also removes any
		// listener set by an earlier call on this view. Only a record without one gets a tap
		// handler.
		if (item.getBelongContactPerson() != null) {
			view.setOnClickListener(null);
		} else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity is started with the extra "type" set to "up" and with the
					// record's UID stored as a Serializable under "measureUid" in a Bundle.
					Intent intent = new Intent(context,
							MeasureDataActivity.class);
					intent.putExtra("type", "up");
					Bundle bundle = new Bundle();
					bundle.putSerializable("measureUid", item.getMeasureUID());
					intent.putExtras(bundle);
					context.startActivity(intent);

				}
			});
		}
	}
}
