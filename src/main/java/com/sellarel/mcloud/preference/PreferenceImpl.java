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
		if (!preferences.contains(key))
			return def;
		Object value = preferences.getAll().get(key);
		return def == null || def.getClass().isInstance(value) ? (T) value : def;
	}

	boolean contains(String key) {
		return preferences.contains(key);
	}

	void save(Map<String, Object> map) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object v = e.getValue();
			if (v instanceof Integer)
				editor.putInt(e.getKey(), (Integer) v);
			else if (v instanceof Long)
				editor.putLong(e.getKey(), (Long) v);
			else if (v instanceof Float)
				editor.putFloat(e.getKey(), (Float) v);
			else if (v instanceof Boolean)
				editor.putBoolean(e.getKey(), (Boolean) v);
			else
				editor.putString(e.getKey(), v == null ? null : String.valueOf(v));
		}
		editor.commit();
	}

	void remove(Map<String, Object> map) {
		SharedPreferences.Editor editor = preferences.edit();
		for (String key : map.keySet())
			editor.remove(key);
		editor.commit();
	}
}
