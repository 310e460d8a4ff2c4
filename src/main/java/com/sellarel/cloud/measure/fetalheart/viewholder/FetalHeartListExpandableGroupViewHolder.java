/*
 * Binds a monthly summary into a group header of the expandable fetal heart history list. It fills
 * in the measurement count, the month, a first-to-last measurement day range, and an arrow icon.
 * The expanded state arrives through tag, and the arrow is chosen from it, so the header has to be
 * refilled whenever the group opens or closes.
 */
package com.sellarel.cloud.measure.fetalheart.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

/**
 * 
 * 胎心列表上的测量列表<br>
 * 1.显示：开始日期、在哪个月里有几条测量记录
 * 
 * 
 */
public class FetalHeartListExpandableGroupViewHolder extends BaseViewHolder {

	private TextView monthTV, sumTimesTV;

	private TextView monthStartTV, monthEndTV;

	private ImageView image;

	public FetalHeartListExpandableGroupViewHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void init(View itemView) {
		monthTV = (TextView) itemView
				.findViewById(R.id.tv_fhr_history_list_month);
		sumTimesTV = (TextView) itemView
				.findViewById(R.id.tv_fhr_history_list_sum_times);
		monthStartTV = (TextView) itemView
				.findViewById(R.id.tv_fhr_history_list_month_start);
		monthEndTV = (TextView) itemView
				.findViewById(R.id.tv_fhr_history_list_month_end);
		image = (ImageView) itemView
				.findViewById(R.id.tv_fhr_history_list_orientation);
	}

	@Override
	public void fillFromItem(Object item, Object tag) {
		super.fillFromItem(item, tag);
		
		// tag is unboxed here, so it must be a non-null Boolean or this line throws.
		boolean isExpanded = (boolean) tag;
		MeasureStatistical measureSummary = (MeasureStatistical) item;

		// 本月测量总次数
		String measureSumNum = measureSummary.getMeasureSumTimes();
		// A one-character count is padded to two digits, so "5" shows as "05"; null and longer
		// counts are passed through unchanged.
		if (measureSumNum != null && measureSumNum.length() == 1) {
			sumTimesTV.setText("0" + measureSumNum);
		} else {
			sumTimesTV.setText(measureSumNum);
		}

		// 当月
		String monthStr = measureSummary.getMeasureMonth();
		monthTV.setText(monthStr);

		// 异常次数
		measureSummary.getMeasureExceptionTimes();

		// 当月第一次测量的日期
		String monthFirstDay = measureSummary.getMeasureMonthStart();
		// 当月最后一次测量的日期
		String monthEndDay = measureSummary.getMeasureMonthEnd();

		// Both day strings are merged into one text, which goes into the start view only.
		String displayTime = TestTimeUtils.getMonthFrist2EndDay(monthFirstDay,
				monthEndDay);
		monthStartTV.setText(displayTime);

		// The pull-up icon marks an open group and the pull-down icon a closed one.
		if (isExpanded) {
			image.setBackgroundResource(R.drawable.group_ic_pullup);
		} else {
			image.setBackgroundResource(R.drawable.group_ic_pulldown);
		}

	}

}
