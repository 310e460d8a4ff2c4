/*
 * Queries ActivityManager for the top activity of the running task and for this app's process
 * entry. isRunningForeground and isProcessRunning share process, which finds the process whose
 * name equals the package name.
 */
package com.sellarel.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class TaskUtil {

	/**
	 * activity 是否在其任务栈顶。
	 */
	public static boolean isTopActivity(Activity activity) {
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for only the top task.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Compares class names, so any instance of the same activity class counts as top.
		return !tasks.isEmpty() && tasks.get(0).topActivity != null
				&& tasks.get(0).topActivity.getClassName().equals(activity.getClass().getName());
	}

	/**
	 * 应用进程是否在前台。
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager.RunningAppProcessInfo info = process(context);
		// Only IMPORTANCE_FOREGROUND counts; visible or service importance does not.
		return info != null && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	public static boolean isProcessRunning(Context context) {
		return process(context) != null;
	}

	private static ActivityManager.RunningAppProcessInfo process(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// May be null, hence the check; processes named differently from the package are not
		// matched.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null)
			for (ActivityManager.RunningAppProcessInfo info : processes)
				if (context.getPackageName().equals(info.processName))
					return info;
		return null;
	}
}
