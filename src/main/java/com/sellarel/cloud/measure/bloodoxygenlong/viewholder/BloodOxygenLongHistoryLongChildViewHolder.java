/*
 * Binds one long-term blood oxygen history row as ranges. Oxygen and heart rate are shown as
 * min~max, and the measure time is split into a day view and an hour-minute view. A second
 * argument of 1 colors the oxygen text with the high-priority color.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.kidney.R;

public class BloodOxygenLongHistoryLongChildViewHolder extends BaseViewHolder {

	private static final int EXCEPTION_TYPE = 1;
	private Context context;

	public BloodOxygenLongHistoryLongChildViewHolder(View view) {
		super(view);
		context = view.getContext();
	}

	private TextView oxygen;
	private TextView heart;
	private TextView time;
	private TextView tvMeasureTime;

	@Override
	public void init(View view) {
		oxygen = (TextView) view.findViewById(R.id.oxygen_history_list_child_oxygen);
		time = (TextView) view.findViewById(R.id.oxygen_history_list_child_time);
		heart = (TextView) view.findViewById(R.id.oxygen_history_list_child_heart);
		tvMeasureTime=(TextView)view.findViewById(R.id.exmple_text);
	}

	@Override
	public void fillFromItem(Object item, Object obj) {
		super.fillFromItem(item, obj);
		// The flag arrives as an Object and must be an Integer, or this line throws.
		int con = (Integer) obj;
		if (con == EXCEPTION_TYPE) {
			oxygen.setTextColor(context.getResources().getColor(R.color.font_history_high_priority_value));
		}
		BloodOxygenLong entity = (BloodOxygenLong) item;
		// String concatenation builds the range, e.g. min 92 and max 98 become "92~98"; the heart
		// rate below uses the same form.
		oxygen.setText(entity.getOxygenMin() + "~" + entity.getOxygenMax());
		time.setText(TestTimeUtils.getMeasureDay(entity.getMeasureTime()));
		tvMeasureTime.setText(TestTimeUtils.getMeasureHourMinute(entity.getMeasureTime()));
		heart.setText(entity.getRateMin() + "~" + entity.getRateMax());
	}

}
