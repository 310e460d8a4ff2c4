/*
 * Selectable entry whose public fields are set directly by parse, plus a selected flag that the
 * list UI toggles.
 */
package com.sellarel.profile.base;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 可选的一项（如服务团队）：id、名称、介绍，是否已选。
 */
public class ProfileItem {

	public String id;
	public String name;
	public String description;
	private boolean selected;

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * [{id, name, description, joined "Y"/"N"}]
	 */
	public static List<ProfileItem> parse(JSONArray array) {
		List<ProfileItem> items = new ArrayList<ProfileItem>();
		// A null array gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			ProfileItem item = new ProfileItem();
			item.id = o.optString("id");
			item.name = o.optString("name");
			item.description = o.optString("description");
			// Only the exact string "Y" marks the item as selected; "N", "y" or a missing field
			// all give false.
			item.selected = "Y".equals(o.optString("joined"));
			items.add(item);
		}
		return items;
	}
}
