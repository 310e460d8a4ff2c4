/*
 * Wraps one private-mode SharedPreferences file. Reads are typed by the default value, writes by
 * each value's runtime type, and each save or remove batches its changes into one editor commit.
 */
package com.sellarel.mcloud.preference;

import android.content.SharedPreferences;

import java.util.Map;

/**
 * 一个 SharedPreferences 文件：按默认值的类型读取，按值的类型写入。
 */
final class PreferenceImpl {

	private final SharedPreferences preferences;

	PreferenceImpl(PreferenceBuilder builder) {
		preferences = builder.mContext.getSharedPreferences(builder.mPreferenceName, android.content.Context.MODE_PRIVATE);
	}

	@SuppressWarnings("unchecked")
	<T> T get(String key, T def) {
		// The key is checked first so that a missing key returns def instead of the null that
		// getAll().get() would give.
		if (!preferences.contains(key))
			return def;
		Object value = preferences.getAll().get(key);
		// Example: stored Integer 5 with def "" gives "", because 5 is not a String. With a null
		// def, any stored value is returned as is.
		return def == null || def.getClass().isInstance(value) ? (T) value : def;
	}

	boolean contains(String key) {
		return preferences.contains(key);
	}

	void save(Map<String, Object> map) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			Object value = entry.getValue();
			// Types other than these four go to the string branch. For example, Double 1.5 is
			// stored as "1.5", so a later get with def 0.0 returns 0.0.
			if (value instanceof Integer)
				editor.putInt(entry.getKey(), (Integer) value);
			else if (value instanceof Long)
				editor.putLong(entry.getKey(), (Long) value);
			else if (value instanceof Float)
				editor.putFloat(entry.getKey(), (Float) value);
			else if (value instanceof Boolean)
				editor.putBoolean(entry.getKey(), (Boolean) value);
			else
				editor.putString(entry.getKey(), value == null ? null : String.valueOf(value));
		}
		// commit() writes before returning, on the calling thread.
		editor.commit();
	}

	void remove(Map<String, Object> map) {
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : map.keySet())
			editor.remove(key);
		editor.commit();
	}
}
