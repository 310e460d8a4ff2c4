/*
 * Binds one fetal heart record into a child row of the expandable history list. It shows the
 * record's measure date, its hour and minute, a fixed heart-rate unit, and a minimum-to-maximum
 * rate range, and it hides the gestation view.
 */
package com.sellarel.cloud.measure.fetalheart.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.kidney.R;

public class FetalHeartListExpandableChildViewHolder extends BaseViewHolder {

	private TextView tvDate, tvTime, tvAvgNum, tvUnit;

	private TextView tvGestDay;

	/**
	 * Taken from the row view in the constructor and used to format string resources.
	 */
	private Context context;

	public FetalHeartListExpandableChildViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
	}

	@Override
	public void init(View itemView) {
		tvAvgNum = (TextView) itemView
				.findViewById(R.id.tv_fhr_history_list_child_num);
		tvDate = (TextView) itemView
				.findViewById(R.id.tv_fhr_history_list_child_date);
		tvTime = (TextView) itemView
				.findViewById(R.id.tv_fhr_history_list_child_time);
		tvUnit = (TextView) itemView
				.findViewById(R.id.tv_fhr_history_list_child_unit);
		tvGestDay = (TextView) itemView.findViewById(R.id.tv_gest_day);
		tvGestDay.setVisibility(View.GONE);
	}

	@Override
	public void fillFromItem(Object item, Object tag) {
		super.fillFromItem(item, tag);
		// The same item is cast to BaseMeasureData for the time and then to FetalHeart for the
		// rates, so it must be a FetalHeart or the second cast throws ClassCastException.
		BaseMeasureData baseMeasureData = (BaseMeasureData) item;

		// 日维度数据
		tvDate.setText(TestTimeUtils.getMeasureDay(baseMeasureData
				.getMeasureTime()));

		tvTime.setText(TestTimeUtils.getMeasureHourMinute(baseMeasureData
				.getMeasureTime()));
		
		FetalHeart fetalHeart =(FetalHeart)item;
     
		
		tvUnit.setText(R.string.heart_rate_unit);
	
		tvAvgNum.setText(context.getString(R.string.value_section, fetalHeart.getRateMin(), fetalHeart.getRateMax()));
	}

	/**
	 * Writes a week count, rounding any partial week up: 14 days gives 14 / 7 = 2, while 15 days
	 * leaves 15 % 7 = 1 and so gives 15 / 7 + 1 = 3.
	 */
	private void displayGestWeekNoDay(int gestDays) {
		if (gestDays % 7 == 0) {
			tvGestDay.setText(String.format(
					context.getResources().getString(R.string.gestation_period),
					String.valueOf(gestDays / 7)));
		} else {
			tvGestDay.setText(String.format(
					context.getResources().getString(R.string.gestation_period),
					String.valueOf(gestDays / 7 + 1)));
		}

	}

}
