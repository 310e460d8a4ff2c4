/*
 * Stores a blood-glucose reading in mmol/L with its measuring period and converts to and from
 * mg/dL at 18 mg/dL per mmol/L. Display helpers show "--" when the value is null, and the parser
 * fills records from server JSON, taking the period from key value_period.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.cloud.base.util.BloodSugarUtil;
import com.sellarel.framework.data.bean.Account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 血糖：value1（mmol/L），measureState为测量时段0-7（凌晨、早餐前……睡前）。
 */
@DatabaseTable(tableName = "BloodSugar")
public class BloodSugar extends BaseMeasureData implements Parcelable {

	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<BloodSugar> CREATOR = new SerialCreator<BloodSugar>(BloodSugar.class);

	/** 1mmol/L = 18mg/dL */
	private static final float MG_PER_MMOL = 18F;

	@DatabaseField(columnName = "value1")
	private Float sugar;
	@DatabaseField(columnName = "measureState")
	private Integer measureState;

	@Override
	protected int normalState() {
		return 4;
	}

	public Float getSugar() {
		return sugar;
	}

	public void setSugar(Float sugar) {
		this.sugar = sugar;
	}

	/** 以mg/dL设置血糖值 */
	public void setSugerMg(float sugerMg) {
		// Converts and keeps two decimals: 100 mg/dL gives 100 / 18 = 5.5556, rounded to 5.56.
		this.sugar = Math.round(sugerMg / MG_PER_MMOL * 100) / 100F;
	}

	public String getSugarDisplay() {
		// Locale.CHINA fixes a dot as the decimal separator whatever the device locale.
		return sugar == null ? "--" : String.format(Locale.CHINA, "%.1f", sugar);
	}

	public String getSugerMgDisplay() {
		// Rounds to a whole number: 5.56 × 18 = 100.08 shows as 100.
		return sugar == null ? "--" : String.valueOf(Math.round(sugar * MG_PER_MMOL));
	}

	/** 没有可显示的血糖值 */
	public boolean isExceptionValue() {
		// Zero and negative values count as no value, the same as null.
		return sugar == null || sugar <= 0;
	}

	public Integer getMeasureState() {
		return measureState;
	}

	public void setMeasureState(Integer measureState) {
		this.measureState = measureState;
	}

	public int getMeasureStateDisplay() {
		// The mapping from period code to display value is left to BloodSugarUtil.
		return BloodSugarUtil.getMeasureStateDisplay(measureState);
	}

	/**
	 * 解析服务器下发的血糖记录：value1为血糖值，value_period为测量时段。
	 */
	public static List<BloodSugar> createBloodSugarList(JSONArray array, Account account) {
		List<BloodSugar> list = new ArrayList<BloodSugar>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			BloodSugar bs = new BloodSugar();
			bs.parseCommon(jo, account);
			bs.sugar = optFloat(jo, "value1");
			bs.measureState = optInt(jo, "value_period");
			list.add(bs);
		}
		return list;
	}
}
