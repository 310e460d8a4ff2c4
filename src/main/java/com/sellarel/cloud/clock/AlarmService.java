/*
 * Keeps one pending system alarm aimed at the nearest enabled reminder. Each start first shows the
 * reminder named by an alarm intent, if it is still switched on. It then reschedules from the
 * current clock list and stops itself, so every reminder change or firing must restart the service
 * to set the next alarm.
 */
package com.sellarel.cloud.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sellarel.cloud.clock.controller.ClockController;
import com.sellarel.cloud.clock.util.ClockHelper;
import com.sellarel.mcloud.data.bean.dbtable.Clock;

import java.util.List;

/**
 * 提醒服务：action_refresh_alarm 时为打开的提醒中最近的一个设好闹钟（没有则取消）；闹钟到时（action_alarm_clock）
 * 弹出该提醒的对话框，再设下一个。
 */
public class AlarmService extends Service {

	static final String ACTION_ALARM = "action_alarm_clock";
	private static final String KEY_CLOCK_ID = "clock_id";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ClockController controller = new ClockController();
		if (intent != null && ACTION_ALARM.equals(intent.getAction())) {
			// A missing id reads as 0; a deleted or switched-off clock is skipped, but scheduling
			// still runs.
			Clock clock = controller.getItemById(intent.getIntExtra(KEY_CLOCK_ID, 0));
			if (clock != null && clock.isSwitchState()) {
				controller.showSnoozeDialog(clock, null);
			}
		}
		schedule(controller);
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private void schedule(ClockController controller) {
		Clock next = null;
		// Scans for the earliest next firing; on a tie the first clock in list order is kept.
		long nextTime = Long.MAX_VALUE;
		List<Clock> clocks = controller.getClockBySwitch(true);
		if (clocks != null) {
			for (Clock clock : clocks) {
				long time = ClockHelper.getNextTimemillsecond(ClockHelper.convertDateFromString(clock.getClockTime()), clock.getRepetition());
				if (time < nextTime) {
					next = clock;
					nextTime = time;
				}
			}
		}
		Intent intent = new Intent(this, AlarmService.class).setAction(ACTION_ALARM);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// Request code 0 and the same action make every PendingIntent here match, so set replaces
		// the previous alarm and cancel removes it whatever the extras hold.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		if (next == null) {
			alarmManager.cancel(PendingIntent.getService(this, 0, intent, flags));
		} else {
			intent.putExtra(KEY_CLOCK_ID, next.getClockID());
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, PendingIntent.getService(this, 0, intent, flags));
		}
	}
}
