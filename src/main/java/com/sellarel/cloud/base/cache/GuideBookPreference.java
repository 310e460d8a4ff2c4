/*
 * Persists onboarding guide state, a version number and a show count, through a preference wrapper
 * named "bpm_result_page" bound to the application context. Callers reach it through one lazily
 * created instance.
 */
package com.sellarel.cloud.base.cache;

import android.content.Context;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.preference.AbstractPreferenceWrapper;

import java.util.HashMap;

public class GuideBookPreference extends AbstractPreferenceWrapper {

	private static GuideBookPreference instance;
	public static final String BPM_RESULT_PAGE = "bpm_result_page";
	public static final String VERSION = "version";
	public static final String SHOW_COUNTS = "show_counts";

	private GuideBookPreference() {
		super();
	}

	/**
	 * synchronized so that concurrent first calls cannot create two instances.
	 */
	public static synchronized GuideBookPreference getInstance() {
		if (instance == null) {
			instance = new GuideBookPreference();
		}
		return instance;
	}

	@Override
	protected String setupPreferenceName() {
		return BPM_RESULT_PAGE;
	}

	@Override
	protected Context setupContext() {
		return CloudApplication.getInstance();
	}

	/**
	 * 保存版本号，用来进行是否判断是否显示引导页
	 * 
	 * @param version
	 */
	public void saveGuideVersion(int version) {
		HashMap<String, Object> maps = obtainMap();
		maps.put(VERSION, version);
		saveToPreferences(maps);
	}

	public int getGuideVersion(int defaultValues) {
		// defaultValues is handed to getFromPreferences, and the boxed number it returns is
		// unboxed with intValue().
		return getFromPreferences(VERSION, defaultValues).intValue();
	}

	/**
	 * 保存显示新手引导页面的次数
	 * 
	 * @param counts
	 */
	public void saveGuideShowCounts(int counts) {
		HashMap<String, Object> maps = obtainMap();
		// Stored under SHOW_COUNTS, a key separate from VERSION, so saving one value leaves the
		// other in place.
		maps.put(SHOW_COUNTS, counts);
		saveToPreferences(maps);
	}

	public int getGuideShowCounts(int defaultValues) {
		return getFromPreferences(SHOW_COUNTS, defaultValues).intValue();
	}
}
