/*
 * Implements IClockAction over a ClockCache bound to the current account; after a clock is added,
 * updated or deleted it calls cacheChanged and starts AlarmService with action_refresh_alarm. It
 * also seeds two default reminders per account: checkDefaultClockPolicy looks for a
 * DefAlarmConfiguration record of DEF_CLOCK_VERSION and, if none exists, clears the account's old
 * records, stores the clocks and writes one configuration row per clock. showSnoozeDialog shows a
 * global dialog for an alarm and brings the app forward when it is in the background.
 */
package com.sellarel.cloud.clock.controller;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.clock.AlarmService;
import com.sellarel.cloud.clock.cache.ClockCache;
import com.sellarel.cloud.clock.cache.DefaultClockNoteCache;
import com.sellarel.cloud.clock.util.ClockHelper;
import com.sellarel.cloud.dialog.global.GlobalDialogUtil;
import com.sellarel.cloud.login.SplashScreenActivity;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TaskUtil;
import com.sellarel.mcloud.data.bean.dbtable.Clock;
import com.sellarel.mcloud.data.bean.dbtable.DefAlarmConfiguration;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class ClockController extends AbstractController<ClockCache> implements
		IClockAction {

	/**
	 * Static, so every controller shares one DefaultClockNoteCache; it holds the default-clock
	 * records, separate from the ClockCache made by createCache.
	 */
	private static DefaultClockNoteCache cache = new DefaultClockNoteCache();
	Context context;

	// 默认闹钟的版本号，如果发生变更，则进行变更操作
	public static final int DEF_CLOCK_VERSION = 1;

	public ClockController() {
		context = CloudApplication.getInstance();
		// The current account is captured here and again in createCache; both scope the clock
		// queries and the default-clock records.
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * 显示用户的操作警告
	 * 
	 * @return
	 */
	private String getDisplayTime(Clock clock) {

		String result = "";

		if (clock == null) {
			Log.w("health_clock", "getDisplayTime clock can not be null");
			return result;
		}

		String clockTime = clock.getClockTime();// HH:mm 例如21:52
		int repetition = clock.getRepetition();

		// Repetition 0 shows the clock time itself; any other value shows the interval from now
		// until the next trigger that ClockHelper computes from the time and repetition.
		if (repetition == 0) {
			result = String.format(CloudApplication.getInstance()
					.getResources().getString(R.string.remind_next_time),
					clockTime);
		} else {
			// 距离下一次提醒的毫秒数
			final Long mNextTimemillsecond = ClockHelper.getNextTimemillsecond(
					ClockHelper.convertDateFromString(clockTime), repetition)
					- System.currentTimeMillis();
			result = String.format(CloudApplication.getInstance()
					.getResources().getString(R.string.remind_next_time_start),
					ClockHelper.getIntervalText(mNextTimemillsecond));
		}

		return result;
	}

	/**
	 * 显示闹铃提示对话框
	 * 
	 * @param clock
	 */
	public void showSnoozeDialog(Clock clock, final ITaskCallback callback) {

		String desc = clock.getLabel();
		// A null or empty label becomes "", so the dialog body is then just the time and a
		// newline.
		desc = TextUtils.isEmpty(desc) ? "" : desc;

		GlobalDialogUtil.showGlobalDialog(
				context,
				context.getText(R.string.reminder_measure).toString(),
				clock.getClockTime() + "\n" + desc,
				new GlobalDialogUtil.onGlobalClickListener() {

					@Override
					public void onClick() {
						if (callback != null) {
							// Code 0 with null data is passed when the dialog is clicked.
							callback.onComplete(0, null);
						}
						// The launcher activity is started only when the app is not in the
						// foreground, so a visible task is not relaunched.
						if (!TaskUtil.isRunningForeground(context)) {
							resumeAPP();
						}
					}

				});

	}

	/**
	 * 从后台至前台调回应用
	 */
	final void resumeAPP() {
		Intent intent = new Intent();
		intent.setClass(context, SplashScreenActivity.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		// context is the application instance, not an Activity, so FLAG_ACTIVITY_NEW_TASK is
		// needed; MAIN, LAUNCHER and RESET_TASK_IF_NEEDED bring the task forward the way a
		// launcher tap does.
		intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	protected ClockCache createCache() {
		ClockCache cache = new ClockCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return cache;
	}

	@Override
	public void addOrUpdateClock(Clock clock, IClockCallBack callback) {
		// invalidate() precedes flush(), the same order createDefaultClock uses for each default
		// clock.
		clock.invalidate();
		getCache().flush(clock);
		Log.d("clock", "--->addOrUpdateClock");
		cacheChanged();
		// The next-reminder text goes out only for clocks that are switched on; switched-off
		// clocks get no callback.
		if (callback != null && clock.isSwitchState()) {
			String desc = getDisplayTime(clock);
			callback.currentInfo(desc);
		}
		// AlarmService is told to refresh after every add or update so its alarms follow the
		// stored clocks.
		launchClockService(context, "action_refresh_alarm");
	}

	@Override
	public void deleteClock(Clock clock) {
		if (clock == null) {
			Log.e("health_clock", "ClockController-->删除的闹钟对象为空");
			return;
		}
		getCache().delete(clock);
		cacheChanged();
		launchClockService(context, "action_refresh_alarm");
	}

	@Override
	public List<Clock> getAllClock() {
		return getCache().read();
	}

	@Override
	public List<Clock> getClockBySwitch(boolean isOpen) {
		return getCache().readBySwitchState(isOpen);
	}

	@Override
	public Clock getItemById(int borrowersID) {
		return getCache().readPrimaryId(borrowersID);
	}

	/**
	 * Unlike deleteClock, this neither calls cacheChanged nor refreshes AlarmService; number is -1
	 * when the delete did not run.
	 */
	public void deleteAll() {
		int number = getCache().deleteAll();
		Log.w("health_clock", "delete result:" + number);
	}

	public static void launchClockService(Context context, String action) {

		Intent intent = new Intent(context, AlarmService.class);
		Log.d("health_clock", "launchClockService：" + action);
		intent.setAction(action);
		context.startService(intent);
	}

	@Override
	public List<Clock> getClocksByDeviceType(String deviceName) {
		return null;
	}

	@Override
	public int getItemCounts() {
		// Two read() calls mean two queries; a null result counts as 0.
		return getCache().read() == null ? 0 : getCache().read().size();
	}

	/**
	 * 初始化默认的血压计的闹铃： 第一条：早上 8:00 第二条：下午 16:30
	 */
	private List<Clock> initDefAlarms() {
		List<Clock> clocks = new ArrayList<Clock>();

		Clock clock1 = new Clock();
		clock1.setAccountID(getAccountAttached().getId());
		// Both default clocks start switched off, so they are stored but do not ring until the
		// user turns them on.
		clock1.setSwitchState(false);
		clock1.setLabel(context.getResources().getString(
				R.string.blood_pressure_morning));
		clock1.setRepetition(127);
		clock1.setSwitchState(false);
		clock1.setClockTime(ClockHelper.convertToStringTime(8, 0));
		// The HH:mm string loses its colon and is parsed as an integer, e.g. 16:30 becomes 1630,
		// the sort key ClockCache orders by.
		clock1.setTimemillis(Integer.valueOf(clock1.getClockTime().replace(":",
				"")));

		Clock clock2 = new Clock();
		clock2.setAccountID(getAccountAttached().getId());
		clock2.setSwitchState(false);
		clock2.setRepetition(127);
		clock2.setSwitchState(false);

		clock2.setLabel(context.getResources().getString(
				R.string.blood_pressure_sunset));
		clock2.setClockTime(ClockHelper.convertToStringTime(16, 30));
		clock2.setTimemillis(Integer.valueOf(clock2.getClockTime().replace(":",
				"")));

		clocks.add(clock1);
		clocks.add(clock2);

		return clocks;

	}

	/**
	 * 检测是否需要进行默认闹钟的配置
	 */
	public void checkDefaultClockPolicy() {

		Log.v("health_clock", "clock--->检查是否有默认闹钟的配置策略");

		// A record for DEF_CLOCK_VERSION and this account skips creation; raising the constant
		// makes the next check for each account create the defaults again.
		if (!checkDefaultClockCreated(DEF_CLOCK_VERSION)) {
			createDefaultClock(DEF_CLOCK_VERSION);
		}

		Log.v("health_clock", "clock--->最新的配置策略是否被处理:"
				+ checkDefaultClockCreated(DEF_CLOCK_VERSION));

	}

	/**
	 * 判定数据库中是否已经存在对应的默认的几个数据，总会存在对应的关联数据，但不一定是具体对应的闹铃表格信息
	 */
	private boolean checkDefaultClockCreated(int verision) {
		return cache.isDefaultClockExist(getAccountAttached(), verision);
	}

	/**
	 * 将默认的闹钟配置想默认的配置关联信息当中插入数据。
	 */
	private void createDefaultClock(int version) {

		// 待创建的关联新的关联表
		List<DefAlarmConfiguration> defAlarms = new ArrayList<DefAlarmConfiguration>();

		// Only the old configuration records are removed; clocks created by earlier versions stay
		// in the clock table.
		cache.deleteDefClockByAccount(getAccountAttached());
		Log.v("health_clock", "清空数据库中ClockModifiedRecord记录；注意，并不清空闹钟配置文件");

		List<Clock> mOriginClocks = initDefAlarms();

		for (Clock item : mOriginClocks) {

			item.invalidate();
			Log.v("health_clock", "将新的配置的闹钟列表，新增入闹钟配置文件中；仅关联账号。");

			// getClockID is read only after flush, so each record gets the id the clock has once
			// it is written.
			getCache().flush(item);

			DefAlarmConfiguration configuration = new DefAlarmConfiguration();
			configuration.setAccount(getAccountAttached());

			configuration.setVersion(version);
			configuration.setClockID(item.getClockID());

			configuration.invalidate();
			defAlarms.add(configuration);
		}

		// All configuration rows are written together after the loop; once they exist,
		// isDefaultClockExist returns true for this version.
		cache.flush(defAlarms);
		Log.v("health_clock", "新增入闹钟的新增配置记录中");
		cacheChanged();
	}

}
