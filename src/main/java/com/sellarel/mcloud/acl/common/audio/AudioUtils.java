/*
 * Static helpers for locating a flagged command frame in a sample array, and for reading the app
 * version, date, time, device model and activity class name as strings. No state is kept between
 * calls.
 */
package com.sellarel.mcloud.acl.common.audio;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AudioUtils {

	/**
	 * Looks for exactly seven 0xAA values followed by 0xAB, then reads the length value right
	 * after the 0xAB. If there is no match, or no length value, start and end stay 0. end is not
	 * clamped to the array length.
	 */
	public static CmdInfo getCmdInfo(int[] byData) {
		CmdInfo info = new CmdInfo();
		int beginFlag = 0xAA;
		int endFlag = 0xAB;
		int prefix = -1;
		int cmdBegin = -1;
		int cmdEnd = -1;
		int cmdIndex = 0;
		int cmdLength = 0;
		int flagCount = 0;

		for (int byteData : byData) {
			if (byteData == beginFlag) {
				flagCount++;
			} else if (byteData == endFlag) {
				// Eight or more 0xAA before 0xAB resets the count, and the search continues.
				if (flagCount == 7) {
					// cmdIndex is the index of the 0xAB, so subtracting seven gives the first
					// 0xAA.
					cmdBegin = cmdIndex - flagCount;
					break;
				} else {
					flagCount = 0;
				}
			} else {
				flagCount = 0;
			}
			cmdIndex++;
		}

		if (cmdBegin != -1 && cmdBegin + 7 + 1 < byData.length) {
			info.start  = cmdBegin;
			prefix = cmdBegin + 7 + 1;
			// Example: seven 0xAA at 0 to 6, 0xAB at 7 and the value 3 at 8 give prefix 8,
			// cmdLength 12 and end 13.
			cmdLength = prefix + byData[prefix] + 1;
			cmdEnd =  cmdLength + 1;
			info.end = cmdEnd;
		} 

		return info;

	}

	/**
	 * Return the current application's version name. Any failure is logged
	 * and an empty String is returned.
	 * 
	 * @param mContext
	 * 
	 * @return a non-null String contains the application's version name
	 */
	public static String getAppVersionName(Context mContext) {
		String verName = "";
		try {
			String packageName = mContext.getPackageName();
			// 获取包管理器
			PackageManager packageManager = mContext.getPackageManager();
			// 通过包名拿到当前包名下的信息
			PackageInfo packInfo = packageManager.getPackageInfo(packageName, 0);
			// 拿到当前包名下的版本名称
			verName = packInfo.versionName;
			// A null version name and an empty one both become "".
			if (verName != null && verName.length()>0){
				return verName; 
			}else{
				verName="";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return verName;
	}

	@SuppressWarnings("deprecation")
	public static String getCurrentDate() {
		String result = "";
		// Year-month-day joined by hyphens; getCurrentTime below uses a 24-hour HH:mm:ss clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		result = sdf.format(new Date(System.currentTimeMillis()));
		return result;
	}

	@SuppressWarnings("deprecation")
	public static String getCurrentTime() {
		String result = "";
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		result = sdf.format(new Date(System.currentTimeMillis()));
		return result;
	}

	public static String getMobileTypeName() {
		String typeName = "";

		typeName = Build.MODEL;
		return typeName;
	}

	public static String getMobileInfo() {
		String info = "";

		// Two lines, each ending in a newline: the model, then the OS release.
		info += "Mobile Type:" + Build.MODEL + "\n";
		info += "Release Version:" + Build.VERSION.RELEASE + "\n";

		return info;
	}

	public static String getAppInfo(Context context) {
		String info = "";

		String versionName = AudioUtils.getAppVersionName(context);
		info += "App Version:" + versionName + "\n";

		return info;
	}

	// 去掉包名前缀，只保留类名
	public static String getLocalClassName(Activity activity) {
		String nameold = activity.getLocalClassName();
		String namenew = "";
		// Repeatedly drops everything up to the first dot, so ui.main.HomeActivity becomes
		// main.HomeActivity, then HomeActivity; a name with no dots comes back unchanged.
		while (true) {
			if (nameold.indexOf(".") != -1) {
				namenew = nameold.substring(nameold.indexOf(".") + 1);
				nameold = namenew;
				continue;
			} else {
				break;
			}
		}
		return nameold;
	}
}
