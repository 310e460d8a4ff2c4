/*
 * Holds a banner's image, open type and URL, which can only be read back. convertFromJSONObject
 * creates one banner per item of result.root and copies each item's three strings.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页横幅：图片、打开方式（"webview"或"open"）与地址。
 */
public class HomeBanner implements Serializable {

	private static final long serialVersionUID = 1L;

	private String imgUrl;
	private String openType;
	private String url;

	public String getImgUrl() {
		return imgUrl;
	}

	public String getOpenType() {
		return openType;
	}

	public String getUrl() {
		return url;
	}

	/** 读取result.root[]，每项{image, opentype, url} */
	public static List<HomeBanner> convertFromJSONObject(JSONObject result) {
		List<HomeBanner> list = new ArrayList<HomeBanner>();
		// A null result or a missing root gives an empty list.
		JSONArray root = result == null ? null : result.optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			HomeBanner banner = new HomeBanner();
			// optString turns a missing key into an empty string, so the fields are not null for
			// items that exist.
			banner.imgUrl = jo.optString("image");
			banner.openType = jo.optString("opentype");
			banner.url = jo.optString("url");
			list.add(banner);
		}
		return list;
	}
}
