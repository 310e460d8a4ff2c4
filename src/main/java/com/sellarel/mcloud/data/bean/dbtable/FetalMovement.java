/*
 * Stores fetal movement times as a JSON array in a byte column, with the same lazy-cache pattern
 * used for heart rate but for a single list. getHmArray decodes data when the cache is null or a
 * reparse was requested; convertByte writes the cache back. The two static helpers pack and unpack
 * big-endian int lists; FetalHeart also uses the unpacking helper to decode server data.
 * createFetalMovementList builds objects from server JSON and serializes each through convertByte.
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

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 胎动：有效胎动的时间hmArray（距开始的秒数）经convertByte()以JSON存入列data；点击次数hmClickCount，每小时胎动数avgFetal，时长measure_duration（秒）。
 */
@DatabaseTable(tableName = "FetalMovement")
public class FetalMovement extends BaseMeasureData implements Parcelable {

	private static final long serialVersionUID = 1L;

	public static final Parcelable.Creator<FetalMovement> CREATOR = new SerialCreator<FetalMovement>(FetalMovement.class);

	@DatabaseField(columnName = "data", dataType = DataType.BYTE_ARRAY)
	private byte[] bytes;
	@DatabaseField(columnName = "avgFetal")
	private Integer avgFetal;
	@DatabaseField(columnName = "measure_duration")
	private Integer measureDuration;
	@DatabaseField(columnName = "hmClickCount")
	private int hmClickCount;
	@DatabaseField(columnName = "recordBeginTime")
	private long recordBeginTime;
	@DatabaseField(columnName = "recordEndTime")
	private long recordEndTime;

	private List<Integer> hmArray;
	/**
	 * One-shot flag: the next getHmArray call reparses data even if the cache is filled.
	 */
	private boolean forceParse;

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/** 下一次读取胎动时从data重新解析 */
	public void setForceParse(boolean forceParse) {
		this.forceParse = forceParse;
	}

	public void convertByte() {
		try {
			// Calls getHmArray() first, so times held only in data are parsed before being
			// rewritten. The output is a bare array such as [12,40,95].
			bytes = new JSONArray(getHmArray() == null ? new ArrayList<Integer>() : hmArray).toString().getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<Integer> getHmArray() {
		// Parsing depends on this one list: it happens when data exists and the cache is null or a
		// reparse was requested.
		if (bytes != null && (forceParse || hmArray == null)) {
			forceParse = false;
			try {
				// On bad JSON the cache keeps its previous value; the exception is only printed.
				hmArray = FetalHeart.toList(new JSONArray(new String(bytes, "UTF-8")));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return hmArray;
	}

	/** 设置的胎动即当前数据：之前要求的重新解析不再进行 */
	public void setHmArray(List<Integer> hmArray) {
		this.hmArray = hmArray;
		forceParse = false;
	}

	public int getHmClickCount() {
		return hmClickCount;
	}

	public void setHmClickCount(int hmClickCount) {
		this.hmClickCount = hmClickCount;
	}

	public Integer getAvgFetal() {
		return avgFetal;
	}

	public void setAvgFetal(Integer avgFetal) {
		this.avgFetal = avgFetal;
	}

	public Integer getMeasureDuration() {
		return measureDuration;
	}

	public void setMeasureDuration(Integer measureDuration) {
		this.measureDuration = measureDuration;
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

	/** 每个整数4字节，大端 */
	public static byte[] convertIntegerList2ByteArray(List<Integer> list) {
		// Four bytes per element, so the list must be non-null. [1, 258] gives 00 00 00 01 00 00
		// 01 02.
		ByteBuffer buffer = ByteBuffer.allocate(list.size() * 4);
		for (Integer v : list) {
			buffer.putInt(v);
		}
		return buffer.array();
	}

	/**
	 * Reads big-endian ints and drops any 1 to 3 trailing bytes, so 9 bytes give two values.
	 */
	static List<Integer> convertByteArray2IntegerList(byte[] bytes) {
		List<Integer> list = new ArrayList<Integer>();
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		while (buffer.remaining() >= 4) {
			list.add(buffer.getInt());
		}
		return list;
	}

	/**
	 * 解析服务器下发的胎动记录：value1为胎动时间（见{@link #convertIntegerList2ByteArray}）的Base64，value2为点击次数，
	 * value1_avg为每小时胎动数，value_duration为时长。
	 */
	public static List<FetalMovement> createFetalMovementList(JSONArray array, Account account) {
		List<FetalMovement> list = new ArrayList<FetalMovement>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject jo = array.optJSONObject(i);
			FetalMovement fm = new FetalMovement();
			fm.parseCommon(jo, account);
			fm.avgFetal = optInt(jo, "value1_avg");
			fm.measureDuration = optInt(jo, "value_duration");
			// A missing value2 reads as 0.
			fm.hmClickCount = jo.optInt("value2");
			// A null or missing value1 gives an empty list, never null.
			fm.hmArray = jo.isNull("value1") ? new ArrayList<Integer>()
					: convertByteArray2IntegerList(Base64.decode(jo.optString("value1"), Base64.DEFAULT));
			// data is still null here, so convertByte writes hmArray exactly as decoded.
			fm.convertByte();
			list.add(fm);
		}
		return list;
	}
}
