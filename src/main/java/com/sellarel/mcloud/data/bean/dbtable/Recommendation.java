/*
 * Holds one column of the daily recommendations read from server JSON. The column's articles are
 * kept as JSON array text in the more column and decoded on demand by parseMore with the same
 * parse routine, so articles are Recommendations too. Each parseMore call decodes one level, and
 * nested items keep their own more text for further levels.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.BaseIdDatabaseContent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 每日推荐的一个栏目：栏目名、标题、图片、摘要、地址、"更多"的地址，以及栏目下的文章more（JSON文本）。
 */
@DatabaseTable(tableName = "Recommendation")
public class Recommendation extends BaseIdDatabaseContent<Object> {

	private static final long serialVersionUID = 1L;

	@DatabaseField
	private String typename;
	@DatabaseField
	private String title;
	@DatabaseField
	private String image;
	@DatabaseField
	private String note;
	@DatabaseField
	private String url;
	@DatabaseField
	private String more_url;
	@DatabaseField
	private String more;

	public String getTypename() {
		return typename;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getNote() {
		return note;
	}

	public String getUrl() {
		return url;
	}

	public String getMore_url() {
		return more_url;
	}

	/** 栏目下的文章 */
	public List<Recommendation> parseMore() {
		try {
			// Any exception while parsing more gives an empty list.
			return parse(new JSONArray(more));
		} catch (Exception e) {
			return new ArrayList<Recommendation>();
		}
	}

	/** 读取result.root[]，每项{typename, title, image, note, url, more_url, more:[同样的项]} */
	public static List<Recommendation> createRecommendation(JSONObject result) {
		// A null result or a missing root array gives an empty list.
		return parse(result == null ? null : result.optJSONArray("root"));
	}

	private static List<Recommendation> parse(JSONArray array) {
		List<Recommendation> list = new ArrayList<Recommendation>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			Recommendation recommendation = new Recommendation();
			recommendation.typename = jo.optString("typename");
			recommendation.title = jo.optString("title");
			recommendation.image = jo.optString("image");
			recommendation.note = jo.optString("note");
			recommendation.url = jo.optString("url");
			recommendation.more_url = jo.optString("more_url");
			// optJSONArray returns null when more is missing or not an array, which leaves the
			// more field null.
			JSONArray more = jo.optJSONArray("more");
			recommendation.more = more == null ? null : more.toString();
			list.add(recommendation);
		}
		return list;
	}
}
