/*
 * Holds one weight record: the weight in value1 and the body-composition items as JSON text in
 * valueJson. Each item is {name, value, state}, with value and state stored as strings. setValues
 * builds that text from parallel arrays in NAMES order, and find reparses it on every lookup.
 * getBMI, isInfoAllNUll and getShowFactorItemList all read through find. getShowFactorItemList
 * turns each state into a label via stateText, whose index offset differs by item.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 体重：value1（kg）；体成分各项以JSON数组[{name, value, state}]存入列valueJson（即上传的values）。
 */
@DatabaseTable(tableName = "WeightEntity")
public class WeightEntity extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	/** 体成分在{@link #setValues}中的顺序（与WeightRule.getState一致） */
	private static final String[] NAMES = {"bodyFat", "muscleContent", "bodyWater", "BMI", "BMR", "boneContent", "visceralFat"};

	/** {@link #getShowFactorItemList()}的顺序：BMI、体脂、肌肉、水分、内脏脂肪、骨量、基础代谢 */
	private static final String[] SHOW = {"BMI", "bodyFat", "muscleContent", "bodyWater", "visceralFat", "boneContent", "BMR"};
	/**
	 * SHOW_CNAME and SHOW_UNIT run parallel to SHOW, so all three keep the same length and order.
	 */
	private static final String[] SHOW_CNAME = {"BMI", "体脂率", "肌肉量", "水分率", "内脏脂肪", "骨量", "基础代谢"};
	private static final String[] SHOW_UNIT = {"", "%", "kg", "%", "", "kg", "kcal"};

	/** 各项状态的文字，下标为状态减1（stateBMR、stateVFat为状态减2） */
	public static final String[] stateBMI = {"偏轻", "正常", "偏重", "过重", "过重"};
	public static final String[] stateBodyFat = {"偏低", "标准", "偏高", "肥胖", "严重肥胖"};
	public static final String[] stateBodyWater = {"偏低", "标准", "偏高"};
	public static final String[] stateMuContent = {"偏低", "标准", "偏高"};
	public static final String[] stateBoneContent = {"偏低", "标准", "偏高"};
	public static final String[] stateBMR = {"标准"};
	public static final String[] stateVFat = {"标准", "偏高", "高", "过高"};

	/** 0至18岁男女的平均BMI，下标为年龄 */
	public static final double[] manBMI = {13.4, 17.2, 16.5, 16.0, 15.8, 15.3, 15.3, 15.5, 15.7, 16.0, 16.4, 16.9, 17.5, 18.2, 19.0,
			19.8, 20.5, 21.1, 21.7};
	public static final double[] womanBMI = {13.3, 16.6, 16.0, 15.6, 15.4, 15.2, 15.3, 15.4, 15.7, 16.1, 16.6, 17.2, 18.0, 18.8,
			19.6, 20.2, 20.7, 21.0, 21.3};

	public static class FactorItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public String name;
		public String cname;
		public String unit;
		public String cstate;
		public Float value;
		public Integer state;
	}

	@DatabaseField(columnName = "value1")
	private Float weight;
	/**
	 * Null when the record has no body composition, in which case find returns null for every
	 * name.
	 */
	@DatabaseField(columnName = "valueJson")
	private String values;
	@DatabaseField(columnName = "weightMeasureType")
	private Integer weightMeasureType;

	@Override
	protected int normalState() {
		// 2 is the state value the per-item tables treat as standard for most items.
		return 2;
	}

	public Float getWeight() {
		return weight;
	}

	public void setWeight(Float weight) {
		this.weight = weight;
	}

	/** 1为带体成分的测量，2为只有体重 */
	public void setWeightMeasureType(int weightMeasureType) {
		this.weightMeasureType = weightMeasureType;
	}

	/**
	 * 按bodyFat、muscleContent、bodyWater、BMI、BMR、boneContent、visceralFat的顺序设置体成分的值与状态。
	 */
	public void setValues(float[] value, int[] state) {
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < NAMES.length; i++) {
				// value and state are written as strings, and optDouble and optInt convert them
				// back on read, so "3" reads as state 3. Each array needs at least seven entries,
				// or an ArrayIndexOutOfBoundsException escapes the catch.
				array.put(new JSONObject().put("name", NAMES[i]).put("value", String.valueOf(value[i])).put("state", String.valueOf(state[i])));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		values = array.toString();
	}

	/** 上传用的体成分JSON数组 */
	public String getValues() {
		return values;
	}

	/**
	 * Parses values on each call and returns the first item with the given name. Null or
	 * unparsable text gives null, as does no match, and a non-object element ends the search with
	 * null, because every exception is caught.
	 */
	private JSONObject find(String name) {
		try {
			JSONArray array = new JSONArray(values);
			for (int i = 0; i < array.length(); i++) {
				if (name.equals(array.getJSONObject(i).optString("name"))) {
					return array.getJSONObject(i);
				}
			}
		} catch (Exception e) {
			// 没有体成分
		}
		return null;
	}

	public Float getBMI() {
		JSONObject jo = find("BMI");
		// Null when no BMI item exists; a value that is not a number reads as 0.
		return jo == null ? null : (float) jo.optDouble("value", 0);
	}

	/** 除BMI外没有任何体成分的值 */
	public boolean isInfoAllNUll() {
		// Returns false at the first non-BMI item with a value above 0. Zero, negative, missing or
		// unparsable values all count as empty, so a null values string gives true.
		for (String name : NAMES) {
			JSONObject jo = find(name);
			if (!"BMI".equals(name) && jo != null && jo.optDouble("value", 0) > 0) {
				return false;
			}
		}
		return true;
	}

	public List<FactorItem> getShowFactorItemList() {
		List<FactorItem> list = new ArrayList<FactorItem>();
		for (int i = 0; i < SHOW.length; i++) {
			JSONObject jo = find(SHOW[i]);
			FactorItem item = new FactorItem();
			item.name = SHOW[i];
			item.cname = SHOW_CNAME[i];
			item.unit = SHOW_UNIT[i];
			// Always one item per SHOW entry. A missing item gets value 0 and state 0, and state 0
			// yields an empty label.
			item.value = jo == null ? 0F : (float) jo.optDouble("value", 0);
			item.state = jo == null ? 0 : jo.optInt("state", 0);
			item.cstate = stateText(SHOW[i], item.state);
			list.add(item);
		}
		return list;
	}

	/**
	 * Most tables use index state - 1, while BMR and visceral fat use state - 2. For example,
	 * bodyFat state 3 picks stateBodyFat[2], BMR state 2 picks stateBMR[0], and visceralFat state
	 * 5 picks stateVFat[3]. Any name not matched earlier falls to stateVFat, and an out-of-range
	 * index gives an empty string.
	 */
	private static String stateText(String name, int state) {
		String[] texts;
		int index = state - 1;
		if ("BMI".equals(name)) {
			texts = stateBMI;
		} else if ("bodyFat".equals(name)) {
			texts = stateBodyFat;
		} else if ("muscleContent".equals(name)) {
			texts = stateMuContent;
		} else if ("bodyWater".equals(name)) {
			texts = stateBodyWater;
		} else if ("boneContent".equals(name)) {
			texts = stateBoneContent;
		} else if ("BMR".equals(name)) {
			texts = stateBMR;
			index = state - 2;
		} else {
			texts = stateVFat;
			index = state - 2;
		}
		return index >= 0 && index < texts.length ? texts[index] : "";
	}

	/**
	 * 解析服务器下发的体重记录：value1为体重，values为体成分JSON数组（或其文本）。
	 */
	public static List<WeightEntity> createWeightEntityList(JSONArray array, Account account) {
		List<WeightEntity> list = new ArrayList<WeightEntity>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			WeightEntity weight = new WeightEntity();
			weight.parseCommon(jo, account);
			weight.weight = optFloat(jo, "value1");
			// The same array-or-text handling as the urinalysis parser; null means no body
			// composition.
			weight.values = jo.isNull("values") ? null : jo.opt("values").toString();
			list.add(weight);
		}
		return list;
	}
}
