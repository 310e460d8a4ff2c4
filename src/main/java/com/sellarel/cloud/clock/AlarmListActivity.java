/*
 * Screen that lists the account's measurement reminders. initUI builds a ClockController, makes
 * sure the default reminders exist, then connects an AlarmListAdapter to the controller's cache.
 * The adapter acts both as the row action handler and as an Observer, so changes in the controller
 * refresh the list. Tapping add opens a 24-hour time picker set to the current time, and the
 * chosen time becomes a new enabled daily clock saved through the controller.
 */
package com.sellarel.cloud.clock;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.clock.adapter.AlarmListAdapter;
import com.sellarel.cloud.clock.controller.ClockController;
import com.sellarel.cloud.clock.controller.IClockCallBack;
import com.sellarel.cloud.clock.util.ClockHelper;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.kidney.R;

import java.util.Calendar;

/**
 * 测量提醒：本帐号的提醒（首次进入时建好默认的两个），可添加（每天的某个时间）、打开关闭和删除。
 */
public class AlarmListActivity extends BasePermissionActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

	private ClockController controller;
	private AlarmListAdapter adapter;

	public static void callMe(Context context) {
		context.startActivity(new Intent(context, AlarmListActivity.class));
	}

	@Override
	protected void initUI() {
		setTitle(R.string.alarm_title);
		setContentView(R.layout.activity_alarm_list);
		controller = new ClockController();
		controller.checkDefaultClockPolicy();
		adapter = new AlarmListAdapter(this);
		adapter.setClockAction(controller);
		adapter.setCache(controller.getCache());
		controller.addObserver(adapter);
		ListView lvAlarm = (ListView) findViewById(R.id.lv_alarm);
		lvAlarm.setEmptyView(findViewById(R.id.tv_alarm_empty));
		lvAlarm.setAdapter(adapter);
		findViewById(R.id.btn_alarm_add).setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the adapter so the controller stops notifying the list of a destroyed
		// screen.
		controller.deleteObserver(adapter);
	}

	@Override
	public void onClick(View v) {
		Calendar now = Calendar.getInstance();
		new TimePickerDialog(this, this, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		Clock clock = new Clock();
		clock.setAccountID(controller.getAccountAttached().getId());
		clock.setLabel(getString(R.string.alarm_label_default));
		// 127 sets all seven weekday bits (Monday is bit 0, Sunday is bit 6, as in ClockHelper),
		// so the reminder repeats every day.
		clock.setRepetition(127);
		clock.setSwitchState(true);
		clock.setClockTime(ClockHelper.convertToStringTime(hourOfDay, minute));
		// Encodes the time as hour*100+minute alongside the HH:mm text; for example, 7:05 becomes
		// 705.
		clock.setTimemillis(hourOfDay * 100 + minute);
		controller.addOrUpdateClock(clock, new IClockCallBack() {
			@Override
			public void currentInfo(String desc) {
				// The controller reports the outcome of the save as text, which is shown as a
				// toast.
				ToastUtils.show(AlarmListActivity.this, desc);
			}
		});
	}
}
