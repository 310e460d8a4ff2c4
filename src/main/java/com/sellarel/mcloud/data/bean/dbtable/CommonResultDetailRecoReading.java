/*
 * Holds the recommended-reading block of a result page and fills it from JSON through parse, which
 * writes into an object the caller supplies and builds one item per article entry.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 测量结果页的推荐阅读：标题、文章与"更多"的地址。
 */
public class CommonResultDetailRecoReading {

	private String title;
	private String moreUrl;
	private List<CommonResultDetailRecoReadingItem> articles;

	public String getTitle() {
		return title;
	}

	public String getMoreUrl() {
		return moreUrl;
	}

	public List<CommonResultDetailRecoReadingItem> getArticles() {
		return articles;
	}

	/**
	 * 读取{title, more_url, articles:[{img_url, title, note, url}]}，没有articles时文章为null。
	 */
	public static CommonResultDetailRecoReading parse(JSONObject json, CommonResultDetailRecoReading reading) {
		if (json == null) {
			// A null json leaves the given object unchanged; otherwise reading must not be null.
			return reading;
		}
		reading.title = json.optString("title");
		reading.moreUrl = json.optString("more_url");
		JSONArray array = json.optJSONArray("articles");
		// Without an articles array the list stays as it was, null on a new object, while an empty
		// array gives an empty list.
		if (array != null) {
			reading.articles = new ArrayList<CommonResultDetailRecoReadingItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jo = array.optJSONObject(i);
				CommonResultDetailRecoReadingItem item = new CommonResultDetailRecoReadingItem();
				item.imgUrl = jo.optString("img_url");
				item.title = jo.optString("title");
				item.note = jo.optString("note");
				item.url = jo.optString("url");
				reading.articles.add(item);
			}
		}
		return reading;
	}
}
