/*
 * Weight measurement store built on the shared measure cache. It packs a record's weight and body
 * composition text for upload, looks up single records by UID, and passes yearly, monthly and
 * per-state statistics queries to the base class helpers. The static methods wrap the base class's
 * record source, upload marking and deletion helpers with WeightEntity as the table type.
 */
package com.sellarel.cloud.measure.weight.cache;

import com.j256.ormlite.stmt.SelectArg;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

/**
 * 体重的本地缓存类，对数据库进行操作
 */
public class WeightCache extends BaseMeasureCache<WeightEntity, LongStepable> {

	/**
	 * 体重正常（BMI状态2）不计为异常
	 */
	private static final Object[] NORMAL_STATES = {2};

	/**
	 * 上传的value1为体重，values为体成分的JSON数组文本
	 */
	@Override
	protected void packValues(WeightEntity item, JSONObject json) throws JSONException {
		json.put("value1", item.getWeight());
		json.put("values", item.getValues());
	}

	/**
	 * 该measureUID未删除的记录；没有时为null
	 */
	public WeightEntity read(String mUID) {
		if (!isValid())
			return null;
		try {
			// SelectArg binds the UID as a query parameter instead of inlining it. Records whose
			// actionFlag is 1201 are skipped, and if several rows share the UID only the first is
			// returned.
			return measureDao().queryBuilder().where().eq("measureUID", new SelectArg(mUID)).and().ne("actionFlag", 1201)
					.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 每月的测量总数与异常数
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {
		return countByMonth(year, NORMAL_STATES);
	}

	/**
	 * 一个月中各状态的记录数
	 */
	public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
		return countByState(null, null, month(year, month));
	}

	/**
	 * 一个月的所有体重记录，最新的在前
	 */
	public List<WeightEntity> readMonthlyAllData(Integer year, Integer month) {
		return readMonth(year, month);
	}

	public static String getGeguaSourcePacked(int actionFlag, ContactPerson person, int flagState) {
		// An instance is made only to reach the instance method packAdd for the collected records.
		return new WeightCache().packAdd(getGeguaSource(WeightEntity.class, actionFlag, person, flagState));
	}

	public static boolean markGeguaRecordUploadComplete(String[] mUIDs, int[] recordIds) {
		return markGeguaRecordUploadComplete(WeightEntity.class, mUIDs, recordIds);
	}

	public static void delGeguaRecordComplete(int accountId, int contactPersonId) {
		delGeguaRecordComplete(WeightEntity.class, accountId, contactPersonId);
	}
}
