/*
 * An ORMLite row pairing a label type with its text. create() builds the rows from a server
 * result's root array. The type is stored but only the text can be read back.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseContent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量备注的标签：类型label_type（如"bp"、"ua"）与文字。
 */
@DatabaseTable(tableName = "Labeling")
public class Labeling extends BaseIdDatabaseContent<Object> {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "label_type")
	private String type;
	@DatabaseField(columnName = "text")
	private String text;

	public String getText() {
		return text;
	}

	/** 读取result.root[]，每项{type, text} */
	public static List<Labeling> create(JSONObject result) {
		List<Labeling> list = new ArrayList<Labeling>();
		// A null result or missing root yields an empty list.
		JSONArray root = result == null ? null : result.optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			Labeling labeling = new Labeling();
			// The JSON key is "type" while the column is label_type; missing keys become empty
			// strings through optString.
			labeling.type = jo.optString("type");
			labeling.text = jo.optString("text");
			list.add(labeling);
		}
		return list;
	}
}
