/*
 * Holds a long-run oximetry recording: saturation and pulse samples, one unsigned byte each, taken
 * every period seconds, plus stored averages. toList decodes the arrays into Integer lists, and
 * every statistic (time or share in a range, lowest point, extremes) works on those lists, so the
 * arrays must keep one byte per sample in time order. periodMillis supplies the sample interval
 * for the time results, and the static parser fills records from server JSON by Base64-decoding
 * both arrays.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.os.Parcelable;
import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 长期血氧：每period秒一个采样，血氧value1与脉率value2各以一字节一个采样存放；平均值value1_avg、value2_avg。
 */
@DatabaseTable(tableName = "BloodOxygenLong")
public class BloodOxygenLong extends BaseMeasureData implements Parcelable {

	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<BloodOxygenLong> CREATOR = new SerialCreator<BloodOxygenLong>(BloodOxygenLong.class);

	@DatabaseField(columnName = "value1", dataType = DataType.BYTE_ARRAY)
	private byte[] oxygenLong;
	@DatabaseField(columnName = "value2", dataType = DataType.BYTE_ARRAY)
	private byte[] rateLong;
	@DatabaseField(columnName = "value1_avg")
	private Integer oxygenAverage;
	@DatabaseField(columnName = "value2_avg")
	private Integer rateAverage;
	@DatabaseField(columnName = "period")
	private Integer period;

	public byte[] getOxygenLong() {
		return oxygenLong;
	}

	public void setOxygenLong(byte[] oxygenLong) {
		this.oxygenLong = oxygenLong;
	}

	public byte[] getRateLong() {
		return rateLong;
	}

	public void setRateLong(byte[] rateLong) {
		this.rateLong = rateLong;
	}

	public List<Integer> getOxygenLongList() {
		return toList(oxygenLong);
	}

	public List<Integer> getRateLongList() {
		return toList(rateLong);
	}

	private static List<Integer> toList(byte[] bytes) {
		List<Integer> list = new ArrayList<Integer>();
		// Masking with 0xFF reads bytes as 0 to 255, so a stored byte of -1 gives 255; a null
		// array gives an empty list.
		for (int i = 0; bytes != null && i < bytes.length; i++) {
			list.add(bytes[i] & 0xFF);
		}
		return list;
	}

	public Integer getOxygenAverage() {
		return oxygenAverage;
	}

	public void setOxygenAverage(Integer oxygenAverage) {
		this.oxygenAverage = oxygenAverage;
	}

	public Integer getRateAverage() {
		return rateAverage;
	}

	public void setRateAverage(Integer rateAverage) {
		this.rateAverage = rateAverage;
	}

	public Integer getPeriod() {
		return period;
	}

	/** 采样间隔（秒） */
	public void setPeriod(Integer period) {
		this.period = period;
	}

	private long periodMillis() {
		// A null or non-positive period falls back to one second: period 5 gives 5000, period 0
		// gives 1000.
		return (period == null || period <= 0 ? 1 : period) * 1000L;
	}

	private static boolean inScope(int value, double from, double to) {
		// Half-open range [from, to), except that 100 also counts when to is 100 or more; from 90
		// to 100 accepts 90 and 100 but not 89.
		return value >= from && (value < to || to >= 100 && value == 100);
	}

	/**
	 * 血氧在[from, to)内的总时长（毫秒）；to为100时包括100。
	 */
	public long getDuration(double from, double to) {
		long count = 0;
		for (int oxygen : getOxygenLongList()) {
			if (inScope(oxygen, from, to)) {
				count++;
			}
		}
		// Matching samples times the period: samples 95, 100, 85 with period 2 and range 90 to 100
		// give 2 × 2000 = 4000 ms.
		return count * periodMillis();
	}

	/**
	 * 血氧在[from, to)内的采样占比。scale为null时返回比例（0-1），否则返回保留scale位小数的百分数。
	 */
	public float getScopeRate(int from, int to, Integer scale) {
		List<Integer> list = getOxygenLongList();
		if (list.isEmpty()) {
			return 0F;
		}
		// The period cancels, so this is the matching share of samples: 4000 / (3 × 2000) ≈ 0.667
		// in the example above; the early return keeps the divisor from being zero.
		float rate = getDuration(from, to) / (float) (list.size() * periodMillis());
		if (scale == null) {
			return rate;
		}
		double factor = Math.pow(10, scale);
		// Scale 1 turns 0.6667 into round(666.67) / 10 = 66.7, a percentage with one decimal.
		return (float) (Math.round(rate * 100 * factor) / factor);
	}

	/**
	 * 血氧最低的有效采样（0为无读数）：time（毫秒）、oxygen、rate；没有时为null。
	 */
	public HashMap<String, Object> getMinimumInfo() {
		List<Integer> oxygens = getOxygenLongList();
		List<Integer> rates = getRateLongList();
		int index = -1;
		for (int i = 0; i < oxygens.size(); i++) {
			// Zero samples are skipped as no reading, and the strict comparison keeps the earliest
			// index when the lowest value repeats.
			if (oxygens.get(i) > 0 && (index < 0 || oxygens.get(i) < oxygens.get(index))) {
				index = i;
			}
		}
		if (index < 0) {
			return null;
		}
		HashMap<String, Object> info = new HashMap<String, Object>();
		// Measure time times 1000 plus the sample offset: measure time 100, index 3, period 4 give
		// 100000 + 12000 = 112000.
		info.put("time", (getMeasureTime() == null ? 0 : getMeasureTime() * 1000L) + index * periodMillis());
		info.put("oxygen", oxygens.get(index));
		// Pulse falls back to 0 when the rate array is shorter than the oxygen array.
		info.put("rate", index < rates.size() ? rates.get(index) : 0);
		return info;
	}

	public Integer getOxygenMax() {
		return extreme(getOxygenLongList(), true);
	}

	public Integer getOxygenMin() {
		return extreme(getOxygenLongList(), false);
	}

	public Integer getRateMax() {
		return extreme(getRateLongList(), true);
	}

	public Integer getRateMin() {
		return extreme(getRateLongList(), false);
	}

	/** 忽略无读数的0采样 */
	private static Integer extreme(List<Integer> list, boolean max) {
		Integer result = null;
		for (Integer v : list) {
			// Only positive values count, so a list of zeros or an empty list returns null.
			if (v > 0 && (result == null || (max ? v > result : v < result))) {
				result = v;
			}
		}
		return result;
	}

	/**
	 * 解析服务器下发的长期血氧记录：value1、value2为血氧与脉率采样（每个采样一字节，Base64），value1_avg、value2_avg为平均值，
	 * period为采样间隔（秒）。
	 */
	public static List<BloodOxygenLong> createBloodOxygenLongList(JSONArray array, Account account) {
		List<BloodOxygenLong> list = new ArrayList<BloodOxygenLong>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			BloodOxygenLong bol = new BloodOxygenLong();
			bol.parseCommon(jo, account);
			// A missing or JSON-null key leaves the array null, which toList reads as no samples.
			bol.oxygenLong = jo.isNull("value1") ? null : Base64.decode(jo.optString("value1"), Base64.DEFAULT);
			bol.rateLong = jo.isNull("value2") ? null : Base64.decode(jo.optString("value2"), Base64.DEFAULT);
			bol.oxygenAverage = optInt(jo, "value1_avg");
			bol.rateAverage = optInt(jo, "value2_avg");
			bol.period = optInt(jo, "period");
			list.add(bol);
		}
		return list;
	}
}
