/*
 * Choice question whose options are kept in two parallel arrays, values and display texts, that
 * parse fills; both start empty, so the getters never return null.
 */
package com.sellarel.profile.base;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择题：items的value为选项值，description为显示文字；4101单选，4103多选（答案为以","连接的选项值）。
 */
public class CheckBoxProfile extends Profile {

	private static final long serialVersionUID = 1L;

	private String[] choiceItem = new String[0];
	private String[] choiceItemDescription = new String[0];

	public CheckBoxProfile() {
		showType = 4101;
	}

	public String[] getChoiceItem() {
		return choiceItem;
	}

	public String[] getChoiceItemDescription() {
		return choiceItemDescription;
	}

	@Override
	public void parse(JSONObject jo) {
		super.parse(jo);
		JSONArray items = jo.optJSONArray("items");
		// A missing items array gives zero options, and index i in both arrays always describes
		// the same option.
		int n = items == null ? 0 : items.length();
		choiceItem = new String[n];
		choiceItemDescription = new String[n];
		for (int i = 0; i < n; i++) {
			choiceItem[i] = items.optJSONObject(i).optString("value");
			choiceItemDescription[i] = items.optJSONObject(i).optString("description");
		}
	}
}
