/*
 * Fills a monthly summary header in the weight history list from a MeasureStatistical: the month
 * name, the total and abnormal counts padded to two digits, and a start-to-end range. The arrow
 * image follows the selected flag.
 */
package com.sellarel.cloud.measure.weight.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

public class WeightMonViewHolder {

	private ImageView image;
	private TextView tvMonth;
	private TextView tvSumTimes;
	private TextView tvMonthStart;
	private TextView tvMonthEnd;
	private TextView tvExceptionTimes;

	public WeightMonViewHolder(View view) {
		initView(view);
	}

	private void initView(View view) {
		tvMonth = (TextView) view.findViewById(R.id.weight_history_list_month);
		tvSumTimes = (TextView) view.findViewById(R.id.weight_history_list_sum_times);
		tvMonthStart = (TextView) view.findViewById(R.id.weight_history_list_month_start);
		tvMonthEnd = (TextView) view.findViewById(R.id.weight_history_list_month_end);
		image = (ImageView) view.findViewById(R.id.weight_history_list_orientation);
		tvExceptionTimes = (TextView) view.findViewById(R.id.weight_history_list_exception_times);
	}

	public void fillView(Object item, Object selected) {
		// selected must be a Boolean. A null value throws on unboxing.
		boolean isSelected = (Boolean) selected;
		MeasureStatistical data = (MeasureStatistical) item;
		String sumTimes = data.getMeasureSumTimes();
		// Worked case: a count of 5 becomes 05, while 12 or null pass through unchanged.
		if(sumTimes != null && sumTimes.length() == 1){
			tvSumTimes.setText("0" +sumTimes);
		}else{
			tvSumTimes.setText(sumTimes);
		}
		tvMonth.setText(data.getMeasureMonth());
		
		String excepTimes = data.getMeasureExceptionTimes();
		if(excepTimes != null && excepTimes.length() == 1){
			tvExceptionTimes.setText("0" +excepTimes);
		}else{
			tvExceptionTimes.setText(excepTimes);
		}
		
		String monthStart = data.getMeasureMonthStart();
		String monthEnd = data.getMeasureMonthEnd();
		// Start and end both go into tvMonthStart as one range string built by TestTimeUtils.
		tvMonthStart.setText(TestTimeUtils.getMonthFrist2EndDay(monthStart, monthEnd));
		
		if(isSelected){
			// Set as the background, not the image source: pull-up when the month is expanded,
			// pull-down otherwise.
			image.setBackgroundResource(R.drawable.group_ic_pullup);
		}else{
			image.setBackgroundResource(R.drawable.group_ic_pulldown);
		}
		
	}

}
