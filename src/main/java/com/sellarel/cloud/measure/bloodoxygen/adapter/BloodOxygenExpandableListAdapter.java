/*
 * Reuses the grouping and group rows of BloodOxygenLongExpandableListAdapter and only replaces the
 * child row. Each child view carries a ChildViewHolder as its tag. The holder formats one record
 * according to its concrete type: oxygen with rate, pressure with rounded high and low values plus
 * rate, and any other record as ear temperature.
 */
package com.sellarel.cloud.measure.bloodoxygen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.measure.bloodoxygenlong.adapter.BloodOxygenLongExpandableListAdapter;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;

/**
 * 单次测量的按月分组历史列表（血氧，血压与耳温的列表同用）：分组行同长期血氧，子行为一次测量的时间与数值，异常时标红。
 */
public class BloodOxygenExpandableListAdapter extends BloodOxygenLongExpandableListAdapter {

	public BloodOxygenExpandableListAdapter(Context context) {
		super(context);
	}

	@Override
	protected View inflafeChildView() {
		View result = LayoutInflater.from(context).inflate(R.layout.list_item_history_child, null);
		result.setTag(new ChildViewHolder(result));
		return result;
	}

	static class ChildViewHolder extends BaseViewHolder {

		private TextView time, value;

		ChildViewHolder(View view) {
			super(view);
		}

		@Override
		public void init(View view) {
			time = (TextView) view.findViewById(R.id.tv_measure_time);
			value = (TextView) view.findViewById(R.id.tv_value_1);
		}

		@Override
		public void fillFromItem(Object item, Object type) {
			Context context = value.getContext();
			BaseMeasureData data = (BaseMeasureData) item;
			time.setText(TimeUtils.getMonthToSecond(data.getMeasureTime()));
			// The order of these checks matters: any record that is neither BloodOxygen nor
			// BloodPressure is cast to EarTemperature, and the cast throws ClassCastException if
			// it is something else.
			if (data instanceof BloodOxygen) {
				value.setText(context.getString(R.string.history_child_oxygen, ((BloodOxygen) data).getOxygen(),
						((BloodOxygen) data).getRate()));
			} else if (data instanceof BloodPressure) {
				BloodPressure bp = (BloodPressure) data;
				// Example: a high value of 120.6 and a low value of 79.4 are shown as 121 and 79.
				value.setText(context.getString(R.string.history_child_pressure, Math.round(bp.getHigh()),
						Math.round(bp.getLow()), bp.getRate()));
			} else {
				value.setText(context.getString(R.string.history_child_temperature,
						((EarTemperature) data).getTemperatureDisplay()));
			}
			// type must be an Integer. A value of 1 selects the abnormal red, any other value
			// selects the normal history color, and null throws on unboxing.
			value.setTextColor(context.getResources().getColor(
					(Integer) type == 1 ? R.color.font_abnormal_red : R.color.font_history_value));
		}
	}
}
