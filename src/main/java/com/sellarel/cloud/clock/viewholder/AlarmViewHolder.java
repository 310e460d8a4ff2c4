/*
 * Binds one Clock row and turns user actions into IClockAction calls. Flipping the switch saves
 * the clock with its new state and shows the returned text as a toast, and the delete button
 * removes the clock. fillFromItem must run before any tap, because both handlers use the clock and
 * the action it stores.
 */
package com.sellarel.cloud.clock.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sellarel.cloud.clock.adapter.AlarmListAdapter;
import com.sellarel.cloud.clock.controller.IClockAction;
import com.sellarel.cloud.clock.controller.IClockCallBack;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.kidney.R;

/**
 * 提醒列表的一行：时间、标签，开关（打开时提示下次提醒的时间）和删除。
 */
public class AlarmViewHolder implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {

	private final Context context;
	private final TextView tvTime, tvLabel;
	private final CompoundButton swSwitch;
	private Clock clock;
	private IClockAction clockAction;

	public AlarmViewHolder(View view, Context context, AlarmListAdapter adapter) {
		this.context = context;
		tvTime = (TextView) view.findViewById(R.id.tv_clock_time);
		tvLabel = (TextView) view.findViewById(R.id.tv_clock_label);
		swSwitch = (CompoundButton) view.findViewById(R.id.sw_clock_switch);
		view.findViewById(R.id.btn_clock_delete).setOnClickListener(this);
	}

	public void fillFromItem(Object item, IClockAction clockAction) {
		this.clock = (Clock) item;
		this.clockAction = clockAction;
		tvTime.setText(clock.getClockTime());
		tvLabel.setText(clock.getLabel());
		// The listener is detached while the checked state is set, so rebinding a recycled row is
		// not taken as a user toggle that would save the clock again.
		swSwitch.setOnCheckedChangeListener(null);
		swSwitch.setChecked(clock.isSwitchState());
		swSwitch.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Changes the bound Clock itself before saving, so the row's item already holds the new
		// state when addOrUpdateClock runs.
		clock.setSwitchState(isChecked);
		clockAction.addOrUpdateClock(clock, new IClockCallBack() {
			@Override
			public void currentInfo(String desc) {
				ToastUtils.show(context, desc);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Deletes the clock most recently bound by fillFromItem, which for a recycled row is the
		// current item.
		clockAction.deleteClock(clock);
	}
}
