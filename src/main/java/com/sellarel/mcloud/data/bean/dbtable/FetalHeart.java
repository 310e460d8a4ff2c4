/*
 * Stores fetal heart rates and their times as a JSON byte column, decoding them lazily into cached
 * lists. Getters call parse(), which fills the caches from data the first time or after
 * setForceParse(true). convertByte() serializes the caches back into data and derives the duration
 * from the record times. createFetalHeartList splits the server's packed ints into the two lists
 * before calling convertByte. Only that conversion updates the data column; setting a list does
 * not.
 */
package com.sellarel.mcloud.data.bean.dbtable;

import android.content.Context;
import android.util.Base64;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.IUpoadAttachment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 胎心：心率hrArray与其时间hrTimeArray（距开始的秒数）经convertByte()以JSON存入列data；平均心率avgFetal，时长measure_duration（秒）。
 */
@DatabaseTable(tableName = "fetalheart")
public class FetalHeart extends BaseMeasureData implements IUpoadAttachment {

	private static final long serialVersionUID = 1L;

	@DatabaseField(columnName = "data", dataType = DataType.BYTE_ARRAY)
	private byte[] bytes;
	@DatabaseField(columnName = "avgFetal")
	private Integer avgFetal;
	@DatabaseField(columnName = "measure_duration")
	private Integer measureDuration;
	@DatabaseField(columnName = "wavAddress")
	private String wavAddress;
	@DatabaseField(columnName = "recordBeginTime")
	private long recordBeginTime;
	@DatabaseField(columnName = "recordEndTime")
	private long recordEndTime;

	/**
	 * Caches of the data column: filled lazily by parse() and written back only by convertByte().
	 */
	private List<Integer> hrArray;
	private List<Integer> hrTimeArray;
	/**
	 * Forces the next getter to reparse data even when the caches are filled.
	 */
	private boolean forceParse;

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/** 下一次读取心率时从data重新解析 */
	public void setForceParse(boolean forceParse) {
		this.forceParse = forceParse;
	}

