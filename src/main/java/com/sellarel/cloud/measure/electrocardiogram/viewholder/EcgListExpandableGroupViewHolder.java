/*
 * Binds one month row of the expandable ECG history list. The MeasureStatistical item supplies the
 * measurement count, the month label and the month start-to-end range, and the second argument
 * carries the group's expanded state, which picks the arrow drawable. fillFromItem uses the views
 * looked up in init, so init has to have run first.
 */
package com.sellarel.cloud.measure.electrocardiogram.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

public class EcgListExpandableGroupViewHolder extends BaseViewHolder {

	private TextView monthTV;
	private TextView sumTimesTV;
	private TextView monthStartTV;
	private ImageView image;

	public EcgListExpandableGroupViewHolder(View rootView) {
		super(rootView);
	}

	/**
	 * 初始化
	 */
	@Override
	public void init(View view) {
		monthTV = (TextView) view.findViewById(R.id.ecg_history_list_month);
		sumTimesTV = (TextView) view
				.findViewById(R.id.ecg_history_list_sum_times);
		monthStartTV = (TextView) view
				.findViewById(R.id.ecg_history_list_month_start);
		image = (ImageView) view.findViewById(R.id.ecg_history_list_orientation);
	}

	/**
	 * 填充数据
	 */
	@Override
	public void fillFromItem(Object item, Object position) {
		super.fillFromItem(item, position);
		// The position parameter is used as the expanded flag, not as an index; it must be a
		// non-null Boolean, or the cast and unboxing throw.
		boolean isExpand=(Boolean)position;
		
		MeasureStatistical measureStatistical = (MeasureStatistical) item;
		String sumTimes = measureStatistical.getMeasureSumTimes();
		sumTimesTV.setText(TimeUtils.StringConcatenation(sumTimes));
		monthTV.setText(measureStatistical.getMeasureMonth());
		monthStartTV.setText(TestTimeUtils.getMonthFrist2EndDay(
				measureStatistical.getMeasureMonthStart(),
				measureStatistical.getMeasureMonthEnd()));
		
		// Expanded groups show the pull-up arrow and collapsed ones the pull-down arrow; the arrow
		// is set on every fill, so a reused holder never keeps the state of its previous group.
		if(isExpand)
			image.setBackgroundResource(R.drawable.group_ic_pullup);
		else
			image.setBackgroundResource(R.drawable.group_ic_pulldown);
		
	}

}
