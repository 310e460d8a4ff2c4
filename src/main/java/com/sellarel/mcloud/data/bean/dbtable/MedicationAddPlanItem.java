/*
 * Represents one scheduled dose and converts plan lists to and from the JSON array stored as
 * Medication's setting text. The two parse overloads form a round trip with the same keys, and
 * fields the reader does not find get their field defaults. The remaining helpers summarize a
 * plan: whether all doses match, and arrays of every dose and weekday.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 用药计划中的一次服药：时间time（HHmm）、星期week（-1每天，1-7周一至周日）、剂量num；everyWhat为给药方式（11-16），
 * showWhat 30显示时间、31显示星期。
 */
public class MedicationAddPlanItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 所有剂量相同 */
	public static final int DOSES_SAME = 20;
	/** 剂量不全相同 */
	public static final int DOSES_DIFFER = 21;

	private int time;
	private int week = -1;
	private int everyWhat;
	private int showWhat = 30;
	private Float num = 0F;

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public void setTime(int hour, int minute) {
		// Encoded as HHmm in one int: 8:05 becomes 805.
		this.time = hour * 100 + minute;
	}

	public String getStrTime() {
		// 805 prints as "08:05".
		return String.format(Locale.CHINA, "%02d:%02d", time / 100, time % 100);
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public void setEveryWhat(int everyWhat) {
		this.everyWhat = everyWhat;
	}

	public int getShowWhat() {
		return showWhat;
	}

	public void setShowWhat(int showWhat) {
		this.showWhat = showWhat;
	}

	public Float getNum() {
		return num;
	}

	public void setNum(Float num) {
		this.num = num;
	}

	/** 剂量文字，未填为"0.0" */
	public String getDose() {
		// Uses Float's text form, so 1 shows as "1.0" and a null dose as "null".
		return String.valueOf(num);
	}

	/** 写为[{time, week, everywhat, showwhat, num}] */
	public static JSONArray parse(List<MedicationAddPlanItem> items) {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; items != null && i < items.size(); i++) {
				MedicationAddPlanItem item = items.get(i);
				// A null dose is written as 0. A NaN or infinite dose makes put throw; items added
				// before it are kept and the rest are dropped.
				array.put(new JSONObject().put("time", item.time).put("week", item.week).put("everywhat", item.everyWhat)
						.put("showwhat", item.showWhat).put("num", item.num == null ? 0 : item.num));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	public static List<MedicationAddPlanItem> parse(String json) {
		List<MedicationAddPlanItem> items = new ArrayList<MedicationAddPlanItem>();
		try {
			// Null or invalid text throws and is caught, giving an empty list; if one item fails,
			// the items already parsed are kept.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.getJSONObject(i);
				MedicationAddPlanItem item = new MedicationAddPlanItem();
				item.time = jo.optInt("time");
				// Missing keys fall back to the field defaults: week -1, showwhat 30 and num 0.
				item.week = jo.optInt("week", -1);
				item.everyWhat = jo.optInt("everywhat");
				item.showWhat = jo.optInt("showwhat", 30);
				item.num = (float) jo.optDouble("num", 0);
				items.add(item);
			}
		} catch (Exception e) {
			// 没有计划
		}
		return items;
	}

	/** {给药方式, DOSES_SAME或DOSES_DIFFER} */
	public static int[] isSettingAllDosesSame(List<MedicationAddPlanItem> items) {
		if (items == null || items.isEmpty()) {
			// An empty plan reports method 0 with same doses.
			return new int[]{0, DOSES_SAME};
		}
		for (MedicationAddPlanItem item : items) {
			// Doses are compared by their text form, so two nulls match. [1.0, 1.0, 2.0] returns
			// the first item's method with DOSES_DIFFER.
			if (!String.valueOf(item.num).equals(String.valueOf(items.get(0).num))) {
				return new int[]{items.get(0).everyWhat, DOSES_DIFFER};
			}
		}
		return new int[]{items.get(0).everyWhat, DOSES_SAME};
	}

	public static float[] obtainAllDose(List<MedicationAddPlanItem> items) {
		float[] doses = new float[items == null ? 0 : items.size()];
		for (int i = 0; i < doses.length; i++) {
			// A null dose counts as 0; a null list gives an empty array.
			doses[i] = items.get(i).num == null ? 0 : items.get(i).num;
		}
		return doses;
	}

	public static int[] obtainAllWeek(List<MedicationAddPlanItem> items) {
		int[] weeks = new int[items == null ? 0 : items.size()];
		for (int i = 0; i < weeks.length; i++) {
			weeks[i] = items.get(i).week;
		}
		return weeks;
	}
}
