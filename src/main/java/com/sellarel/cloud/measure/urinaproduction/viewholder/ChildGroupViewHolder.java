/*
 * Fills one child row of the urine-output history list from a UrinaryProduction record: a day
 * label built from part of its measure UID, the output value as text, and an expand or collapse
 * arrow chosen by the caller's flag.
 */
package com.sellarel.cloud.measure.urinaproduction.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;

public class ChildGroupViewHolder {
	private ImageView image;
	private TextView tvDay;
	private TextView tvAllUp;
	private Context context;

	public ChildGroupViewHolder(View v) {
		context = v.getContext();
		initView(v);
	}

	private void initView(View v) {
		tvDay = (TextView) v.findViewById(R.id.tv_up_history_list_child_date);
		tvAllUp = (TextView) v.findViewById(R.id.tv_up_history_value);
		image = (ImageView) v
				.findViewById(R.id.iv_up_history_list_orientation);
	}

	public void fillItem(Object item, boolean isPullUp) {
		UrinaryProduction up = (UrinaryProduction) item;
		// The day text is the two characters at indexes 6 and 7 of the measure UID, so a UID
		// shorter than 8 characters makes substring throw StringIndexOutOfBoundsException.
		tvDay.setText(context.getString(R.string.up_day,
				up.getMeasureUID().substring(6, 8)));
		tvAllUp.setText(up.getUrinaryProduction() + "");
		// Only the flag decides the icon: true sets the pull-up drawable and false sets the
		// pull-down drawable.
		if (isPullUp) {
			image.setBackgroundResource(R.drawable.group_ic_pullup);
		} else {
			image.setBackgroundResource(R.drawable.group_ic_pulldown);
		}
	}
}
