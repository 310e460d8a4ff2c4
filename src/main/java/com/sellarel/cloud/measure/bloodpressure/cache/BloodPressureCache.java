/*
 * Local store for blood pressure records that maps the statistics interface onto the base cache's
 * generic counting and extreme-value queries. Systolic, diastolic and rate are packed for upload
 * as "value1", "value2" and "value3". Minimum and maximum are taken on "value1", the systolic
 * column. Range queries cover time minus timeRange up to time, while month queries pass a month
 * key instead of bounds. The static methods bind the base helpers to BloodPressure.class.
 */
package com.sellarel.cloud.measure.bloodpressure.cache;

import com.sellarel.cloud.datacenter.statistics.IStatistical;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 血压的本地缓存：按时间区间与月份的统计、查询，上传打包，代测数据。
 */
public class BloodPressureCache extends BaseMeasureCache<BloodPressure, LongStepable> implements IStatistical<BloodPressure> {

	/**
	 * 理想、正常、正常高值不计为异常
	 */
	private static final Object[] NORMAL_STATES = {2, 3, 4};

	@Override
	protected void packValues(BloodPressure item, JSONObject json) throws JSONException {
		json.put("value1", item.getHigh());
		json.put("value2", item.getLow());
		json.put("value3", item.getRate());
	}

	@Override
	public List<HashMap<String, String>> readStatistical(long time, long timeRange, int type) {
		// For example, time 1000 with timeRange 300 counts the states of records from 700 to 1000.
		// The type argument plays no part here.
		return countByState(time - timeRange, time, null);
	}

	/**
	 * 收缩压最低的记录
	 */
	@Override
	public BloodPressure queryMin(long time, long timeRange) {
		return queryExtreme("value1", false, time - timeRange, time, null);
	}

	@Override
	public BloodPressure queryMax(long time, long timeRange) {
		return queryExtreme("value1", true, time - timeRange, time, null);
	}

	@Override
	public List<HashMap<String, String>> readStatListByYear(int year) {
		return countByMonth(year, NORMAL_STATES);
	}

	@Override
	public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
		// Null bounds with a month key restrict the count to that month.
		return countByState(null, null, month(year, month));
	}

	@Override
	public BloodPressure readYearMonthMin(int year, int month) {
		return queryExtreme("value1", false, null, null, month(year, month));
	}

	public List<BloodPressure> readMonthlyAllData(Integer year, Integer month) {
		return readMonth(year, month);
	}

	public static String getGeguaSourcePacked(int actionFlag, ContactPerson person, int flagState) {
		// A new cache instance is created only to call the instance method packAdd on the selected
		// records.
		return new BloodPressureCache().packAdd(getGeguaSource(BloodPressure.class, actionFlag, person, flagState));
	}

	public static boolean markGeguaRecordUploadComplete(String[] mUIDs, int[] recordIds) {
		return markGeguaRecordUploadComplete(BloodPressure.class, mUIDs, recordIds);
	}

	public static void delGeguaRecordComplete(int accountId, int contactPersonId) {
		delGeguaRecordComplete(BloodPressure.class, accountId, contactPersonId);
	}
}
