/*
 * Wraps one to three measurement readings plus a serial as strings in the EventArgs map, under
 * value1 to value3 and serial. The constructors differ only in how many values they store and
 * whether they convert numbers with String.valueOf. getParams puts serial first and then each
 * non-null value, which sets the query order in getUriDataString. toJson writes the three values
 * only.
 */
package com.sellarel.cloud.bridge.event;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件传递参数———测量的值
 */
public class MeasureDataArgs extends EventArgs {

	/** 流水号时间 */
	public final static String SERIAL = "serial";
	/** 值 */
	public final static String VALUE1 = "value1";
	public final static String VALUE2 = "value2";
	public final static String VALUE3 = "value3";
	private static final long serialVersionUID = 7293215312802968047L;

	/**
	 * 包含单个测量值的包裹
	 * 
	 * @param value1
	 * @param serial
	 */
	public MeasureDataArgs(float value1, String serial) {
		// String.valueOf on a float gives e.g. 120.0 for 120f, so the stored text always has a
		// decimal part.
		this.put(VALUE1, String.valueOf(value1));
		this.put(SERIAL, serial);
	}

	/**
	 * 包含单个测量值的包裹
	 * 
	 * @param value1
	 * @param serial
	 */
	public MeasureDataArgs(String value1, String serial) {
		// String.valueOf on a null String returns the text null, so value1 then holds the word
		// null rather than a null value.
		this.put(VALUE1, String.valueOf(value1));
		this.put(SERIAL, serial);
	}
	
	
	
	/**
	 * 包含测量值的包裹
	 * 
	 * @param systolic
	 * @param diastolic
	 * @param serial
	 */
	public MeasureDataArgs(float systolic, float diastolic, String serial) {
		this.put(VALUE1, String.valueOf(systolic));
		this.put(VALUE2, String.valueOf(diastolic));
		this.put(SERIAL, serial);
	}

	/**
	 * 包含血压值的包裹
	 * 
	 * @param systolic
	 * @param diastolic
	 * @param softliminal
	 * @param serial
	 */
	public MeasureDataArgs(float systolic, float diastolic, int softliminal,
			String serial) {
		this.put(VALUE1, String.valueOf(systolic));
		this.put(VALUE2, String.valueOf(diastolic));
		// softliminal is an int, so 3 is stored as 3 with no decimal part.
		this.put(VALUE3, String.valueOf(softliminal));
		this.put(SERIAL, serial);
	}

	/**
	 * 包含三个测量值的包裹
	 * 
	 * @param value1
	 * @param value2
	 * @param value3
	 * @param serial
	 */
	public MeasureDataArgs(String value1, String value2, String value3,
			String serial) {
		// Stored as given, so a null argument maps its key to null, which getParams then leaves
		// out.
		this.put(VALUE1, value1);
		this.put(VALUE2, value2);
		this.put(VALUE3, value3);
		this.put(SERIAL, serial);
	}

	public String getSerial() {
		return get(SERIAL);
	}

	public String getValue1() {
		return get(VALUE1);
	}

	public String getValue2() {
		return get(VALUE2);
	}

	public String getValue3() {
		return get(VALUE3);
	}

	@Override
	public JSONObject toJson() {
		JSONObject object = new JSONObject();
		try {
			// JSONObject.put with a null value removes the name, so a missing reading produces no
			// key rather than a JSON null.
			object.put(VALUE1, getValue1());
			object.put(VALUE2, getValue2());
			object.put(VALUE3, getValue3());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public LinkedHashMap<String, String> getParams() {

		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Serial is always first, even when null; with serial 1432117100 and only value1 120.0,
		// getUriDataString ends in ?serial=1432117100&value1=120.0.
		params.put(SERIAL, getSerial());
		if (getValue1() != null) {
			params.put(VALUE1, getValue1());
		}
		if (getValue2() != null) {
			params.put(VALUE2, getValue2());
		}
		if (getValue3() != null) {
			params.put(VALUE3, getValue3());
		}

		return params;
	}

}
