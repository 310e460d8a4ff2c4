/*
 * Describes one question of a health questionnaire read from the server. showType selects how the
 * question is shown: numUnit, numMin and numMax serve the numeric types, and the parallel arrays
 * choiceItem and choiceItemDescription list the options. Only profileidValue has a setter, so an
 * answer is written back into the same object it was read from.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.sellarel.framework.network.NetworkClientResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 健康问卷的一项：profileidKey（tall、weight、birthday、gender……）及其值；showType 4097数字、4098数字选择、4099日期、
 * 4100选择、4101是否。
 */
public class QAHealth {

	private int showType;
	private String title;
	private String profileidKey;
	private String profileidValue;
	private String profileidDescription;
	private String numUnit;
	private float numMin;
	private float numMax;
	/**
	 * Empty arrays by default, so getChoiceItem and getChoiceItemDescription never return null.
	 */
	private String[] choiceItem = new String[0];
	private String[] choiceItemDescription = new String[0];

	public int getShowType() {
		return showType;
	}

	public String getTitle() {
		return title;
	}

	public String getProfileidKey() {
		return profileidKey;
	}

	public String getProfileidValue() {
		return profileidValue;
	}

	public void setProfileidValue(String profileidValue) {
		this.profileidValue = profileidValue;
	}

	public String getProfileidDescription() {
		return profileidDescription;
	}

	public String getNumUnit() {
		return numUnit;
	}

	public float getNumMin() {
		return numMin;
	}

	public float getNumMax() {
		return numMax;
	}

	public String[] getChoiceItem() {
		return choiceItem;
	}

	public String[] getChoiceItemDescription() {
		return choiceItemDescription;
	}

	/**
	 * 读取result.root[]，每项{showtype, title, key, value, description, unit, min, max, items:[{value, description}]}。
	 */
	public static List<QAHealth> createQAHealthList(NetworkClientResult result) {
		List<QAHealth> list = new ArrayList<QAHealth>();
		JSONArray root = result == null || result.getResponseResult() == null ? null : result.getResponseResult().optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			QAHealth qa = new QAHealth();
			qa.showType = jo.optInt("showtype");
			// Title and value are null when missing or JSON null, while description and unit fall
			// back to "".
			qa.title = jo.isNull("title") ? null : jo.optString("title");
			qa.profileidKey = jo.optString("key");
			qa.profileidValue = jo.isNull("value") ? null : jo.optString("value");
			qa.profileidDescription = jo.optString("description");
			qa.numUnit = jo.optString("unit");
			// A missing min or max gives 0, so a question without a range reports 0 for both.
			qa.numMin = (float) jo.optDouble("min", 0);
			qa.numMax = (float) jo.optDouble("max", 0);
			JSONArray items = jo.optJSONArray("items");
			int n = items == null ? 0 : items.length();
			// Both arrays have the same length n, and index j in each describes the same option.
			qa.choiceItem = new String[n];
			qa.choiceItemDescription = new String[n];
			for (int j = 0; j < n; j++) {
				// A missing value or description inside an option gives "".
				qa.choiceItem[j] = items.optJSONObject(j).optString("value");
				qa.choiceItemDescription[j] = items.optJSONObject(j).optString("description");
			}
			list.add(qa);
		}
		return list;
	}
}
