/*
 * Builds drug search results from the root array of a server JSON object, one item per entry.
 * There are no setters, so every field is filled only by convertSearchResJSONObject.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 药品库搜索结果中的一种药品。
 */
public class SearchMedicineItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String unit;
	private String specification;
	private String factory;
	private int drugid;
	private String url;

	public String getName() {
		return name;
	}

	public String getUnit() {
		return unit;
	}

	public String getSpecification() {
		return specification;
	}

	public String getFactory() {
		return factory;
	}

	public int getDrugid() {
		return drugid;
	}

	public String getUrl() {
		return url;
	}

	/** 读取result.root[]，每项{drugid, name, unit, specification, factory, url} */
	public static List<SearchMedicineItem> convertSearchResJSONObject(JSONObject result) {
		List<SearchMedicineItem> list = new ArrayList<SearchMedicineItem>();
		// A null result or a missing root array gives an empty list.
		JSONArray root = result == null ? null : result.optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			SearchMedicineItem item = new SearchMedicineItem();
			// A missing drugid gives 0, and missing text fields give "".
			item.drugid = jo.optInt("drugid");
			item.name = jo.optString("name");
			item.unit = jo.optString("unit");
			item.specification = jo.optString("specification");
			item.factory = jo.optString("factory");
			// Unlike the other text fields, url is null when it is missing or JSON null, rather
			// than "".
			item.url = jo.isNull("url") ? null : jo.optString("url");
			list.add(item);
		}
		return list;
	}
}
