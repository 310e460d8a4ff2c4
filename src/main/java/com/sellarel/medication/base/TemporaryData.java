/*
 * Keeps values in a process-wide static map under string keys, so one screen can leave an object
 * for another to pick up; the public constants are keys for that map.
 */
package com.sellarel.medication.base;

import java.util.HashMap;

public class TemporaryData {
	public static String SINGLE_BP = "SINGLE_BP";
	public static String SINGLE_BO = "SINGLE_BO";
	public static String SINGLE_ET = "SINGLE_ET";
	public static String SINGLE_BS = "SINGLE_BS";
	public static String SINGLE_FH = "SINGLE_FH";
	public static String SINGLE_ECG = "SINGLE_ECG";
	public static String CONTACT_PERSON_ID = "contact_person_id";

	private static HashMap<String, Object> hm = new HashMap<String, Object>();

	public static void save(String key, Object val) {
		hm.put(key, val);
	}

	/**
	 * Reading removes the entry, so each saved value can be fetched once; a later get or
	 * containsKey on that key finds nothing.
	 */
	public static Object get(String key) {
		return hm.remove(key);
	}

	public static boolean containsKey(String key) {
		return hm.containsKey(key);
	}

	public static void clear() {
		hm.clear();
	}
}
