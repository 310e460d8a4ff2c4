/*
 * Subclasses supply the Context and the file name, and every protected helper and contains() first
 * goes through preference(), so the store is opened on first use with no setup call needed. Writes
 * take a HashMap, usually one from obtainMap(). setupContext() is called on every access, so it
 * should return the same object each time.
 */
package com.sellarel.mcloud.preference;

import android.content.Context;

import java.util.HashMap;

/**
 * 配置文件的封装：子类给出 Context 与文件名；文件在第一次读写时打开，Context 变了（换了应用）时重新打开，
 * {@link #obtainPreferenceImplInstance()} 按当前文件名重新打开。
 */
public abstract class AbstractPreferenceWrapper {

	private PreferenceImpl preference;

	private Context context;

	protected abstract Context setupContext();

	protected abstract String setupPreferenceName();

	protected final void obtainPreferenceImplInstance() {
		context = setupContext();
		preference = new PreferenceBuilder().setContext(context).setPreferenceName(setupPreferenceName()).build();
	}

	/**
	 * The Context check uses identity (!=), so a subclass that returns a new but equal Context on
	 * each call would rebuild the store on every access.
	 */
	private PreferenceImpl preference() {
		if (preference == null || setupContext() != context)
			obtainPreferenceImplInstance();
		return preference;
	}

	protected HashMap<String, Object> obtainMap() {
		return new HashMap<String, Object>();
	}

	protected void saveToPreferences(HashMap<String, Object> map) {
		preference().save(map);
	}

	/**
	 * Only the map's keys matter here; its values are ignored.
	 */
	protected void removeFromPreferences(HashMap<String, Object> map) {
		preference().remove(map);
	}

	/**
	 * @return 文件中是否有 key
	 */
	public boolean contains(String key) {
		return preference().contains(key);
	}

	/**
	 * @return key 的值；没有或类型与 def 不同时为 def
	 */
	protected <T> T getFromPreferences(String key, T def) {
		return preference().get(key, def);
	}
}
