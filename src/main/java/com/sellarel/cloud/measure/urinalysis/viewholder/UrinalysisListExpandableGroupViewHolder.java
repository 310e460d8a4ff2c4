/*
 * Fills a monthly summary header in the urinalysis history list with the month, the total and
 * abnormal measurement counts, the span from the month's first to its last day, and an up or down
 * arrow for the expanded state the caller passes.
 */
package com.sellarel.cloud.measure.urinalysis.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

public class UrinalysisListExpandableGroupViewHolder extends BaseViewHolder {

	private ImageView image;
	private TextView monthTV;
	private TextView sumTimesTV;
	private TextView errorTimesTV;
	private TextView monthStartTV;

	public UrinalysisListExpandableGroupViewHolder(View view) {
		super(view);
	}

	@Override
	public void init(View view) {
		monthTV = (TextView) view
				.findViewById(R.id.pressure_history_list_month);
		sumTimesTV = (TextView) view
				.findViewById(R.id.uls_history_list_sum_times);
		errorTimesTV = (TextView) view
				.findViewById(R.id.pressure_history_list_error_times);
		monthStartTV = (TextView) view
				.findViewById(R.id.pressure_history_list_month_start);
		image = (ImageView) view.findViewById(R.id.pressure_history_list_orientation);
	}

	@Override
	public void fillFromItem(Object item, Object expanded) {
		super.fillFromItem(item, expanded);

		// expanded must be a non-null Boolean and item a MeasureStatistical, or the unboxing or
		// cast throws.
		boolean isExpanded = ((Boolean) expanded);
		MeasureStatistical sta = (MeasureStatistical) item;
		String allTimes=sta.getMeasureSumTimes();
		// Both counts arrive as strings and go through TimeUtils.StringConcatenation before
		// display.
		sumTimesTV.setText(TimeUtils.StringConcatenation(allTimes));
		monthTV.setText(sta.getMeasureMonth());
		String abnormalTimes=sta.getMeasureExceptionTimes();
		errorTimesTV.setText(TimeUtils.StringConcatenation(abnormalTimes));
		// The span text is built from the month's start and end values together.
		monthStartTV.setText(TestTimeUtils.getMonthFrist2EndDay(sta.getMeasureMonthStart(), sta.getMeasureMonthEnd()));

		// Pull-up arrow when expanded and pull-down when collapsed, the same icons the record rows
		// use.
		if (isExpanded) {
			image.setBackgroundResource(R.drawable.group_ic_pullup);
		} else {
			image.setBackgroundResource(R.drawable.group_ic_pulldown);
		}

	}

}
