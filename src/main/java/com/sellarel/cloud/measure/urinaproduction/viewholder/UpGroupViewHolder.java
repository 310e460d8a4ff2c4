/*
 * Fills one month group header of the urine-output history list from a MeasureStatistical record.
 * The constructor finds the views once, and fillView then writes the month title, the measurement
 * count, the month's date range and the arrow icon. The date range text comes from TestTimeUtils.
 */
package com.sellarel.cloud.measure.urinaproduction.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

public class UpGroupViewHolder {

	private ImageView image;
	private TextView tvMonth;
	private Context context;
	private TextView tvMonthDay;
	private TextView tvMeasureDay;

	public UpGroupViewHolder(View v) {
		initView(v);
	}

	private void initView(View v) {
		// The context is kept here because fillView needs it to format the month title from a
		// string resource.
		context = v.getContext();
		tvMonth = (TextView) v.findViewById(R.id.tv_up_history_list_month);
		tvMeasureDay = (TextView) v
				.findViewById(R.id.tv_up_history_list_sum_day);
		tvMonthDay = (TextView) v
				.findViewById(R.id.tv_up_history_list_month_all_day);
		image = (ImageView) v
				.findViewById(R.id.iv_up_history_list_orientation);
	}

	public void fillView(Object item, boolean isPullUp) {
		// The item must be a MeasureStatistical, or this cast throws ClassCastException.
		MeasureStatistical current = (MeasureStatistical) item;
		tvMonth.setText(context.getString(R.string.how_month,
				current.getMeasureMonth()));
		tvMeasureDay.setText(current.getMeasureSumTimes());
		String begin = current.getMeasureMonthStart();
		String end = current.getMeasureMonthEnd();
		/**
		 * 返回一个测量月每个月的第一天和最后一天
		 * */
		tvMonthDay.setText(TestTimeUtils.getMonthFrist2EndDay(begin, end));
		// The arrow icon follows the flag passed in, with pull-up for true and pull-down for
		// false.
		if (isPullUp) {
			image.setBackgroundResource(R.drawable.group_ic_pullup);
		} else {
			image.setBackgroundResource(R.drawable.group_ic_pulldown);
		}
	}
}
