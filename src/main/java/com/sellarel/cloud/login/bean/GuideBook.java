/*
 * Compares the installed versionCode with the guide version saved in GuideBookPreference; when
 * they differ, it saves the new version and resets the show count to 0. If the package info cannot
 * be read, nothing changes.
 */
package com.sellarel.cloud.login.bean;

import android.content.Context;
import android.content.pm.PackageManager;

import com.sellarel.cloud.base.cache.GuideBookPreference;

/**
 * 新手引导：应用版本变化后，引导页重新从第一次显示算起。
 */
public class GuideBook {

	public static void init(Context context) {
		int version;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return;
		}
		GuideBookPreference preference = GuideBookPreference.getInstance();
		if (preference.getGuideVersion(0) != version) {
			preference.saveGuideVersion(version);
			preference.saveGuideShowCounts(0);
		}
	}
}
