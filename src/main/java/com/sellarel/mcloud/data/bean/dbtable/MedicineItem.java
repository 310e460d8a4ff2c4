/*
 * Wraps one medication JSON object from the server, keeping both its text and a Medication parsed
 * from it. convertJsonArray and parseAssignmentMedicineItem build lists of items from JSON arrays.
 * The static parse methods rebuild a fresh Medication from the stored text, so each call returns a
 * new object separate from the one held inside the item, and that object can also be copied into a
 * Bundle.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 在用药品列表中的一项，即服务器的用药JSON（键见{@link Medication#parse(JSONObject, Medication)}）。
 */
public class MedicineItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set once in the constructor and never changed; parse(MedicineItem) re-reads this text rather
	 * than the held medication.
	 */
	private final String json;
	private final Medication medication;

	private MedicineItem(JSONObject jo) {
		json = jo.toString();
		medication = Medication.parse(jo, new Medication());
	}

	public String getName() {
		return medication.getMedicineName();
	}

	public String getUnit() {
		return medication.getUnit();
	}

	public List<MedicationAddPlanItem> getSetting() {
		return medication.getSetting();
	}

	public static ArrayList<MedicineItem> convertJsonArray(JSONArray array) {
		ArrayList<MedicineItem> list = new ArrayList<MedicineItem>();
		// A null array gives an empty list instead of an exception.
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new MedicineItem(array.optJSONObject(i)));
		}
		return list;
	}

	/** 服药任务中的药品：JSON数组文本 */
	public static List<MedicineItem> parseAssignmentMedicineItem(String content) {
		try {
			return convertJsonArray(new JSONArray(content));
		} catch (Exception e) {
			return new ArrayList<MedicineItem>();
		}
	}

	public static Medication parse(MedicineItem item) {
		try {
			return Medication.parse(new JSONObject(item.json), new Medication());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Bundle parse(Bundle bundle, MedicineItem item) {
		// Parses a fresh Medication from the stored text, passes it with the bundle to
		// Medication.parse and returns that result.
		return Medication.parse(parse(item), bundle);
	}

	public static ArrayList<Medication> convertFromMedicationItemList(ArrayList<MedicineItem> items) {
		ArrayList<Medication> list = new ArrayList<Medication>();
		// A null list gives an empty result; each item is parsed again, so the returned
		// Medications are independent of those held by the items.
		for (int i = 0; items != null && i < items.size(); i++) {
			list.add(parse(items.get(i)));
		}
		return list;
	}
}
