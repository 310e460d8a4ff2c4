package com.sellarel.cloud.contact.cache;

import android.content.Context;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.preference.AbstractPreferenceWrapper;

import java.util.HashMap;

/**
 * Lazily created singleton backed by the application context, so it is not tied to any activity.
 */
public final class ContactPreference extends AbstractPreferenceWrapper {

	private static ContactPreference	instance;

	private static final String			SHARED_PREFERENCES_NAME	= "come_here_method_flag";

	private ContactPreference() {
	}

	public static synchronized ContactPreference getInstance() {
		if (instance == null)
			instance = new ContactPreference();
		return instance;
	}

	/**
	 * get social security card state<br>
	 * 获取联系人的来访方式
	 * 
	 * @param key
	 *            Key of the relationship between Contact and Master
	 * @param def
	 *            default value
	 * @return state
	 */
	public final int getSocialSecurityCardState(String key, int def) {
		return getFromPreferences(key, def);
	}

	/**
	 * remove social security card state(stores -1 for the key)<br>
	 * 删除联系人的来访方式
	 * 
	 * @param key
	 *            Key of the relationship between Contact and Master
	 */
	public final void removeSocialSecurityCardState(String key) {
		// Removal writes -1 instead of deleting the key, so a later get returns -1 and not the
		// caller's default.
		HashMap<String, Object> map = obtainMap();
		map.put(key, -1);
		saveToPreferences(map);
	}

	/**
	 * set social security card state of one Master's one Contact
	 * 设置联系人的来访方式
	 * 
	 * @param key
	 *            Key of the relationship between Contact and Master
	 * @param state
	 *            state of Contact
	 */
	public final void putSocialSecurityCardState(String key, int state) {
		// The state is keyed by the caller-built relationship key, and the new value replaces any
		// earlier state for that key.
		HashMap<String, Object> map = obtainMap();
		map.put(key, state);
		saveToPreferences(map);
	}

	@Override
	protected final String setupPreferenceName() {
		return SHARED_PREFERENCES_NAME;
	}

	@Override
	protected final Context setupContext() {
		return CloudApplication.getInstance();
	}

}
