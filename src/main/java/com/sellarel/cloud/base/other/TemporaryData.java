/*
 * Keeps values in one static map shared by the whole process so one screen can hand data to the
 * next. A caller saves under a key and the reader takes it back with get, which removes it.
 */
package com.sellarel.cloud.base.other;

import java.util.HashMap;

/**
 * 该类用于在内存中保存一些临时的数据，一般用于Activity之间传递参数。
 */
public class TemporaryData {

	public static String SINGLE_BP = "SINGLE_BP";
	public static String SINGLE_BO = "SINGLE_BO";
	public static String SINGLE_ET = "SINGLE_ET";
	public static String SINGLE_BS = "SINGLE_BS";
	public static String SINGLE_FH = "SINGLE_FH";
	public static String SINGLE_FM = "SINGLE_FM";
	public static String SINGLE_ECG = "SINGLE_ECG";

	public static String CONTACT_PERSON_ID = "contact_person_id";

	private static HashMap<String, Object> hm = new HashMap<String, Object>();

	public static void save(String key, Object value) {
		hm.put(key, value);
	}

	// 取出后即从缓存中移除
	public static Object get(String key) {
		// Because the entry is removed, a second get for the same key returns null; containsKey
		// checks for a value without using it up.
		return hm.remove(key);
	}

	public static boolean containsKey(String key) {
		return hm.containsKey(key);
	}

	public static void clear() {
		hm.clear();
	}
}
