/*
 * Fills a month group header of the blood sugar history list from a MeasureStatistical. It shows
 * the month label, the total and abnormal measurement counts, the first-to-last-day range of the
 * month and an arrow for whether the group is expanded. fillFromItem needs its second argument to
 * be a Boolean expansion flag, because it is unboxed directly and a null there throws.
 */
package com.sellarel.cloud.measure.bloodsugar.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

public class SugarListExpandableGroupViewHolder extends BaseViewHolder {
	private TextView monthTV, sumTimesTV, monthStartTV, monthEndTV, exceptionTimesTV;
	private ImageView image;

	public SugarListExpandableGroupViewHolder(View itemView) {
		super(itemView);
	}

	public void init(View view) {
		monthTV = (TextView) view.findViewById(R.id.sugar_history_list_month);
		sumTimesTV = (TextView) view.findViewById(R.id.sugar_history_list_sum_times);
		monthStartTV = (TextView) view.findViewById(R.id.sugar_history_list_month_start);
		monthEndTV = (TextView) view.findViewById(R.id.sugar_history_list_month_end);
		image = (ImageView) view.findViewById(R.id.sugar_history_list_orientation);
		exceptionTimesTV = (TextView) view.findViewById(R.id.sugar_history_list_exception_times);
	}

	@Override
	public void fillFromItem(Object item, Object expand) {
		super.fillFromItem(item, expand);
		// Unboxing the expand argument throws if it is null or not a Boolean.
		boolean isExpanded = (Boolean) expand;
		MeasureStatistical statistical = (MeasureStatistical) item;

		String sumTimes = statistical.getMeasureSumTimes();
		// A one-character count gets a leading zero, so "7" shows as "07". Null and longer strings
		// such as "12" are shown unchanged.
		if (sumTimes != null && sumTimes.length() == 1) {
			sumTimesTV.setText("0" + sumTimes);
		} else
			sumTimesTV.setText(sumTimes);
		monthTV.setText(statistical.getMeasureMonth());

		String exceptionTimes = statistical.getMeasureExceptionTimes();
		if (exceptionTimes != null && exceptionTimes.length() == 1) {
			exceptionTimesTV.setText("0" + exceptionTimes);
		} else
			exceptionTimesTV.setText(exceptionTimes);

		String monthStart = statistical.getMeasureMonthStart();
		String monthEnd = statistical.getMeasureMonthEnd();
		// Both the start and end dates feed a single combined range text placed in monthStartTV.
		monthStartTV.setText(TestTimeUtils.getMonthFrist2EndDay(monthStart, monthEnd));

		// The background is set in both branches, so the arrow always matches the current
		// expansion flag even when the view was used for another group.
		if (isExpanded) {
			image.setBackgroundResource(R.drawable.group_ic_pullup);
		} else {
			image.setBackgroundResource(R.drawable.group_ic_pulldown);
		}

	}
}
