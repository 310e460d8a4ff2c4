/*
 * Binds one measurement of a single day's list, showing its urine-output value and its time as
 * formatted by TestTimeUtils.
 */
package com.sellarel.cloud.measure.urinaproduction.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.subscribe.R;

/**
 * 单日测量结果列表项
 */
public class UpOndayMeasureHolder {

	private TextView tvValue, tvTime;

	public UpOndayMeasureHolder(View v) {
		initView(v);
	}

	public void initView(View v) {
		tvTime = (TextView) v.findViewById(R.id.tv_time);
		// The value view is found through the kidney R class, while the time view uses the
		// subscribe R class imported by this file.
		tvValue = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_up_value);
	}

	public void fillItem(Object item) {
		UrinaryProduction up = (UrinaryProduction) item;
		tvValue.setText(up.getUrinaryProduction() + "");
		tvTime.setText(TestTimeUtils.getMeasureHourSecond(up.getMeasureTime()));
	}
}
