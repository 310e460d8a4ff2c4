/*
 * Maps an ear-temperature reading onto a table and builds lists of readings from server JSON. For
 * each item, the base class's parseCommon fills the shared fields, then value1 is read as the
 * temperature.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 耳温：温度value1（℃）。
 */
@DatabaseTable(tableName = "EarTemperature")
public class EarTemperature extends BaseMeasureData {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "value1")
	private Float temperature;

	@Override
	protected int normalState() {
		return 2;
	}

	public Float getTemperature() {
		return temperature;
	}

	public void setTemperature(Float temperature) {
		this.temperature = temperature;
	}

	/** 保留一位小数，如"36.5" */
	public String getTemperatureDisplay() {
		// A null reading shows as "--". The fixed locale keeps the decimal separator a dot, so
		// 36.54 prints as "36.5".
		return temperature == null ? "--" : String.format(Locale.CHINA, "%.1f", temperature);
	}

	public static List<EarTemperature> createEarTemperatureList(JSONArray array, Account account) {
		List<EarTemperature> list = new ArrayList<EarTemperature>();
		// A null array yields an empty list instead of failing.
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			EarTemperature et = new EarTemperature();
			et.parseCommon(jo, account);
			// The field is a boxed Float, so a reading can stay null and reach the "--" display
			// path.
			et.temperature = optFloat(jo, "value1");
			list.add(et);
		}
		return list;
	}
}
