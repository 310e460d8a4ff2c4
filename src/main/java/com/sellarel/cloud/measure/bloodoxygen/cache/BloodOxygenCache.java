/*
 * Maps blood oxygen records onto the generic queries of BaseMeasureCache: value1 is oxygen and
 * value2 is rate, and most methods pick a time window or a month and then delegate. A window is
 * given as an end time and a length, and its start is the end minus the length; for example, time
 * 1,000,000 with range 600,000 covers 400,000 to 1,000,000. The static methods need no instance of
 * their own and cover backing up the whole table plus the Gegua upload helpers.
 */
package com.sellarel.cloud.measure.bloodoxygen.cache;

import com.sellarel.cloud.datacenter.statistics.IStatistical;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 血氧的本地缓存：按时间区间与月份的统计、查询，上传打包，代测数据。
 */
public class BloodOxygenCache extends BaseMeasureCache<BloodOxygen, LongStepable> implements IStatistical<BloodOxygen> {

	/**
	 * 1为正常
	 */
	private static final Object[] NORMAL_STATES = {1};

	@Override
	protected void packValues(BloodOxygen item, JSONObject json) throws JSONException {
		// The upload keys match the value1 name that queryExtreme ranks by below.
		json.put("value1", item.getOxygen());
		json.put("value2", item.getRate());
	}

	@Override
	public List<HashMap<String, String>> readStatistical(long time, long timeRange, int type) {
		// type is ignored; the states are counted over the window from time minus timeRange up to
		// time, with no month filter.
		return countByState(time - timeRange, time, null);
	}

	@Override
	public BloodOxygen queryMin(long time, long timeRange) {
		// Both the minimum and the maximum rank by value1, which is oxygen, and never by rate.
		return queryExtreme("value1", false, time - timeRange, time, null);
	}

	@Override
	public BloodOxygen queryMax(long time, long timeRange) {
		return queryExtreme("value1", true, time - timeRange, time, null);
	}

	@Override
	public List<HashMap<String, String>> readStatListByYear(int year) {
		// The yearly per-month counts pass NORMAL_STATES, just as readMonthMeasureExceptionCounts
		// does.
		return countByMonth(year, NORMAL_STATES);
	}

	@Override
	public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
		return countByState(null, null, month(year, month));
	}

	/**
	 * 当月血氧最低的记录
	 */
	@Override
	public BloodOxygen readYearMonthMin(int year, int month) {
		return queryExtreme("value1", false, null, null, month(year, month));
	}

	public List<BloodOxygen> readMonthlyAllData(Integer year, Integer month) {
		return readMonth(year, month);
	}

	/**
	 * 当月每天最后一条记录，新的在前
	 */
	public List<BloodOxygen> readMonthlyLimitData(Integer year, Integer month) {
		List<BloodOxygen> all = readMonth(year, month);
		if (all == null)
			return null;
		// The first eight characters of getMeasureTimeHelp serve as the day key. Of records
		// sharing a key, only the one earliest in readMonth's list is kept, and insertion order
		// preserves that list's order.
		LinkedHashMap<String, BloodOxygen> days = new LinkedHashMap<String, BloodOxygen>();
		for (BloodOxygen item : all) {
			if (!days.containsKey(item.getMeasureTimeHelp().substring(0, 8)))
				days.put(item.getMeasureTimeHelp().substring(0, 8), item);
		}
		return new ArrayList<BloodOxygen>(days.values());
	}

	/**
	 * 删除该measureUID的记录，返回删除的条数；未关联帐号时为-1
	 */
	public int deleteBloodOxygen(String measureUID) {
		return deleteForMeasureUID(measureUID);
	}

	public int readMonthMeasureCounts(int year, int month) {
		return countMonth(year, month, null);
	}

	public int readMonthMeasureExceptionCounts(int year, int month) {
		// The same count as readMonthMeasureCounts, but with NORMAL_STATES passed as the state
		// argument.
		return countMonth(year, month, NORMAL_STATES);
	}

	/**
	 * 表中全部帐号的血氧记录（开发者页面备份用），查询失败为null
	 */
	@SuppressWarnings("unchecked")
	public static List<BloodOxygen> prepareUpgradeData() {
		try {
			// Reads every row of the table with no account filter; a SQLException is printed and
			// turned into null.
			return CloudDatabaseHelper.getInstance().getDao(BloodOxygen.class).queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getGeguaSourcePacked(int actionFlag, ContactPerson person, int flagState) {
		// A fresh instance is created here only because packAdd is an instance method and this
		// method is static.
		return new BloodOxygenCache().packAdd(getGeguaSource(BloodOxygen.class, actionFlag, person, flagState));
	}

	public static boolean markGeguaRecordUploadComplete(String[] mUIDs, int[] recordIds) {
		return markGeguaRecordUploadComplete(BloodOxygen.class, mUIDs, recordIds);
	}

	public static void delGeguaRecordComplete(int accountId, int contactPersonId) {
		delGeguaRecordComplete(BloodOxygen.class, accountId, contactPersonId);
	}
}
