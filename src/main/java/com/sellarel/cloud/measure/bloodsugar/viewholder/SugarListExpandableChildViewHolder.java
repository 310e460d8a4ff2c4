/*
 * Shows one BloodSugar record as a child row of the history list: the mmol value with its unit,
 * the mg value, the measurement day, hour and minute, and the measurement state. Both value texts
 * turn the abnormal red color when the record is not in a healthy state and the normal value color
 * otherwise. init must look up the views before fillFromItem writes into them, and the Context
 * comes from the item view in the constructor.
 */
package com.sellarel.cloud.measure.bloodsugar.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;

public class SugarListExpandableChildViewHolder extends BaseViewHolder {

	private TextView bsTV, date, time, tvMeasureState, tvUnit, tvMgVal;

	private Context context;

	public SugarListExpandableChildViewHolder(View itemView) {
		super(itemView);
		context = itemView.getContext();
	}

	@Override
	public void init(View view) {

		bsTV = (TextView) view.findViewById(R.id.sugar_history_list_child_mmol);
		date = (TextView) view.findViewById(R.id.sugar_history_list_child_date);
		time = (TextView) view.findViewById(R.id.sugar_history_list_child_time);
		tvMeasureState = (TextView) view.findViewById(R.id.sugar_history_list_child_eat);
		tvUnit = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_unit);
		tvMgVal = (TextView) view.findViewById(R.id.tv_bs_mg);
	}

	@Override
	public void fillFromItem(Object item, Object extra) {
		super.fillFromItem(item, extra);

		BloodSugar bloodsugar = (BloodSugar) item;
		// Both branches set a color, so a row bound after an abnormal record does not keep the red
		// text.
		if (!bloodsugar.isHealthState()) {
			bsTV.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
			tvMgVal.setTextColor(context.getResources().getColor(R.color.font_abnormal_red));
		} else {
			bsTV.setTextColor(context.getResources().getColor(R.color.font_history_high_priority_value));
			tvMgVal.setTextColor(context.getResources().getColor(R.color.font_history_high_priority_value));
		}
		bsTV.setText(bloodsugar.getSugarDisplay());
		tvUnit.setText(R.string.bs_unit_mmol);
		// The mg figure comes from the record itself, and only the mmol unit label is set here.
		tvMgVal.setText(bloodsugar.getSugerMgDisplay());
		date.setText(TestTimeUtils.getMeasureDay(bloodsugar.getMeasureTime()));
		time.setText(String.format(TestTimeUtils.getMeasureHourMinute(bloodsugar.getMeasureTime())));
		// The state display value is an int resource id, the same one the result card resolves
		// with getString, so setText(int) shows its text.
		tvMeasureState.setText(bloodsugar.getMeasureStateDisplay());
	}

}
