/*
 * Maps one blood-oxygen reading, saturation and pulse rate, onto table columns value1 and value2,
 * and builds a list of such records from a server JSON array. Each entry first gets the shared
 * fields through parseCommon and then its own two values.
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
 * 血氧：血氧饱和度value1（%），脉率value2。
 */
@DatabaseTable(tableName = "BloodOxygen")
public class BloodOxygen extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "value1")
	private Integer oxygen;
	@DatabaseField(columnName = "value2")
	private Integer rate;

	@Override
	protected int normalState() {
		return 1;
	}

	public Integer getOxygen() {
		return oxygen;
	}

	public void setOxygen(Integer oxygen) {
		this.oxygen = oxygen;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	/**
	 * 解析服务器下发的血氧记录：value1为血氧饱和度，value2为脉率。
	 */
	public static List<BloodOxygen> createBloodOxygenList(JSONArray array, Account account) {
		List<BloodOxygen> list = new ArrayList<BloodOxygen>();
		// A null array gives an empty list rather than an exception, and each element becomes one
		// record in array order.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			BloodOxygen bo = new BloodOxygen();
			bo.parseCommon(jo, account);
			bo.oxygen = optInt(jo, "value1");
			bo.rate = optInt(jo, "value2");
			list.add(bo);
		}
		return list;
	}
}
