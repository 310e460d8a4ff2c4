/*
 * Stores a blood-pressure reading, systolic and diastolic in mmHg plus heart rate, converts the
 * pressures to kPa for display, and parses server JSON arrays into records. Each record takes the
 * shared fields from parseCommon before its three own values.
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
 * 血压：高压value1、低压value2（mmHg），心率value3。
 */
@DatabaseTable(tableName = "BloodPressure")
public class BloodPressure extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	/** 1kPa = 7.5mmHg */
	private static final float MMHG_PER_KPA = 7.5F;

	@DatabaseField(columnName = "value1")
	private Float high;
	@DatabaseField(columnName = "value2")
	private Float low;
	@DatabaseField(columnName = "value3")
	private Integer rate;

	@Override
	protected int normalState() {
		return 2;
	}

	public Float getHigh() {
		return high;
	}

	public void setHigh(Float high) {
		this.high = high;
	}

	public Float getLow() {
		return low;
	}

	public void setLow(Float low) {
		this.low = low;
	}

	public Integer getRate() {
		return rate;
	}

	public void setRate(Integer rate) {
		this.rate = rate;
	}

	public float getHighKPA() {
		return toKpa(high);
	}

	public float getLowKPA() {
		return toKpa(low);
	}

	private static float toKpa(Float mmHg) {
		// Divides by 7.5 and rounds to one decimal, with null read as 0: 125 mmHg gives
		// round(166.67) / 10 = 16.7 kPa.
		return mmHg == null ? 0F : Math.round(mmHg / MMHG_PER_KPA * 10) / 10F;
	}

	public String getPressureUnit(boolean isKpa) {
		// Only picks the unit label; the values themselves are not converted here.
		return isKpa ? "kPa" : "mmHg";
	}

	/**
	 * 解析服务器下发的血压记录（键见{@link BaseMeasureData#parseCommon}，另有value1、value2、value3）。
	 */
	public static List<BloodPressure> createBloodPressureList(JSONArray array, Account account) {
		List<BloodPressure> list = new ArrayList<BloodPressure>();
		// A null array gives an empty list; value1 and value2 are read as floats and value3 as an
		// integer.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			BloodPressure bp = new BloodPressure();
			bp.parseCommon(jo, account);
			bp.high = optFloat(jo, "value1");
			bp.low = optFloat(jo, "value2");
			bp.rate = optInt(jo, "value3");
			list.add(bp);
		}
		return list;
	}
}
