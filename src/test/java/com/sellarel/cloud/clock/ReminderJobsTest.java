/*
 * Walks a reminder through its life from the home screen's service tab. Each change on the list
 * starts AlarmService, which the test runs by hand through runAlarmService before reading the
 * shadow alarm manager. Adding and switching back on schedule the exact due time; switching off
 * and deleting leave nothing scheduled. When the alarm fires with the process marked as cached,
 * the global dialog shows the time, and its confirm button opens the splash screen.
 */
package com.sellarel.cloud.clock;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.dialog.GlobalDialogActivity;
import com.sellarel.cloud.home.MainActivity;
import com.sellarel.cloud.login.SplashScreenActivity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.stub.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import static com.sellarel.cloud.contact.ContactJobsTest.on;
import static com.sellarel.cloud.contact.ContactJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reminder job from the program's start: a reminder added for a time is set on the
 * alarm clock, switched off and on, goes off when due and opens the app, and is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class ReminderJobsTest {

	@Before
	public void setUp() {
		Host.start();
	}

	/** Runs the reminder service each time something started it, as the system would. */
	private static void runAlarmService() {
		// Drains every recorded service start, since Robolectric records starts without running
		// them; only AlarmService starts are run, each in a fresh service built from its intent.
		for (Intent i; (i = shadowOf(Host.app()).getNextStartedService()) != null;)
			if (AlarmService.class.getName().equals(i.getComponent().getClassName()))
				Robolectric.buildService(AlarmService.class, i).create().startCommand(0, 1);
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The list row of the reminder at time. */
	private static View row(String time) {
		// Only rows currently laid out as children are searched, so the reminder must be visible
		// on screen.
		ListView list = (ListView) Host.current().findViewById(R.id.lv_alarm);
		for (int i = 0; i < list.getChildCount(); i++)
			if (time.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.tv_clock_time)).getText()))
				return list.getChildAt(i);
		throw new AssertionError(time + " not in:\n" + Host.screen());
	}

	@Test
	public void addSwitchOffAndOnGoOffOpeningTheAppThenDelete() throws Exception {
		Host.login("13800000193", "secret1");
		Host.launch(MainActivity.class);
		Host.click("tab_service");
		shows("闹钟提醒");
		Host.click("闹钟提醒");
		on(AlarmListActivity.class);
		shows("早上测量血压");

		// Two minutes ahead with seconds and milliseconds cleared, so the scheduled trigger can be
		// compared exactly: at 09:58:41 the due time becomes 10:00:00.000 and the row reads
		// "10:00".
		Calendar due = Calendar.getInstance();
		due.add(Calendar.MINUTE, 2);
		due.set(Calendar.SECOND, 0);
		due.set(Calendar.MILLISECOND, 0);
		String time = String.format(Locale.CHINA, "%02d:%02d", due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
		Host.click("btn_alarm_add");
		TimePickerDialog picker = (TimePickerDialog) Host.dialog();
		picker.updateTime(due.get(Calendar.HOUR_OF_DAY), due.get(Calendar.MINUTE));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shows("距离下次提醒还有");
		// Adding started AlarmService; once it runs, the alarm manager holds the entry read on the
		// next line.
		runAlarmService();
		assertEquals(due.getTimeInMillis(), alarms().getNextScheduledAlarm().triggerAtTime);
		// Switching off removes the scheduled alarm; switching on again restores the same trigger
		// time.
		row(time).findViewById(R.id.sw_clock_switch).performClick();
		runAlarmService();
		assertNull(alarms().getNextScheduledAlarm());
		row(time).findViewById(R.id.sw_clock_switch).performClick();
		runAlarmService();
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(due.getTimeInMillis(), alarm.triggerAtTime);

		// the app is in the background when the alarm goes off
		Host.restart();
		// The process list is replaced by a single cached-importance entry for this package, so
		// the app counts as in the background when the alarm fires.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(Host.app().getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// Sending the PendingIntent starts the service again; running it brings up the global
		// dialog.
		alarm.operation.send();
		runAlarmService();
		on(GlobalDialogActivity.class);
		shows(time + "\n测量提醒");
		Host.click("btn_confirm");
		on(SplashScreenActivity.class);

		Host.launch(AlarmListActivity.class);
		// Deleting starts the service once more, which clears the schedule; the settle lets the
		// list redraw without the row.
		row(time).findViewById(R.id.btn_clock_delete).performClick();
		runAlarmService();
		assertNull(alarms().getNextScheduledAlarm());
		Host.settle(300);
		assertFalse(Host.screen().contains(time));
	}
}
