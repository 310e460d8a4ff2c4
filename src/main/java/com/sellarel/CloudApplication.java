/*
 * Sets up the database helper, network client and image loader when the app starts, and stores the
 * screen size in static fields. It also installs two hooks. A lifecycle callback keeps a list of
 * live activities, and exit finishes every activity in that list. A default uncaught-exception
 * handler opens ErrorLogActivity with the stack trace and then kills the process.
 */
package com.sellarel;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;

import com.sellarel.cloud.BaseApplication;
import com.sellarel.cloud.dialog.ErrorLogActivity;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.network.NetworkClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: sets up the database, the network client and the image loader, keeps the open
 * activities for exit, and shows a crash in ErrorLogActivity.
 */
public class CloudApplication extends BaseApplication {

	/** 测量进行中的标记，启动页清除 */
	public static boolean isFetalMovementMeasuring;
	public static boolean isFetalHeartMeasuring;
	public static boolean isOxylMeasuring;

	/** 屏幕宽高（像素） */
	public static int width;
	public static int height;

	/**
	 * ActivityStack adds to this list when an activity is created and removes from it when the
	 * activity is destroyed; exit reads it.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static CloudApplication getInstance() {
		return (CloudApplication) instance;
	}

	public static String convertString(int resId) {
		return instance.getString(resId);
	}

	public static boolean isNewAPI(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		CloudDatabaseHelper.init(this);
		NetworkClient.init(this);
		CloudImageLoader.initImageLoader(this);
		// Read only once, in onCreate, so the values match the orientation the app had when it
		// started.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;
		registerActivityLifecycleCallbacks(new ActivityStack());
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread thread, Throwable e) {
				StringWriter log = new StringWriter();
				e.printStackTrace(new PrintWriter(log));
				// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from the application,
				// not from an activity.
				startActivity(new Intent(CloudApplication.this, ErrorLogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra(ErrorLogActivity.KEY_STACK_LOG, log.toString()));
				// The process is killed right after the error screen is requested; control never
				// goes back to the crashed thread.
				Process.killProcess(Process.myPid());
			}
		});
	}

	/**
	 * 关闭所有界面；killProcess 为 true 时再结束进程。
	 */
	public void exit(boolean killProcess) {
		// The loop runs over a copy so that onActivityDestroyed can remove entries from the list
		// without disturbing it.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		if (killProcess) {
			Process.killProcess(Process.myPid());
		}
	}

	private class ActivityStack implements Application.ActivityLifecycleCallbacks {

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			activities.add(activity);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			activities.remove(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityResumed(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}
}
