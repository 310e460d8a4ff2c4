/*
 * Stores ear temperature records for the base measure cache, keyed for paging by LongStepable,
 * with the temperature packed for upload as "value1". Statistics and extremes over a time range or
 * a month go through the base helpers countByState, countByMonth and queryExtreme on that same
 * "value1" field. The static methods apply the base gegua helpers to the EarTemperature class.
 */
package com.sellarel.cloud.measure.eartemperature.cache;

import com.sellarel.cloud.datacenter.statistics.IStatistical;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;

/**
 * 耳温的本地缓存：按时间区间与月份的统计、查询，上传打包，代测数据。
 */
public class EarTemperatureCache extends BaseMeasureCache<EarTemperature, LongStepable> implements IStatistical<EarTemperature> {

	/**
	 * 2为正常体温
	 */
	private static final Object[] NORMAL_STATES = {2};

	@Override
	protected void packValues(EarTemperature item, JSONObject json) throws JSONException {
		json.put("value1", item.getTemperature());
	}

	public Long readFristMeasureTime() {
		return readFirstMeasureTime();
	}

	@Override
	public List<HashMap<String, String>> readStatistical(long time, long timeRange, int type) {
		// The range ends at time and starts timeRange earlier, so time 1,000 with range 300 covers
		// 700 to 1,000. The type argument is not used.
		return countByState(time - timeRange, time, null);
	}

	@Override
	public EarTemperature queryMin(long time, long timeRange) {
		return queryExtreme("value1", false, time - timeRange, time, null);
	}

	@Override
	public EarTemperature queryMax(long time, long timeRange) {
		return queryExtreme("value1", true, time - timeRange, time, null);
	}

	@Override
	public List<HashMap<String, String>> readStatListByYear(int year) {
		// Only state 2 is passed as normal to the per-month counts. The controller reads month,
		// all_count and exception_count from each row.
		return countByMonth(year, NORMAL_STATES);
	}

	@Override
	public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
		return countByState(null, null, month(year, month));
	}

	@Override
	public EarTemperature readYearMonthMin(int year, int month) {
		return queryExtreme("value1", false, null, null, month(year, month));
	}

	public List<EarTemperature> readMonthlyAllData(Integer year, Integer month) {
		return readMonth(year, month);
	}

	public static String getGeguaSourcePacked(int actionFlag, ContactPerson person, int flagState) {
		// A new cache is made only to run packAdd on the gathered source.
		return new EarTemperatureCache().packAdd(getGeguaSource(EarTemperature.class, actionFlag, person, flagState));
	}

	public static boolean markGeguaRecordUploadComplete(String[] mUIDs, int[] recordIds) {
		return markGeguaRecordUploadComplete(EarTemperature.class, mUIDs, recordIds);
	}

	public static void delGeguaRecordComplete(int accountId, int contactPersonId) {
		delGeguaRecordComplete(EarTemperature.class, accountId, contactPersonId);
	}
}
