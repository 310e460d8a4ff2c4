/*
 * Stores one urine-volume record in the value1 column and builds records from server JSON, on top
 * of the common fields the base class parses.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 尿量：value1（ml）。
 */
@DatabaseTable(tableName = "UrinaryProduction")
public class UrinaryProduction extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "value1")
	private Integer urinaryProduction;

	public Integer getUrinaryProduction() {
		return urinaryProduction;
	}

	public void setUrinaryProduction(Integer urinaryProduction) {
		this.urinaryProduction = urinaryProduction;
	}

	/**
	 * 解析服务器下发的尿量记录：value1为尿量。
	 */
	public static List<UrinaryProduction> createUrinaryProductionList(JSONArray array, Account account) {
		List<UrinaryProduction> list = new ArrayList<UrinaryProduction>();
		// A null array gives an empty list. Each element first gets the common fields, then the
		// volume read from value1 through the base optInt helper.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			UrinaryProduction up = new UrinaryProduction();
			up.parseCommon(jo, account);
			up.urinaryProduction = optInt(jo, "value1");
			list.add(up);
		}
		return list;
	}
}
