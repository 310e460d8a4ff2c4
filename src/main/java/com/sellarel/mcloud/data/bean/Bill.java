/*
 * Reads a list of account bills from a server result, turning each price into text with two
 * decimals.
 */
package com.sellarel.mcloud.data.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 心云帐户的一条账单。
 */
public class Bill {

	private String type;
	private String priceDesc;
	private String description;
	private String date;

	public String getType() {
		return type;
	}

	public String getPriceDesc() {
		return priceDesc;
	}

	public String getDescription() {
		return description;
	}

	public String getDate() {
		return date;
	}

	/**
	 * 读取账单列表：result.root[]，每项{type, price, description, date}。
	 */
	public static List<Bill> createBill(JSONObject result) {
		List<Bill> bills = new ArrayList<Bill>();
		// A null result or a missing root gives an empty list.
		JSONArray root = result == null ? null : result.optJSONArray("root");
		for (int i = 0; root != null && i < root.length(); i++) {
			JSONObject jo = root.optJSONObject(i);
			Bill bill = new Bill();
			bill.type = jo.optString("type");
			// A missing price gives "0.00" and 3.456 gives "3.46"; Locale.CHINA keeps the point as
			// the decimal mark.
			bill.priceDesc = String.format(Locale.CHINA, "%.2f", jo.optDouble("price", 0));
			bill.description = jo.optString("description");
			bill.date = jo.optString("date");
			bills.add(bill);
		}
		return bills;
	}
}
