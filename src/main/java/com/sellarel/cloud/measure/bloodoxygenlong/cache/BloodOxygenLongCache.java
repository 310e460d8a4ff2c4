/*
 * Keeps long-term blood-oxygen records in the local store and prepares them for upload. A
 * measurement begins with addNewMeasureData, whose returned record carries the local id that later
 * appendLongData calls need. Each append grows the stored byte arrays and saves the record again
 * through flush. The read methods are thin wrappers over the base cache's month and state queries.
 */
package com.sellarel.cloud.measure.bloodoxygenlong.cache;

import android.util.Base64;

import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 长期血氧的本地缓存：测量中逐段追加采样，按月份统计与查询，上传打包。
 */
public class BloodOxygenLongCache extends BaseMeasureCache<BloodOxygenLong, LongStepable> {

	/**
	 * The state set passed to the base cache's year statistics and to the exception-count query.
	 */
	private static final Object[] NORMAL_STATES = {1};

	/**
	 * 采样（每个一字节）以Base64上传
	 */
	@Override
	protected void packValues(BloodOxygenLong item, JSONObject json) throws JSONException {
		// A missing array is sent as JSON null. NO_WRAP keeps the Base64 text on one line.
		json.put("value1", item.getOxygenLong() == null ? null : Base64.encodeToString(item.getOxygenLong(), Base64.NO_WRAP));
		json.put("value2", item.getRateLong() == null ? null : Base64.encodeToString(item.getRateLong(), Base64.NO_WRAP));
		json.put("value1_avg", item.getOxygenAverage());
		json.put("value2_avg", item.getRateAverage());
		json.put("period", item.getPeriod());
	}

	/**
	 * 新建一条测量中（actionFlag 1002）的记录并存库，返回带有本地id的记录
	 */
	public BloodOxygenLong addNewMeasureData(byte[] oxygens, byte[] rates) {
		BloodOxygenLong item = new BloodOxygenLong();
		item.setBelongAccount(getAccountAttached());
		item.setDataCreateID(getAccountAttached().getId());
		item.setMeasureUID(BaseMeasureDataUtil.createUID());
		item.setOxygenLong(oxygens);
		item.setRateLong(rates);
		item.setStateFlag(1);
		item.setActionFlag(1002);
		item.invalidate();
		flush(item);
		return item;
	}

	/**
	 * 把一段采样追加到本地id为id的记录之后
	 */
	public void appendLongData(int id, byte[] oxygens, byte[] rates) {
		// An unknown id is ignored silently, so the samples passed for it are dropped.
		BloodOxygenLong item = queryForPrimaryId(id);
		if (item != null) {
			// The oxygen and rate arrays are appended independently; nothing checks that they stay
			// the same length.
			item.setOxygenLong(concat(item.getOxygenLong(), oxygens));
			item.setRateLong(concat(item.getRateLong(), rates));
			flush(item);
		}
	}

	/**
	 * Returns tail itself when head is null, with no copy, and a copy of head alone when tail is
	 * null. Example: a 3-byte head and a 2-byte tail give a 5-byte array, with head in slots 0 to
	 * 2 and tail in slots 3 and 4.
	 */
	private static byte[] concat(byte[] head, byte[] tail) {
		if (head == null)
			return tail;
		byte[] all = new byte[head.length + (tail == null ? 0 : tail.length)];
		System.arraycopy(head, 0, all, 0, head.length);
		if (tail != null)
			System.arraycopy(tail, 0, all, head.length, tail.length);
		return all;
	}

	public List<HashMap<String, String>> readStatListByYear(int year) {
		return countByMonth(year, NORMAL_STATES);
	}

	public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
		return countByState(null, null, month(year, month));
	}

	public List<BloodOxygenLong> readMonthlyAllData(Integer year, Integer month) {
		return readMonth(year, month);
	}

	public int readMonthMeasureCounts(int year, int month) {
		return countMonth(year, month, null);
	}

	public int readMonthMeasureExceptionCounts(int year, int month) {
		// Same as readMonthMeasureCounts, except that it passes NORMAL_STATES where that method
		// passes null.
		return countMonth(year, month, NORMAL_STATES);
	}
}
