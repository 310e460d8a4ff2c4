/*
 * Fills the header of one weight history group with the measure day and time through
 * TestTimeUtils, the weight with a kg suffix, a state label from WeightModule and an arrow. The
 * colors come from the entity's health state, and the arrow from whether the group is expanded.
 */
package com.sellarel.cloud.measure.weight.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

public class WeightItemGroupViewHolder {
	
	private TextView tvDay;
	private TextView tvTime;
	private TextView tvWeightValue;
	private TextView tvState;
	private ImageView ivOri;

	public WeightItemGroupViewHolder(View view) {
		initView(view);
	}
	private void initView(View view) {
		tvDay = (TextView) view.findViewById(R.id.tv_day);
		 tvTime = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_time);
		tvWeightValue = (TextView) view.findViewById(R.id.tv_weight_value);
		tvState = (TextView) view.findViewById(R.id.tv_weight_state);
		ivOri = (ImageView) view.findViewById(R.id.iv_weight_orientation);
	}
	
	public void fillItemView(Object item,boolean isSelected){
		final WeightEntity data = (WeightEntity)item;
		String day = TestTimeUtils.getMeasureDay(data.getMeasureTime());
		tvDay.setText(day);
		String time  = TestTimeUtils.getMeasureHourMinute(data.getMeasureTime());
		tvTime.setText(time);
		// Worked case: a weight of 62.5 shows as 62.5kg.
		tvWeightValue.setText(data.getWeight()+"kg");
		try {
			// Any exception here, such as a null abnormal value failing on unboxing, leaves the
			// state label empty instead of failing the row.
			tvState.setText(WeightModule.getState2String(data.getAbnormal().intValue()));
		} catch (Exception e) {
			tvState.setText("");
		}
		// Weight and state share one color: the normal list color when healthy, and the abnormal
		// red otherwise.
		if(data.isHealthState()) {
			tvWeightValue.setTextColor(CloudApplication.getInstance().getResources().getColor(R.color.weight_list_normal_color));
			tvState.setTextColor(CloudApplication.getInstance().getResources().getColor(R.color.weight_list_normal_color));
		}else {
			tvWeightValue.setTextColor(CloudApplication.getInstance().getResources().getColor(R.color.font_abnormal_red));
			tvState.setTextColor(CloudApplication.getInstance().getResources().getColor(R.color.font_abnormal_red));
		}
		
		// Pull-up arrow for an expanded group, pull-down otherwise.
		if(isSelected){
			ivOri.setImageResource(R.drawable.group_ic_pullup);
		}else{
			ivOri.setImageResource(R.drawable.group_ic_pulldown);
		}
		
	}

}
