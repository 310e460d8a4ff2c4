/*
 * Holds one consultation price entry and builds lists of them from a server JSON response. create
 * walks the array under "root" and hands each element to parse, which fills a fresh bean from the
 * top-level price fields, the nested "data" object's title and url, and the id and dialog-time
 * strings. Absent or null keys leave a field at its default, 0.0 or null. Any exception stops
 * parsing, but the partly filled bean is still returned.
 */
package com.sellarel.subscribe.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会诊价格列表
 * 
 */

public class ConsultPrice  implements Serializable {
	private double basic;
	
	private double discount;
	
	private double balance;
	
	private String title;
	
	private String url;
	
	private String dataId;
	/**
	 * 问诊持续时间
	 */
	private String dialogTime;

	public double getBasic() {
		return basic;
	}

	public void setBasic(double basic) {
		this.basic = basic;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	/**
	 * Fills the given bean, or a new one when bean is null, so a caller can refresh an existing
	 * instance. Keys are read in a fixed order. If, say, "discount" is not a number, basic stays
	 * set and every later field is left untouched. A null jo throws inside the try and returns the
	 * bean unchanged.
	 */
	public static ConsultPrice parse(JSONObject jo, ConsultPrice bean) {
		if (bean == null) {
			bean = new ConsultPrice();
		}
		try {
			if (jo.has("basic") && !jo.isNull("basic")) {
				bean.setBasic(jo.getDouble("basic"));
			}
			if (jo.has("discount") && !jo.isNull("discount")) {
				bean.setDiscount(jo.getDouble("discount"));
			}
			if (jo.has("balance") && !jo.isNull("balance")) {
				bean.setBalance(jo.getDouble("balance"));
			}
			// Title and url come from the nested "data" object, which is looked up again for each
			// check. A "data" value that is not an object throws here, so dataid and dialogtime
			// stay unset.
			if (jo.has("data") && !jo.isNull("data")) {
				if (jo.getJSONObject("data").has("title") && !jo.getJSONObject("data").isNull("title")) {
					bean.setTitle(jo.getJSONObject("data").getString("title"));
				}
				if (jo.getJSONObject("data").has("url") && !jo.getJSONObject("data").isNull("url")) {
					bean.setUrl(jo.getJSONObject("data").getString("url"));
				}
			}
			if (jo.has("dataid") && !jo.isNull("dataid")) {
				bean.setDataId(jo.getString("dataid"));
			}
			if (jo.has("dialogtime") && !jo.isNull("dialogtime")) {
				bean.setDialogTime(jo.getString("dialogtime"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}


	/**
	 * Used by create so that each list element gets its own new bean.
	 */
	private static ConsultPrice parse(JSONObject jo) {
		return parse(jo, null);
	}

	/**
	 * Returns an empty list when "root" is missing or null. If an element is not an object, the
	 * entries before it are kept and the rest are dropped.
	 */
	public static List<ConsultPrice> create(@NonNull JSONObject jo) {
		List<ConsultPrice> consultPriceList = new ArrayList<>();
		try {
			if (jo.has("root") && !jo.isNull("root")) {
				JSONArray ja = jo.getJSONArray("root");
				for (int i = 0; i < ja.length(); i++) {
					consultPriceList.add(parse(ja.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return consultPriceList;
	}

	public String getDialogTime() {
		return dialogTime;
	}

	public ConsultPrice setDialogTime(String dialogTime) {
		this.dialogTime = dialogTime;
		return this;
	}
}