	private void parse() {
		// Parses only when data exists and either a reparse was requested or both caches are null.
		// Setting just one list therefore stops the other from being parsed.
		if (bytes != null && (forceParse || hrArray == null && hrTimeArray == null)) {
			// Cleared before parsing, so one request causes at most one reparse.
			forceParse = false;
			try {
				JSONObject jo = new JSONObject(new String(bytes, "UTF-8"));
				// A missing "hr" or "time" key gives an empty list. If "time" holds a non-integer,
				// toList throws after hrArray was replaced, so hrTimeArray keeps its old value.
				hrArray = toList(jo.optJSONArray("hr"));
				hrTimeArray = toList(jo.optJSONArray("time"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** 把心率与时间写入data，并按开始、结束时间算出时长 */
	public void convertByte() {
		JSONObject jo = new JSONObject();
		try {
			// getHrArray() runs first to trigger the lazy parse, so values held only in data
			// survive the rewrite. A null list is written as [].
			jo.put("hr", new JSONArray(getHrArray() == null ? new ArrayList<Integer>() : hrArray));
			jo.put("time", new JSONArray(getHrTimeArray() == null ? new ArrayList<Integer>() : hrTimeArray));
			// The column holds UTF-8 JSON text with the keys "hr" and "time".
			bytes = jo.toString().getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recomputed only when begin is set and end is later; otherwise the previous duration
		// stays. Milliseconds become seconds: begin 1000 and end 61000 give 60.
		if (recordEndTime > recordBeginTime && recordBeginTime > 0) {
			measureDuration = (int) ((recordEndTime - recordBeginTime) / 1000);
		}
	}

	public List<Integer> getHrArray() {
		parse();
		return hrArray;
	}

	public void setHrArray(List<Integer> hrArray) {
		this.hrArray = hrArray;
		// A list set here counts as current, so a pending reparse is dropped; setHrTimeArray does
		// not do this.
		this.forceParse = false;
	}

	public List<Integer> getHrTimeArray() {
		parse();
		return hrTimeArray;
	}

	public void setHrTimeArray(List<Integer> hrTimeArray) {
		this.hrTimeArray = hrTimeArray;
	}

	/** 每个心率打包为(秒 << 16) | 心率 */
	public List<Integer> getPackFetalHeartRate() {
		return packFetalList(getHrTimeArray(), getHrArray());
	}

	public static List<Integer> packFetalList(List<Integer> times, List<Integer> rates) {
		List<Integer> packed = new ArrayList<Integer>();
		// Pairs entries up to the shorter list; a null list gives an empty result.
		for (int i = 0; times != null && rates != null && i < Math.min(times.size(), rates.size()); i++) {
			// Time goes in the high 16 bits and rate in the low 16. Time 5 with rate 140 gives
			// 5×65536+140 = 327820. Times of 65536 or more lose their high bits.
			packed.add((times.get(i) << 16) | (rates.get(i) & 0xFFFF));
		}
		return packed;
	}

	public Integer getAvgFetal() {
		return avgFetal;
	}

	public void setAvgFetal(Integer avgFetal) {
		this.avgFetal = avgFetal;
	}

	public String getAvgFetalDisplay(Context context) {
		return getValueDislay(context, avgFetal);
	}

	public String getValueDislay(Context context, Integer value) {
		// Zero and negative values show as "--", just like null.
		return value == null || value <= 0 ? "--" : String.valueOf(value);
	}

	/** 有效（非0）心率的最大值 */
	public Integer getRateMax() {
		return extreme(getHrArray(), true);
	}

	public Integer getRateMin() {
		return extreme(getHrArray(), false);
	}

	/**
	 * Skips non-positive entries, so a null, empty or all-zero list returns null. [0, 130, 145, 0]
	 * gives 145 as max and 130 as min.
	 */
	static Integer extreme(List<Integer> list, boolean max) {
		Integer result = null;
		for (int i = 0; list != null && i < list.size(); i++) {
			int v = list.get(i);
			if (v > 0 && (result == null || (max ? v > result : v < result))) {
				result = v;
			}
		}
		return result;
	}

	public Integer getMeasureDuration() {
		return measureDuration;
	}

	public void setMeasureDuration(Integer measureDuration) {
		this.measureDuration = measureDuration;
	}

	public String getWavAddress() {
		return wavAddress;
	}

	public void setWavAddress(String wavAddress) {
		this.wavAddress = wavAddress;
	}

	public long getRecordBeginTime() {
		return recordBeginTime;
	}

	public void setRecordBeginTime(long recordBeginTime) {
		this.recordBeginTime = recordBeginTime;
	}

	public long getRecordEndTime() {
		return recordEndTime;
	}

	public void setRecordEndTime(long recordEndTime) {
		this.recordEndTime = recordEndTime;
	}

	/** 录音按记录ID上传，服务器在/x/fh/记录ID.mp3提供下载 */
	@Override
	public String getUploadName() {
		// Null while the record has no ID; otherwise the ID followed by ".mp3".
		return getRecordID() == null ? null : getRecordID() + ".mp3";
	}

	/**
	 * Package-private so FetalMovement can reuse it. A null array gives an empty list, and a
	 * non-numeric element throws JSONException.
	 */
	static List<Integer> toList(JSONArray array) throws JSONException {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.getInt(i));
		}
		return list;
	}

	/**
	 * 解析服务器下发的胎心记录：value1为打包心率（见{@link #packFetalList}）按每个4字节大端整数、Base64编码，
	 * value1_avg为平均心率，value_duration为时长。
	 */
	public static List<FetalHeart> createFetalHeartList(JSONArray array, Account account) {
		List<FetalHeart> list = new ArrayList<FetalHeart>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			FetalHeart fh = new FetalHeart();
			fh.parseCommon(jo, account);
			fh.avgFetal = optInt(jo, "value1_avg");
			fh.measureDuration = optInt(jo, "value_duration");
			// Both lists are created before convertByte while data is still null, so its getter
			// calls do not parse and these lists are written as they are.
			fh.hrArray = new ArrayList<Integer>();
			fh.hrTimeArray = new ArrayList<Integer>();
			if (!jo.isNull("value1")) {
				for (int packed : FetalMovement.convertByteArray2IntegerList(Base64.decode(jo.optString("value1"), Base64.DEFAULT))) {
					// The unsigned shift recovers the time without sign extension: 327820 splits
					// into time 5 and rate 140.
					fh.hrTimeArray.add(packed >>> 16);
					fh.hrArray.add(packed & 0xFFFF);
				}
			}
			// Only data is filled from the lists. measureDuration keeps the server value because
			// this loop sets no record times.
			fh.convertByte();
			list.add(fh);
		}
		return list;
	}
}
