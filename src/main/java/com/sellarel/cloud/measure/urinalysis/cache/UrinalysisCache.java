/*
 * Reads, aggregates and maintains urinalysis measurement rows in the local ORMLite database,
 * mixing raw SQLite text built with String.format and QueryBuilder queries. The instance readers
 * first check isValid() and then scope rows to the attached account's id, skipping test-created
 * rows and rows whose actionFlag is 1201. The static helpers work on test-created rows of one
 * contact person and on whole-table copies used during upgrades. The month-based queries rely on
 * measureTimeHelp holding the year in its first four characters, the two-digit month in the next
 * two and a day key in the first eight. readStatistical feeds the six shared counters through
 * setHandleData and then drains them with getData.
 */
package com.sellarel.cloud.measure.urinalysis.cache;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.IStatistical;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 尿试纸缓存器。
 */
public class UrinalysisCache extends
		BaseMeasureCache<Urinalysis, LongStepable> implements
		IStatistical<Urinalysis> {

	/**
	 * Backing list for the deprecated group accessors; getGroupData hands out this same list
	 * object, so callers see later adds and clears.
	 */
	private List<MeasureStatistical> groupData = new ArrayList<MeasureStatistical>();
	/**
	 * Backing list for the deprecated child accessors; getChildData returns this same list object
	 * rather than a snapshot.
	 */
	private List<List<Urinalysis>> childData = new ArrayList<List<Urinalysis>>();

	/**
	 * MAX and MIN are spelled exactly like the SQLite aggregate functions because retrieveRecord
	 * puts type.toString() into its SQL as the function name; renaming a constant would break that
	 * query.
	 */
	public enum RECORD_TYPE {

		MAX, MIN;
	}

	/**
	 * Period choices that retrieveRecords(DATE_TYPE) and retrieveMeasureStatus(DATE_TYPE) turn
	 * into time ranges. RECENT_7 and RECENT_30 step back whole days, while the month and year
	 * entries step back calendar months or years.
	 */
	public enum DATE_TYPE {
		ALL, // 全部时间
		RECENT_7, // 最近7天
		RECENT_30,// 最近30天
		RECENT_A_MONTH,// 最近一个月
		RECENT_3_MONTH, // 最近三个月
		RECENT_A_YEAR;// 最近一年

	}

	/**
	 * 该值为字符串转换为整型失败后使用的默认值。
	 */
	private static final int INVILIDE = -1;

	/**
	 * 清空
	 */
	@Override
	@Deprecated
	public void clearGroupData() {
		groupData.clear();
	}

	/**
	 * 清空
	 */
	@Override
	@Deprecated
	public void clearChildData() {
		childData.clear();
	}

	/**
	 * 添加
	 * 
	 * @param item
	 */
	@Override
	@Deprecated
	public void addGroupDataItem(MeasureStatistical item) {
		groupData.add(item);
	}

	/**
	 * 添加
	 * 
	 * @param item
	 */
	@Override
	@Deprecated
	public void addChildDataItem(List<Urinalysis> item) {
		childData.add(item);
	}

	/**
	 * 返回数据集
	 * 
	 * @return
	 */
	@Override
	@Deprecated
	public List<MeasureStatistical> getGroupData() {
		return groupData;
	}

	/**
	 * 返回数据集中的子集合
	 * 
	 * @return
	 */
	@Override
	@Deprecated
	public List<List<Urinalysis>> getChildData() {
		return childData;
	}

	/**
	 * 读取某年的各个月的统计列表
	 * 
	 * @param currentSelectYear
	 * @return
	 */
	@Override
	public List<HashMap<String, String>> readStatListByYear(
			int currentSelectYear) {
		if (!isValid()) {
			return null;
		}

		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

		int mAccountId = getAccountAttached().getId();

		// The query left-joins a generated table D of month strings against per-month totals A and
		// per-month abnormal counts B. Every listed month therefore appears in the output, and
		// IFNULL turns a missing count into 0.
		String sql_month = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";

		String[] m = null; // 月份，默认日历是十二个月份

		// 最近一年获取今年到现在的月份数据
		if (currentSelectYear == TimeUtils.getCurrentYear()) {
			m = new String[TimeUtils.getCurrentMonth() + 1];
		} else {
			m = new String[12];
		}

		// 构建月份的表
		for (int i = 0; i < m.length; i++) {
			// Month strings are zero-padded to match substr(measureTimeHelp,5,2): i=0 gives "01",
			// i=8 gives "09", i=9 gives "10".
			if (i < 9) {
				m[i] = "0" + (i + 1);
			} else {
				m[i] = String.valueOf(i + 1);
			}
			// Only the first SELECT names the column MONTH; the UNION ALL branches take that name.
			// Three months produce SELECT '01' AS MONTH UNION ALL SELECT '02' UNION ALL SELECT
			// '03'.
			if (i == 0) {
				sql_month += "SELECT '" + m[i] + "' AS MONTH ";
			} else {
				sql_month += " UNION ALL SELECT '" + m[i] + "'";
			}

		}
		sql_month += ") AS D LEFT OUTER JOIN"
				+ " (SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM  "
				+ " (SELECT COUNT(MONTH) AS MEASURECOUNT,   MONTH FROM  ("
				+ " SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH  FROM  Urinalysis "
				+ " WHERE master_account_id = %d AND actionFlag<> %d "
				+ " AND isTestCreateData = 0 AND  substr(measureTimeHelp,1,4) = '%d' ) GROUP BY MONTH )  AS A "
				+ " LEFT OUTER JOIN  "
				+ " (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM ("
				+ " SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal  FROM  Urinalysis "
				+ "  WHERE master_account_id = %d AND actionFlag<> %d AND isTestCreateData = 0 AND  "
				+ " substr(measureTimeHelp,1,4) = '%d') WHERE abnormal  "
				+ "IN(%d) GROUP BY MONTH)  AS B ON A.MONTH = B.MONTH "
				+ ")AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC";

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			// Placeholders are filled in order: account id, the excluded actionFlag 1201 and the
			// year for the totals, the same three again for the abnormal counts, then 2 as the
			// only abnormal value counted as an exception.
			GenericRawResults<String[]> sql = dao
					.queryRaw(String.format(sql_month,
							new Object[] { mAccountId,
									1201,
									currentSelectYear, mAccountId,
									1201,
									currentSelectYear, 2 }));

			List<String[]> list = sql.getResults();

			// Each row arrives as MONTH, MEASURECOUNT, ABNORMALCOUNT, newest month first because
			// of ORDER BY D.MONTH DESC.
			for (int i = 0; i < list.size(); i++) {

				HashMap<String, String> map = new HashMap<String, String>();

				String countArray[] = list.get(i);
				map.put("month", countArray[0]);
				map.put("all_count", countArray[1]);
				map.put("exception_count", countArray[2]);

				result.add(map);
			}

		} catch (SQLException e) {
			// A SQL failure drops any rows already built and returns null.
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * 读取限定的月份的数据列表
	 * 
	 * @param currentSelectYear
	 * @param currentSelectMonth
	 * @return
	 */
	public List<Urinalysis> readMonthlyLimitData(Integer currentSelectYear,
			Integer currentSelectMonth) {
		if (!isValid()) {
			return null;
		}

		int mAccountId = getAccountAttached().getId();

		String months = String.valueOf(currentSelectMonth);
		// Month 3 becomes "03" and 11 stays "11", which matches the two-character substring
		// compared in the query.
		months = currentSelectMonth < 10 ? "0" + months : months;

		List<Urinalysis> result = new ArrayList<Urinalysis>();
		// The inner query orders the month's rows by measureTimeHelp and tags each with its first
		// eight characters as day. GROUP BY day then collapses the month to one row per day.
		String sql = "select value1,value2,value3,measureUID, abnormal,readme from "
				+ "  ( SELECT  substr(measureTimeHelp , 1, 8 ) as day,*  from Urinalysis "
				+ "where substr(measureTimeHelp,1,4) = '%d' AND substr(measureTimeHelp , 5, 2 ) = '%s' "
				+ "AND master_account_id=%d  AND isTestCreateData = 0 AND actionFlag <> %d order by measureTimeHelp asc) group by day;";

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);
			GenericRawResults<String[]> sqls = dao
					.queryRaw(String.format(sql, currentSelectYear, months,
							mAccountId, 1201));

			List<String[]> list = sqls.getResults();

			if (list != null) {
				for (int i = 0, max = list.size(); i < max; i++) {
					// Each day row becomes a Urinalysis carrying measureUID, abnormal and readme,
					// taken from indices 3, 4 and 5 of the selected columns.
					String[] s = list.get(i);
					Urinalysis temp = new Urinalysis();
					// measureUID{3} abnormal{4} readme{5}
					temp.setMeasureUID(String.valueOf(s[3]));
					temp.invalidate();
					// Integer.valueOf throws NumberFormatException, which is not caught here, if
					// abnormal is null or not numeric.
					temp.setAbnormal(Integer.valueOf(s[4]));
					temp.setReadme(s[5]);

					result.add(temp);
				}
			} else {
				// A null result list is reported as null, just like a SQL failure.
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * 读取限定月份的所有数据
	 * 
	 * @param currentSelectYear
	 * @param currentSelectMonth
	 * @return
	 */
	public List<Urinalysis> readMonthlyAllData(Integer currentSelectYear,
			Integer currentSelectMonth) {
		if (!isValid()) {
			return null;
		}

		String month = String.valueOf(currentSelectMonth);

		// Zero-pads single-digit months, so 7 becomes "07", to match the substring in the query.
		month = currentSelectMonth < 10 ? "0" + month : month;

		int mAccountId = getAccountAttached().getId();

		List<Urinalysis> result = new ArrayList<Urinalysis>();

		// The inner query filters on account, test flag and actionFlag. The outer query then
		// filters on the derived year and month columns and returns the newest measureTime first.
		String sql = "SELECT valueJson,measureUID, abnormal,recordID,id  FROM "
				+ " ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* FROM Urinalysis "
				+ "WHERE master_account_id = %d  AND isTestCreateData = 0 AND actionFlag <> %d) AS total "
				+ "WHERE  year ='%d' AND month  = '%s' ORDER BY measureTime DESC;"; // 只关注字段

		try {

			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);
			// The DataType array makes ORMLite return typed objects: column 0 as byte[], column 1
			// as String, and columns 2 to 4 as Integer. The casts below rely on this, so changing
			// the SELECT list means changing this array to match.
			GenericRawResults<Object[]> sqls = dao
					.queryRaw(
							String.format(sql, mAccountId,
									1201,
									currentSelectYear, month), new DataType[] { DataType.BYTE_ARRAY, DataType.STRING, DataType.INTEGER, DataType.INTEGER,DataType.INTEGER });
			List<Object[]> list = sqls.getResults();

			if (list != null) {
				for (int i = 0, max = list.size(); i < max; i++) {
					Object[] s = list.get(i);
					Urinalysis temp = new Urinalysis();
					// valueJson{0} , measureUID{1}, abnormal{2}
					temp.setValue((byte[]) s[0]);
					temp.setMeasureUID((String) s[1]);
					temp.invalidate();
					temp.setAbnormal((Integer) s[2]);
					// recordID may be NULL in the table, so it is set only when present.
					if (s[3] != null) {
						temp.setRecordID((Integer) s[3]);
					}
					temp.setId((Integer) s[4]);
					result.add(temp);
				}
			}
		} catch (SQLException e) {
			// The SQL calls all run before the loop, so on failure this method returns the
			// still-empty list rather than null.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 按照月份读取总览
	 * 
	 * @param currentSelectYear
	 * @param currentSelectMonth
	 * @return
	 */
	public List<HashMap<String, String>> readStatListByMonth(
			Integer currentSelectYear, Integer currentSelectMonth) {
		if (!isValid()) {
			return null;
		}

		String month = String.valueOf(currentSelectMonth);

		// Pads the month to two characters, so 9 becomes "09", for the SUBSTR comparison.
		month = currentSelectMonth < 10 ? "0" + month : month;

		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();

		// Groups the month's rows by abnormal value, giving one (abnormal, count) row per distinct
		// value.
		String sql = "SELECT abnormal, count(abnormal)  FROM Urinalysis WHERE "
				+ "SUBSTR( measureTimeHelp,1,4 ) = '%d' AND SUBSTR( measureTimeHelp,5,2 ) = '%s' AND "
				+ "master_account_id=%d   AND isTestCreateData = 0 and actionFlag <> %d GROUP BY abnormal;";

		try {

			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			GenericRawResults<String[]> sqls = dao
					.queryRaw(String.format(
							sql,
							new Object[] { currentSelectYear, month,
									getAccountAttached().getId(),
									1201 }));

			List<String[]> list = sqls.getResults();
			if (list != null) {
				for (int i = 0, max = list.size(); i < max; i++) {
					String[] tempString = list.get(i);
					HashMap<String, String> tempMap = new HashMap<String, String>();
					// count{1} ， abnormal{0}

					if (Integer.valueOf(tempString[1]) < 10) {
						tempMap.put("count", "0" + tempString[1]);
					} else {
						tempMap.put("count", tempString[1]);
					}
					tempMap.put("abnormal", tempString[0]);

					result.add(tempMap);
				}
			} else {
				// A null result list gives null instead of an empty list.
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * 按月份生成表格每月最大的记录。
	 * 
	 * @param currentSelectYear
	 * @param currentSelectMonth
	 * @return
	 */
	public Urinalysis readYearMonthMaxPressure(Integer currentSelectYear,
			Integer currentSelectMonth) {
		if (!isValid()) {
			return null;
		}

		String month;
		// Pads the month so that it compares equal to the two-character MONTH column, for example
		// 4 becomes "04".
		if (currentSelectMonth < 10) {
			month = "0" + currentSelectMonth;
		} else {
			month = String.valueOf(currentSelectMonth);
		}

		int mAccountId = getAccountAttached().getId();

		try {
			// The first step finds the largest value1 among the account's rows in the chosen year
			// and month.
			String sql = "SELECT MAX(value1) AS value1 FROM ( SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH ,  SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR ,  measureTime, value1,value2,value3 ,measureUID"
					+ "   FROM Urinalysis"
					+ "  WHERE master_account_id = %d  AND isTestCreateData = 0 AND actionFlag <> %d"
					+ "  ORDER BY value2 AND value3 DESC"
					+ "  )"
					+ "  WHERE YEAR ='%d' AND MONTH ='%s'";

			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);
			// sql获取目标
			GenericRawResults<String[]> sqls = dao.queryRaw(String.format(sql,
					mAccountId, 1201, currentSelectYear,
					month));
			List<String[]> max = sqls.getResults();
			// MAX yields a NULL cell when no row matched, so the method falls through to return
			// null.
			if (max != null && max.size() > 0 && max.get(0)[0] != null) {
				// 获取所有的记录，回去查找，看哪条记录是时间最大的那条
				String sql1 = "SELECT value1,value2,value3 ,measureTime,measureUID,SUBSTR(measureUID , 0, 5 ) AS YEAR ,SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH FROM Urinalysis WHERE value1 = %s  AND master_account_id = %d AND actionFlag <> %d AND isTestCreateData = 0 ORDER BY value2 DESC";
				// The second step loads every row of the account whose value1 equals that maximum,
				// highest value2 first. The Float round trip turns a string like "3" into "3.0"
				// for the SQL literal.
				sqls = dao.queryRaw(String.format(sql1,
						String.valueOf(Float.valueOf(max.get(0)[0])),
						mAccountId, 1201));
				List<String[]> list = sqls.getResults();
				if (list != null && list.size() > 0) {
					Urinalysis temp = new Urinalysis();
					float tempSystolic = -1;
					long tempMeasureTime = -1;
					String tempMeasureUID = null;
					// Among rows whose year and month columns match the request, the loop keeps
					// the highest value2 and, when value2 is equal, the later measureTime. Rows
					// (value2 5, time 10) then (5, 20) select the second; a following row with
					// value2 4 fails the >= test and is ignored.
					for (int i = 0; i < list.size(); i++) {
						String[] s = list.get(i);

						// Rows with a NULL value1 are skipped before any parsing.
						if (s[0] == null) {
							continue;
						}

						float systolic = Float.valueOf(s[1]);
						Integer.valueOf(s[2]);
						long measuretime = Long.valueOf(s[3]);
						String measureUID = s[4];

						int table_year = Integer.valueOf(s[5]);
						String table_month = s[6];

						// 比较
						if (table_year == currentSelectYear
								&& TextUtils.equals(month, table_month)) {
							if (systolic >= tempSystolic) {
								if (measuretime > tempMeasureTime) {
									tempMeasureUID = measureUID;
									tempMeasureTime = measuretime;
								}
								tempSystolic = systolic;
							}

						}
					}
					// If no row matched the year and month, the result still comes back, but with
					// a null measureUID.
					temp.setMeasureUID(tempMeasureUID);
					temp.invalidate();

					return temp;
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 获取某个月的测量结果的总数。同异常数
	 * 
	 * @param currentSelectYear
	 * @param currentSelectMonth
	 * @return -1 表示获取失败.0 表示获取异常
	 */
	public int readMonthMeasureCounts(int currentSelectYear,
			int currentSelectMonth) {
		// Returns -1 only when the cache is invalid; no rows or a SQL error both give 0.
		if (!isValid()) {
			return -1;
		}

		String month;

		if (currentSelectMonth < 10) {
			month = "0" + currentSelectMonth;
		} else {
			month = String.valueOf(currentSelectMonth);
		}

		int mAccountId = getAccountAttached().getId();

		// Only the account filter sits in the inner query; year, month, test flag and actionFlag
		// are applied to the outer TOTAL rows.
		String sql = "SELECT count(*)  FROM "
				+ " ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* "
				+ "  FROM Urinalysis WHERE master_account_id = %d) AS TOTAL "
				+ "  WHERE  year ='%d' AND month  = '%s' "
				+ "  AND isTestCreateData = 0 AND actionFlag <> %d ORDER BY measureTimeHelp DESC;";

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			// Arguments follow the placeholder order: account id, year, zero-padded month,
			// excluded actionFlag 1201.
			GenericRawResults<String[]> gen = dao.queryRaw(String.format(sql,
					mAccountId, currentSelectYear, month,
					1201));

			List<String[]> list = gen.getResults();

			if (list == null || list.size() <= 0) {
				return 0;
			} else {
				return Integer.valueOf(list.get(0)[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;

	}
	/**
	 * 获取指定时间段的测量结果的总数。时间段的描述方式为（startTime,endTime）。
	 * 
	 * @param startTime
	 *            起始时间。精确到ms
	 * @param endTime
	 *            结束时间,精确到ms
	 * @return 当缓存无效，返回-1；当数据库异常或没有结果，返回0；当成功获取统计数据，返回0<=x
	 */
	public int readMonthMeasureCounts(Long startTime, Long endTime) {
		if (!isValid()) {
			return -1;
		}
		
		int mAccountId = getAccountAttached().getId();
		// Times arrive in milliseconds and are divided by 1000 for the seconds-based measuretime
		// column, so 90500 becomes 90. A null bound contributes only a space, leaving that side
		// open. Both bounds are exclusive.
		String starTimeSql = startTime == null ?" ":" and measuretime>"+startTime/1000;
		String endTimeSql = endTime == null ?" ":" and measuretime<"+endTime/1000;
		String sql = "SELECT count(*)  FROM "
				+ " ( SELECT *  "
				+ "  FROM Urinalysis WHERE master_account_id = %d) AS TOTAL "
				+ "  WHERE  isTestCreateData = 0 AND actionFlag <> %d %s %s ORDER BY measureTimeHelp DESC;";

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			GenericRawResults<String[]> gen = dao.queryRaw(String.format(sql,
					mAccountId, 
					1201, starTimeSql,endTimeSql));

			List<String[]> list = gen.getResults();

			if (list == null || list.size() <= 0) {
				return 0;
			} else {
				return Integer.valueOf(list.get(0)[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;

	}

	/**
	 * 获取某个月中，异常的尿蛋白结果总数。
	 * 
	 * @return int 数量
	 */
	public int readMonthMeasureExceptionCounts(int currentSelectYear,
			int currentSelectMonth) {
		// Unlike readMonthMeasureCounts, an invalid cache returns 0 here, so callers cannot tell
		// it apart from an empty month.
		if (!isValid()) {
			return 0;
		}

		String month;

		if (currentSelectMonth < 10) {
			month = "0" + currentSelectMonth;
		} else {
			month = String.valueOf(currentSelectMonth);
		}

		int mAccountId = getAccountAttached().getId();

		// Counts rows whose abnormal value is anything other than the 1 passed in below, within
		// the given year and month.
		String sql = "SELECT count(*)  FROM "
				+ " ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* "
				+ "  FROM Urinalysis WHERE master_account_id = %d) AS TOTAL "
				+ "  WHERE  year ='%d' AND month  = '%s'"
				+ "AND abnormal NOT IN(%d)  AND actionFlag <> %d  AND isTestCreateData = 0 ORDER BY measureTimeHelp DESC;";

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			// Arguments in placeholder order: account id, year, padded month, the abnormal value 1
			// to exclude, actionFlag 1201.
			GenericRawResults<String[]> gen = dao.queryRaw(String.format(sql,
					mAccountId, currentSelectYear, month, 1,
					1201));

			List<String[]> list = gen.getResults();

			if (list == null || list.size() <= 0) {
				return 0;
			} else {
				return Integer.valueOf(list.get(0)[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取指定时间段的测量结果的异常总数。时间段的描述方式为（startTime,endTime）。
	 * 
	 * @param startTime
	 *            起始时间。精确到ms
	 * @param endTime
	 *            结束时间,精确到ms
	 * @return 当缓存无效、数据库异常或没有结果，返回0；当成功获取统计数据，返回0<=x
	 */
	public int readMonthMeasureExceptionCounts(Long startTime, Long endTime) {
		if (!isValid()) {
			return 0;
		}

		int mAccountId = getAccountAttached().getId();
		// Same millisecond-to-second conversion and exclusive, optional bounds as in the
		// total-count overload.
		String starTimeSql = startTime == null ?" ":" and measuretime>"+startTime/1000;
		String endTimeSql = endTime == null ?" ":" and measuretime<"+endTime/1000;
		// Same count as readMonthMeasureCounts(Long, Long), restricted to abnormal values other
		// than 1.
		String sql = "SELECT count(*)  FROM "
				+ " ( SELECT *  "
				+ "  FROM Urinalysis WHERE master_account_id = %d) AS TOTAL "
				+ "  WHERE  abnormal NOT IN(%d)  AND actionFlag <> %d  AND isTestCreateData = 0"
				+ " %s  %s  ORDER BY measureTimeHelp DESC;";

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			GenericRawResults<String[]> gen = dao.queryRaw(String.format(sql,
					mAccountId, 1,
					1201, starTimeSql,endTimeSql));

			List<String[]> list = gen.getResults();

			if (list == null || list.size() <= 0) {
				return 0;
			} else {
				return Integer.valueOf(list.get(0)[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 具体测量数据的删除。
	 * */
	@Deprecated
	public int deleteUrinalysis(String measureUid) {
		// Deletes every row with this measureUID whatever its account. It returns the number of
		// rows deleted, -1 for an invalid cache and 0 after a SQL error.
		if (!isValid()) {
			return -1;
		}
		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);
			DeleteBuilder<Urinalysis, Integer> deleteBuilder = dao
					.deleteBuilder();
			deleteBuilder
					.where()
					.eq("measureUID", measureUid);
			return dao.delete(deleteBuilder.prepare());
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	/**
	 * 获取第一条记录的时间。
	 * 
	 * @return 第一条记录的时间。返回null，表示获该用户没有测试结果，返回-1，表示获取失败
	 */
	public Long readFirstMeasureTime() {
		// Returns -1L for an invalid cache, and null when there are no rows or the query fails.
		if (!isValid()) {
			return -1L;
		}

		int mAccountId;

		// The account id comes from AccountProxy's current account, not from getAccountAttached()
		// as in the other readers.
		mAccountId = AccountProxy.getInstance().getCurrentAccount().getId();

		// Ascending order with LIMIT 1 picks the earliest measureTime, returned in the unit stored
		// in the column.
		String sql = "SELECT measureTime FROM Urinalysis WHERE master_account_id = %d "
				+ " AND actionFlag <> %d  AND isTestCreateData = 0"
				+ " ORDER BY measuretime ASC LIMIT 1;";

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			GenericRawResults<String[]> gen = dao.queryRaw(String.format(sql,
					mAccountId, 1201));

			List<String[]> list = gen.getResults();

			if (list == null || list.size() <= 0) {
				return null;
			} else {
				return Long.valueOf(list.get(0)[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 把Urinalysys 转换为json字符串
	 * 
	 * @param list
	 *            Urinalysis数据源
	 * @return
	 */
	@Override
	public String packAdd(List<Urinalysis> list) {
		// A null or empty list gives null rather than "[]".
		if (list == null || list.size() == 0)
			return null;
		String jsonStr = null;
		JSONArray json = new JSONArray();
		try {
			// Each record becomes one JSON object: "state" carries the abnormal value, "uptime"
			// the upload time field and "values" the record's value array.
			for (Urinalysis item : list) {
				JSONObject obj = new JSONObject();
				obj.put("measureuid", item.getMeasureUID());
				obj.put("source", item.getSource());
				obj.put("readme", item.getReadme());
				obj.put("x", item.getX());
				obj.put("y", item.getY());
				obj.put("z", item.getZ());
				obj.put("state", item.getAbnormal());
				obj.put("uptime", item.getUptime());
				obj.put("values", item.getValueJSONArray());
				json.put(obj);
			}
			jsonStr = json.toString();
		} catch (JSONException e) {
			// A JSONException leaves jsonStr null, so partial output is never returned.
			e.printStackTrace();
		}
		return jsonStr;
	}

	/**
	 * 获取数据源
	 * 
	 * @param actionFlags
	 *            数据动作类型
	 */
	@Override
	public List<Urinalysis> getSource(Integer... actionFlags) {
		List<Urinalysis> source = null;
		// Locks on the class object, so getSource calls on different instances also run one at a
		// time.
		synchronized (UrinalysisCache.class) {
			// source stays null when the cache is invalid or the query fails.
			if (isValid()) {
				try {
					Dao<Urinalysis, Integer> dao = CloudDatabaseHelper
							.getInstance().getDao(Urinalysis.class);
					QueryBuilder<Urinalysis, Integer> qb = dao.queryBuilder();
					// Newest first. Rows must belong to the attached account, have stateFlag 1,
					// have an actionFlag among the given values and not be test-created.
					qb.orderBy("measureTime", false);
					Where<Urinalysis, Integer> where = qb.where();
					where.eq("master_account_id", getAccountAttached()
							.getId());
					where.and();
					where.eq("stateFlag", 1);
					where.and();
					where.in("actionFlag", (Object[]) actionFlags);
					where.and();
					where.eq("isTestCreateData", false);
					source = dao.query(qb.prepare());
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		return source;
	}

	/**
	 * 获取数据源,代测
	 * 
	 * @param dataCreateId
	 * @param contactPerson
	 * @param actionFlag
	 *            数据动作类型
	 */
	public static String getGeguaSourcePacked(int dataCreateId,
			ContactPerson contactPerson, int actionFlag) {
		// contactPerson must not be null: it is dereferenced for the query filter and the log
		// line, and only SQLException is caught.
		List<Urinalysis> source = getGeguaSource(dataCreateId, contactPerson,
				actionFlag);
		// 处理代测数据
		String packedGeguaRecord = null;
		if (null != source && source.size() > 0) {
			Log.v(UrinalysisCache.class.getSimpleName(), "[代测数据同步]["
					+ dataCreateId + "]" + "替<"
					+ contactPerson.getContactPersonID() + ">代测的数据条目为："
					+ source.size() + "条");
			// Same object layout as packAdd except that "uptime" is left out.
			JSONArray list = new JSONArray();
			try {
				for (Urinalysis urina : source) {
					JSONObject obj = new JSONObject();
					obj.put("measureuid", urina.getMeasureUID());
					obj.put("source", urina.getSource());
					obj.put("readme", urina.getReadme());
					obj.put("x", urina.getX());
					obj.put("y", urina.getY());
					obj.put("z", urina.getZ());
					obj.put("state", urina.getAbnormal());
					obj.put("values", urina.getValueJSONArray());
					list.put(obj);
				}
				packedGeguaRecord = list.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// Null when there is no matching data or when building the JSON failed.
		return packedGeguaRecord;
	}

	/**
	 * Selects test-created rows for one contact person. The filter uses the person's belonging
	 * account, the person's id, the given dataCreateID, stateFlag 1 and the exact actionFlag,
	 * newest first. It returns null on a SQL error.
	 */
	public static List<Urinalysis> getGeguaSource(int dataCreateId,
			ContactPerson contactPerson, int actionFlag) {
		List<Urinalysis> source = null;

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);
			QueryBuilder<Urinalysis, Integer> qb = dao.queryBuilder();
			qb.orderBy("measureTime", false);
			Where<Urinalysis, Integer> where = qb.where();
			where.eq("master_account_id", contactPerson
					.getBelongAccount().getId());
			where.and();
			where.eq("master_contact_person_id",
					contactPerson.getId());
			where.and();
			where.eq("dataCreateID", dataCreateId);
			where.and();
			where.eq("stateFlag", 1);
			where.and();
			where.eq("actionFlag", actionFlag);
			where.and();
			where.eq("isTestCreateData", true);
			source = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return source;
	}

	/**
	 * 标记代测记录上传完成
	 * 
	 * @param measureUids
	 *            测量记录的measureUID
	 * @param recordIds
	 *            与measureUids一一对应的记录ID
	 */
	public static boolean markGeguaRecordUploadComplete(String[] measureUids,
			int[] recordIds) {
		// recordIds is indexed alongside measureUids, so it must be at least as long.
		boolean result = false;
		if (measureUids == null || measureUids.length == 0)
			return result;

		// Each UID gets its own try block, so a SQL error on one does not stop the rest. result
		// becomes true once any iteration finishes without error, even if no row matched.
		for (int i = 0, max = measureUids.length; i < max; i++) {
			try {
				Dao<Urinalysis, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(Urinalysis.class);
				QueryBuilder<Urinalysis, Integer> qb = dao.queryBuilder();
				Where<Urinalysis, Integer> where = qb.where();
				where.eq("measureUID", measureUids[i]);
				where.and();
				where.eq("isTestCreateData", true);
				where.and();
				// 排除已废弃的条目
				where.ne("actionFlag", 1201);
				// Only the first test-created row with this UID whose actionFlag is not 1201 is
				// considered.
				Urinalysis urina = dao.queryForFirst(qb.prepare());

				if (null != urina) {
					// A row whose contact person is null is deleted instead of being marked.
					if (null == urina.getBelongContactPerson()) {
						dao.delete(urina);
					} else {
						// Otherwise the row takes the matching recordIds entry, actionFlag 1000
						// and stateFlag 2, and is written back with createOrUpdate.
						urina.setRecordID(recordIds[i]);
						urina.setActionFlag(1000);
						urina.setStateFlag(2);
						dao.createOrUpdate(urina);
					}
				}
				result = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 标记删除完成该记录
	 * 
	 * @param dataCreateId
	 * @param contactPersonId
	 */
	public static void delGeguaRecordComplete(int dataCreateId,
			int contactPersonId) {

		// Deletes test-created rows whose master_account_id equals dataCreateId and whose
		// master_contact_person_id equals contactPersonId. A SQL error is only printed.
		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			DeleteBuilder<Urinalysis, Integer> db = dao.deleteBuilder();
			Where<Urinalysis, Integer> where = db.where();
			where.eq("isTestCreateData", true);
			where.and();
			where.eq("master_account_id", dataCreateId);
			where.and();
			where.eq("master_contact_person_id", contactPersonId);
			// setWhere attaches the built conditions before delete() runs.
			db.setWhere(where);
			db.delete();

		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过ID获取详细的记录
	 */
	public static Urinalysis queryForId(long id) {
		// Returns null when the id is absent, when the row's actionFlag is 1201, or when the query
		// fails.
		Urinalysis data = null;
		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(Urinalysis.class);
			QueryBuilder<Urinalysis, Integer> qb = dao.queryBuilder();
			Where<Urinalysis, Integer> where = qb.where();
			where.eq("id", id);
			where.and();
			where.ne("actionFlag", 1201);
			data = dao.queryForFirst(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * 获取测量记录
	 * 
	 * @param type
	 * @return
	 */
	public List<Urinalysis> retrieveRecords(DATE_TYPE type) {
		// 类型判断
		if (type == null)
			type = DATE_TYPE.ALL;

		// A null type falls back to ALL. All six constants have a case, so the default branch is
		// not reached.
		List<Urinalysis> records = null;

		switch (type) {
		case RECENT_A_MONTH:

			// Calendar.add keeps the date inside the shorter month when stepping back, so going
			// back from day 31 lands on the previous month's last day.
			Calendar calendar = Calendar.getInstance();
			long now_A_MONTH = calendar.getTimeInMillis();;
			calendar.add(Calendar.MONTH, -1); // 一个月前

			records = retrieveRecords(calendar.getTimeInMillis(), now_A_MONTH);

			break;
		case RECENT_A_YEAR:

			Calendar calendar_year = Calendar.getInstance();
			long now_A_YEAR = calendar_year.getTimeInMillis();;
			calendar_year.add(Calendar.YEAR, -1); // 一年前

			records = retrieveRecords(calendar_year.getTimeInMillis(),
					now_A_YEAR);

			break;
		// RECENT_30 counts exactly 30 days back, unlike RECENT_A_MONTH, which steps back one
		// calendar month.
		case RECENT_30:

			records = retrieveRecords(30);

			break;
		case RECENT_3_MONTH:

			Calendar calendar3 = Calendar.getInstance();
			long now_3_MONTH = calendar3.getTimeInMillis();;
			calendar3.add(Calendar.MONTH, -3); // 三个月前

			records = retrieveRecords(calendar3.getTimeInMillis(), now_3_MONTH);

			break;
		case RECENT_7:

			records = retrieveRecords(7);

			break;
		case ALL:

			// Passing null for both bounds removes both time filters, so every qualifying row is
			// returned.
			records = retrieveRecords(null, null);

			break;
		default:
			break;
		}
		return records;
	}

	/**
	 * 获取几天内的测量记录
	 * 
	 * @param days
	 */
	public List<Urinalysis> retrieveRecords(int days) {
		// With days = 7 the range runs from exactly seven days before now up to now, both in
		// milliseconds.
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_MONTH, -days);

		long beginTime = calendar.getTimeInMillis();
		return retrieveRecords(beginTime, now);

	}

	/**
	 * 获取指定时间段内的测量记录
	 * 
	 * @param beginTime
	 *            //开始的时间，为空会无效
	 * @param endTime
	 *            //截至的时间，为空会无效
	 */
	public List<Urinalysis> retrieveRecords(Long beginTime, Long endTime) {
		// Null is returned for an invalid cache and also after a SQL error.
		List<Urinalysis> records = null;
		if (!isValid()) {
			return records;
		}

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(Urinalysis.class);
			QueryBuilder<Urinalysis, Integer> qb = dao.queryBuilder();
			Where<Urinalysis, Integer> where = qb.where();
			where.eq("master_account_id", getAccountAttached()
					.getId());
			where.and();
			where.ne("actionFlag", 1201);
			where.and();
			where.eq("isTestCreateData", false);
			// The bounds here are inclusive (le and ge), unlike the string-built filters in the
			// count methods, which use strict < and >.
			if (endTime != null) {
				where.and();
				// 数据库的时间是精确到秒(s)，这里的endTime精确到毫秒(ms)，所以要除以1000
				where.le("measureTime", endTime / 1000);
			}
			if (beginTime != null) {
				where.and();
				where.ge("measureTime", beginTime / 1000);
			}
			records = dao.query(qb.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return records;
	}

	/**
	 * 获取测量的统计信息
	 * 
	 * @param beginTime
	 * @param endTime
	 */
	public SparseIntArray retrieveMeasureStatus(Long beginTime, Long endTime) {

		if (!isValid()) {
			return null;
		}

		SparseIntArray result = new SparseIntArray();
		// A null bound becomes an empty string; a set bound is converted from ms to s and compared
		// strictly.
		String starTimeSql = beginTime == null ?"":" and measureTime>"+beginTime/1000;
		String endTimeSql = endTime == null ?"":" and measureTime<"+endTime/1000;
		// The excluded actionFlag 1201 is written into the SQL text, so the format has only three
		// placeholders: account id and the two optional filters.
		String sql = "SELECT abnormal, count(abnormal)  FROM Urinalysis WHERE"
				+ "  master_account_id=%d "
				+ "  AND isTestCreateData = 0 and actionFlag <> 1201 %s %s GROUP BY abnormal;";

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(Urinalysis.class);

			GenericRawResults<String[]> oResult = dao.queryRaw(String.format(sql, getAccountAttached()
					.getId(), starTimeSql,endTimeSql));

			if (oResult == null) {
				return null;
			}

			List<String[]> sList = oResult.getResults();
			// A null row list is treated as empty. Each row maps an abnormal value to its count
			// through convertToInt, so a NULL abnormal group lands under key -1 with count 0,
			// because count(abnormal) skips NULLs.
			for (int i = 0, size = sList == null ? 0 : sList.size(); i < size; i++) {
				String[] row = sList.get(i);
				result.put(convertToInt(row[0]), convertToInt(row[1]));
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// A SQL failure returns null rather than a partial array.
			return null;
		}

		return result;
	}

	/**
	 * 获取测量的统计信息
	 * 
	 * @param type
	 */
	public SparseIntArray retrieveMeasureStatus(DATE_TYPE type) {

		// Uses the same period handling as retrieveRecords(DATE_TYPE), handing off to the range or
		// day-count overloads.
		SparseIntArray statistical = null;

		// 类型判断
		if (type == null)
			type = DATE_TYPE.ALL;

		switch (type) {
		case RECENT_A_MONTH:

			Calendar calendar = Calendar.getInstance();
			long now_A_MONTH = calendar.getTimeInMillis();;
			calendar.add(Calendar.MONTH, -1); // 一个月前

			statistical = retrieveMeasureStatus(calendar.getTimeInMillis(),
					now_A_MONTH);

			break;
		case RECENT_A_YEAR:

			Calendar calendar_year = Calendar.getInstance();
			long now_A_YEAR = calendar_year.getTimeInMillis();;
			calendar_year.add(Calendar.YEAR, -1); // 一年前

			statistical = retrieveMeasureStatus(calendar_year.getTimeInMillis(),
					now_A_YEAR);

			break;
		case RECENT_30:

			statistical = retrieveMeasureStatus(30);

			break;
		case RECENT_3_MONTH:

			Calendar calendar3 = Calendar.getInstance();
			long now_3_MONTH = calendar3.getTimeInMillis();;
			calendar3.add(Calendar.MONTH, -3); // 三个月前

			statistical = retrieveMeasureStatus(calendar3.getTimeInMillis(),
					now_3_MONTH);

			break;
		case RECENT_7:

			statistical = retrieveMeasureStatus(7);

			break;
		case ALL:

			statistical = retrieveMeasureStatus(null, null);

			break;
		default:
			break;
		}

		return statistical;
	}

	/**
	 * 获取测量的统计信息
	 * 
	 * @param days
	 */
	public SparseIntArray retrieveMeasureStatus(int days) {
		// Turns a day count into a millisecond range ending now, for example days = 30 covers the
		// last thirty days.
		Calendar calendar = Calendar.getInstance();
		long now = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_MONTH, -days);

		long beginTime = calendar.getTimeInMillis();

		return retrieveMeasureStatus(beginTime, now);

	}

	/**
	 * 执行最大值或最小值搜索
	 */
	public Urinalysis retrieveRecord(Long beginTime, Long endTime,
			RECORD_TYPE type) {
		if (!isValid()) {
			return null;
		}

		// 类型判断
		if (type == null)
			type = RECORD_TYPE.MAX;

		int mAccountId;

		mAccountId = getAccountAttached().getId();

		// Bounds are optional, converted from ms to s and exclusive; a null bound leaves only a
		// space in the SQL.
		String starTimeSql = beginTime == null ?" ":" and measuretime>"+beginTime/1000;
		String endTimeSql = endTime == null ?" ":" and measuretime<"+endTime/1000;
			
		try {
			// The first %s receives "MAX" or "MIN" from type.toString(), turning the query into
			// SELECT MAX(value1) or SELECT MIN(value1) over the filtered range.
			String sql = "SELECT %s(value1) AS value1 FROM ( SELECT  measureTime, value1,value2,value3 ,measureUID"
					+ "   FROM Urinalysis"
					+ "  WHERE master_account_id = %d  AND isTestCreateData = 0 AND actionFlag <> %d %s %s"
					+ "  ORDER BY value2 AND value3 DESC"
					+ ") ";

			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			GenericRawResults<String[]> sqls = dao.queryRaw(String.format(sql,
					type.toString(), mAccountId, 1201,starTimeSql,endTimeSql));

			List<String[]> max = sqls.getResults();

			// A NULL aggregate means no row fell in the range, which leads to the final return
			// null.
			if (max != null && max.size() > 0 && max.get(0)[0] != null) {
				// 获取所有的记录，回去查找，看哪条记录是时间最大的那条
				String sql1 = "SELECT value1,value2,value3 ,measureTime,measureUID FROM Urinalysis WHERE value1 = %s  AND master_account_id = %d AND actionFlag <> %d AND isTestCreateData = 0 %s %s  ORDER BY value2 DESC";
				// The second query reuses the same time filters and fetches every row with the
				// extreme value1, highest value2 first.
				sqls = dao.queryRaw(String.format(sql1,
						String.valueOf(Float.valueOf(max.get(0)[0])),
						mAccountId, 1201,
						starTimeSql, endTimeSql));
				List<String[]> list = sqls.getResults();
				if (list != null && list.size() > 0) {
					Urinalysis temp = new Urinalysis();

					// The tracker starts below any MAX candidate (-1) or above any MIN candidate
					// (Float.MAX_VALUE), so the first row always qualifies.
					float maxBloodOxygen = type == RECORD_TYPE.MAX ? -1
							: Float.MAX_VALUE;
					RECORD_TYPE tempSystolic = RECORD_TYPE.MAX;
					long tempMeasureTime = -1;
					String tempMeasureUID = null;
					for (int i = 0, max_list = list.size(); i < max_list; i++) {
						String[] s = list.get(i);

						if (s[0] == null) {
							continue;
						}

						float bloodOxygen = Float.valueOf(s[1]);
						Integer.valueOf(s[2]);
						long measuretime = Long.valueOf(s[3]);
						String measureUID = s[4];

						// MAX keeps rows whose value2 is at least the best so far, and MIN rows
						// whose value2 is at most it; the UID changes only when measureTime is
						// later. With MAX, rows (5, time 10) then (5, time 20) select the second.
						switch (type) {
						case MAX:

							// 比较
							if (bloodOxygen >= maxBloodOxygen) {
								if (measuretime > tempMeasureTime) {
									tempMeasureUID = measureUID;
									tempMeasureTime = measuretime;
								}
								maxBloodOxygen = bloodOxygen;
							}

							break;
						case MIN:

							// 比较
							if (bloodOxygen <= maxBloodOxygen) {
								if (measuretime > tempMeasureTime) {
									tempMeasureUID = measureUID;
									tempMeasureTime = measuretime;
								}
								maxBloodOxygen = bloodOxygen;
							}

							break;
						default:
							Log.d(getClass().getSimpleName(), "-->不支持的类型");
							break;
						}
					}
					// If every row had a NULL value1, the returned object has a null measureUID.
					temp.setMeasureUID(tempMeasureUID);
					temp.invalidate();

					return temp;
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 读取Urinalysis数据
	 * 
	 * @param endTime
	 * @param startTime
	 * @param indicate
	 * @return
	 */
	public List<Urinalysis> readStatistical2Urina(long endTime, long startTime,
			int indicate) {
		if (!isValid()) {
			return null;
		}

		// startTime is a span subtracted from endTime: endTime 1000 with startTime 300 queries
		// measureTime between 700 and 1000, inclusive. No division by 1000 happens, so both values
		// must already be in the column's unit.
		long now = endTime;
		long from = now - startTime;

		List<Urinalysis> result = new ArrayList<Urinalysis>();

		// SQL查询
		String sql = String
				.format("SELECT valueJson  FROM Urinalysis WHERE measureTime between %d and %d AND master_account_id=%d  "
						+ " AND isTestCreateData = 0 and actionFlag <> %d ;", from,
						now, getAccountAttached().getId(),
						1201);

		Dao<Urinalysis, Integer> dao;
		try {
			dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);
			GenericRawResults<Object[]> sqls = dao.queryRaw(sql,
					new DataType[] { DataType.BYTE_ARRAY });

			List<Object[]> list = sqls.getResults();

			if (list != null) {
				for (int i = 0, max = list.size(); i < max; i++) {
					// Each result carries only its value bytes. After a SQL error the list built
					// so far is returned, which is still empty because the failing calls come
					// before the loop.
					Urinalysis temp = new Urinalysis();
					temp.setValue((byte[]) list.get(i)[0]);

					result.add(temp);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 将数据转换为int，转换失败，则返回{@link #INVILIDE}
	 * 
	 * @param value
	 * @return
	 */
	private int convertToInt(String value) {
		// Only an optional minus sign followed by digits passes: "12" gives 12, "-3" gives -3,
		// while "1.5" or null give INVILIDE. A digit string beyond the int range still matches and
		// makes Integer.valueOf throw NumberFormatException.
		if (value != null) {
			Pattern p = Pattern.compile("^-?\\d+$");
			if (p.matcher(value).matches()) {
				return Integer.valueOf(value);
			}
		}
		return INVILIDE;
	}

	/**
	 * Selects the same rows as readStatistical2Urina, but classifies the item at position indicate
	 * of each record's show-item list with setHandleData. It returns the tally from getData, which
	 * also resets the counters; null after a SQL error or a null row list.
	 */
	@Override
	public List<HashMap<String, String>> readStatistical(long endTime,
			long startTime, int indicate) {

		if (!isValid()) {
			return null;
		}
		long now = endTime;
		// Same span arithmetic as readStatistical2Urina: the window is endTime - startTime up to
		// endTime.
		long from = now - startTime;
		// SQL查询
		String sql = String
				.format("SELECT valueJson  FROM Urinalysis WHERE measureTime between %d and %d AND master_account_id=%d  "
						+ " AND isTestCreateData = 0 and actionFlag <> %d ;", from,
						now, getAccountAttached().getId(),
						1201);

		Dao<Urinalysis, Integer> dao;
		try {
			dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);
			GenericRawResults<Object[]> sqls = dao.queryRaw(sql,
					new DataType[] { DataType.BYTE_ARRAY });

			List<Object[]> list = sqls.getResults();

			// One Urinalysis is reused for every row, with its value replaced on each pass.
			Urinalysis temp = new Urinalysis();

			if (list != null) {

				for (int i = 0, max = list.size(); i < max; i++) {

					temp.setValue((byte[]) list.get(i)[0]);

					// 当从表的indicate异常类型与主表的不匹配的时候,刷新

					if (temp.getShowItemList() != null) {
						temp.getShowItemList().clear();
					}
					setHandleData("" + temp.getShowItemList().get(indicate).value,indicate);
				}

				return getData();
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Tally buckets shared by setHandleData and getData. They keep growing across setHandleData
	 * calls until getData reads and zeroes them.
	 */
	int onecount=0;
	int twocount=0;
	int threecount=0;
	int fourcount=0;
	int fivecount=0;
	int sixcount=0;
	
	/**
	 * Adds one to a bucket chosen by item index and numeric level. Indexes 0-2 map levels 0-5 to
	 * buckets one to six, others to six. Indexes 4-5 map 0-4 to one to five, others to five.
	 * Indexes 6-7 map 0-3 to one to four, others to four. Index 3 sends 0 to one, 6 or 7 to three,
	 * others to two. Index 8 always adds to two. Other indexes add nothing. Example: index 5 with
	 * "9" increments fivecount.
	 */
	public void setHandleData(String type,int index){
		if (index == 0 || index == 1 || index == 2) {
			switch (Integer.valueOf(type)) {
			case 0:
				onecount++;
				break;
			case 1:
				twocount++;
				break;
			case 2:
				threecount++;
				break;
			case 3:
				fourcount++;
				break;
			case 4:
				fivecount++;
				break;
			case 5:
				sixcount++;
				break;

			default:
				sixcount++;
				break;
			}
		}
		if (index == 4 || index == 5) {
			switch (Integer.valueOf(type)) {
			case 0:
				onecount++;
				break;
			case 1:
				twocount++;
				break;
			case 2:
				threecount++;
				break;
			case 3:
				fourcount++;
				break;
			case 4:
				fivecount++;
				break;

			default:
				fivecount++;
				break;
			}
		}

		if (index == 6 || index == 7) {
			switch (Integer.valueOf(type)) {
			case 0:
				onecount++;
				break;
			case 1:
				twocount++;
				break;
			case 2:
				threecount++;
				break;
			case 3:
				fourcount++;
				break;

			default:
				fourcount++;
				break;
			}
		}

		if (index == 3) {
			switch (Integer.valueOf(type)) {
			case 0:
				onecount++;
				break;
			case 6:
				threecount++;
				break;
			case 7:
				threecount++;
				break;
			default:
				twocount++;
				break;
			}
		}

		if (index == 8) {
			twocount++;
		}
	}
	
	/**
	 * Emits one map per non-zero bucket, in order one to six, with abnormal "1" to "6" and the
	 * count as an unpadded string, then zeroes all buckets. Example: onecount 2 and threecount 1
	 * yield [{count "2", abnormal "1"}, {count "1", abnormal "3"}].
	 */
	public List<HashMap<String, String>> getData(){
		
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		
		
		if(onecount>0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", ""+ onecount);
			map.put("abnormal", "1");
			list.add(map);
		}
		
		if(twocount>0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", ""+ twocount);
			map.put("abnormal", "2");
			list.add(map);
		}
		
		if(threecount>0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", ""+ threecount);
			map.put("abnormal", "3");
			list.add(map);
		}
		
		if(fourcount>0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", ""+ fourcount);
			map.put("abnormal", "4");
			list.add(map);
		}
		
		if(fivecount>0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", ""+ fivecount);
			map.put("abnormal", "5");
			list.add(map);
		}
		
		if(sixcount > 0){
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("count", ""+ sixcount);
			map.put("abnormal", "6");
			list.add(map);
		}
		
		onecount = 0;
		twocount = 0;
		threecount = 0;
		fourcount = 0;
		fivecount = 0;
		sixcount = 0;
		
		return list;
	}

	/**
	 * Same query and padding as readStatListByMonth(Integer, Integer); calls with int arguments
	 * resolve to this override instead.
	 */
	@Override
	public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
		
		if (!isValid()) {
			return null;
		}

		// 增加一位0 防止报错
		String months = String.valueOf(month);
		// Month 5 becomes "05" so it equals SUBSTR(measureTimeHelp,5,2).
		months = month < 10 ? "0" + months : months;

		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		String sql = "SELECT abnormal, count(abnormal)  FROM Urinalysis WHERE SUBSTR( measureTimeHelp,1,4 ) = '%d' AND "
				+ "SUBSTR( measureTimeHelp,5,2 ) = '%s' AND master_account_id=%d   "
				+ "AND isTestCreateData = 0 and actionFlag <> %d GROUP BY abnormal;";// 统计某个月份的所有数据，包括异常和正常

		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			GenericRawResults<String[]> sqls = dao.queryRaw(String.format(sql,
					year, months, getAccountAttached().getId(),
					1201));

			List<String[]> list = sqls.getResults();

			if (list != null) {
				for (int i = 0, max = list.size(); i < max; i++) {
					String[] tempString = list.get(i);

					HashMap<String, String> tempMap = new HashMap<String, String>();

					// count{1} ， abnormal{0}

					if (Integer.valueOf(tempString[1]) < 10) {
						tempMap.put("count", "0" + tempString[1]);
					} else {
						tempMap.put("count", tempString[1]);
					}
					tempMap.put("abnormal", tempString[0]);

					result.add(tempMap);
				}
			} else {
				// A null row list gives null, as does a SQL error below.
				result = null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	/**
	 * Finds the largest value1 with measureTime between endTime - startTime and endTime. Among
	 * rows holding that value1 it picks the highest value2, preferring the later time when value2
	 * is equal. Returns null if the cache is invalid, no row matches or the query fails.
	 */
	@Override
	public Urinalysis queryMax(long endTime, long startTime) {
		if (!isValid()) {
			return null;
		}

		long now = endTime;
		long from = now - startTime;

		int mAccountId;

		mAccountId = getAccountAttached().getId();

		try {
			// The time filter is applied outside the subquery to its measureTime column, using the
			// bounds as given, with no ms-to-s conversion.
			String sql = "SELECT MAX(value1) AS value1 FROM ( SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH ,  SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR ,  measureTime, value1,value2,value3 ,measureUID"
					+ "   FROM Urinalysis"
					+ "  WHERE master_account_id = %d  AND isTestCreateData = 0 AND actionFlag <> %d"
					+ "  ORDER BY value2 AND value3 DESC"
					+ ") WHERE measureTime between %d and %d ";

			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			GenericRawResults<String[]> sqls = dao.queryRaw(String.format(sql,
					mAccountId, 1201, from, now));

			List<String[]> max = sqls.getResults();

			if (max != null && max.size() > 0 && max.get(0)[0] != null) {
				// 获取所有的记录，回去查找，看哪条记录是时间最大的那条
				String sql1 = "SELECT value1,value2,value3 ,measureTime,measureUID,SUBSTR(measureUID , 0, 5 ) AS YEAR ,SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH FROM Urinalysis WHERE value1 = %s  AND master_account_id = %d AND actionFlag <> %d AND measureTime between %d and %d AND isTestCreateData = 0  ORDER BY value2 DESC";
				// An empty aggregate string is replaced by "0", and the value is normalized
				// through Float, so "4" becomes "4.0".
				sqls = dao.queryRaw(String.format(
						sql1,
						String.valueOf(Float.valueOf(TextUtils
								.isEmpty(max.get(0)[0]) ? "0" : max.get(0)[0])),
						mAccountId, 1201, from, now));

				List<String[]> list = sqls.getResults();
				if (list != null && list.size() > 0) {
					Urinalysis temp = new Urinalysis();

					// Starting at -1 lets the first row with a non-negative value2 take the lead.
					float maxBloodOxygen = -1;
					long tempMeasureTime = -1;
					String tempMeasureUID = null;
					for (int i = 0, max_list = list.size(); i < max_list; i++) {
						String[] s = list.get(i);

						if (s[0] == null) {
							continue;
						}

						float bloodOxygen = Float.valueOf(s[1]);
						Integer.valueOf(s[2]);
						long measuretime = Long.valueOf(s[3]);
						String measureUID = s[4];

						// 比较
						if (bloodOxygen >= maxBloodOxygen) {
							if (measuretime > tempMeasureTime) {
								tempMeasureUID = measureUID;
								tempMeasureTime = measuretime;
							}
							maxBloodOxygen = bloodOxygen;
						}

					}
					// If every row had a NULL value1, measureUID stays null on the returned
					// object.
					temp.setMeasureUID(tempMeasureUID);
					temp.invalidate();

					return temp;
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Mirror of queryMax using MIN(value1) and a <= test on value2, with the tracker starting at
	 * Integer.MAX_VALUE converted to float.
	 */
	@Override
	public Urinalysis queryMin(long endTime, long startTime) {
		if (!isValid()) {
			return null;
		}

		long now = endTime;
		long from = now - startTime;

		int mAccountId;

		mAccountId = getAccountAttached().getId();

		try {
			String sql = "SELECT MIN(value1) AS value1 FROM ( SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH ,  SUBSTR(measureTimeHelp , 1, 4 ) AS YEAR ,  measureTime, value1,value2,value3 ,measureUID"
					+ "   FROM Urinalysis"
					+ "  WHERE master_account_id = %d  AND isTestCreateData = 0 AND actionFlag <> %d"
					+ "  ORDER BY value2 AND value3 DESC"
					+ ") WHERE measureTime between %d and %d ";

			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper.getInstance()
					.getDao(Urinalysis.class);

			GenericRawResults<String[]> sqls = dao.queryRaw(String.format(sql,
					mAccountId, 1201, from, now));

			List<String[]> max = sqls.getResults();

			if (max != null && max.size() > 0 && max.get(0)[0] != null) {
				// 获取所有的记录，回去查找，看哪条记录是时间最大的那条
				String sql1 = "SELECT value1,value2,value3 ,measureTime,measureUID,SUBSTR(measureUID , 0, 5 ) AS YEAR ,SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH FROM Urinalysis WHERE value1 = %s  AND master_account_id = %d AND actionFlag <> %d AND measureTime between %d and %d AND isTestCreateData = 0  ORDER BY value2 DESC";
				sqls = dao.queryRaw(String.format(
						sql1,
						String.valueOf(Float.valueOf(TextUtils
								.isEmpty(max.get(0)[0]) ? "0" : max.get(0)[0])),
						mAccountId, 1201, from, now));

				List<String[]> list = sqls.getResults();
				if (list != null && list.size() > 0) {
					Urinalysis temp = new Urinalysis();

					float maxBloodOxygen = Integer.MAX_VALUE;
					long tempMeasureTime = -1;
					String tempMeasureUID = null;
					for (int i = 0, max_list = list.size(); i < max_list; i++) {
						String[] s = list.get(i);

						if (s[0] == null) {
							continue;
						}

						float bloodOxygen = Float.valueOf(s[1]);
						Integer.valueOf(s[2]);

						long measuretime = Long.valueOf(s[3]);
						String measureUID = s[4];

						// 比较
						if (bloodOxygen <= maxBloodOxygen) {
							if (measuretime > tempMeasureTime) {
								tempMeasureUID = measureUID;
								tempMeasureTime = measuretime;
							}
							maxBloodOxygen = bloodOxygen;
						}

					}
					temp.setMeasureUID(tempMeasureUID);
					temp.invalidate();

					return temp;
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public Urinalysis readYearMonthMin(int year, int month) {
		return null;
	}

	/**
	 * Loads every Urinalysis row of every account without filters; returns null on a SQL error.
	 */
	public static List<Urinalysis> prepareUpgradeData() {
		List<Urinalysis> source = null;
		try {
			Dao<Urinalysis, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(Urinalysis.class);
			source = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return source;
	}

	/**
	 * Writes each element back with createOrUpdate. Only the first element's type is checked, but
	 * every element is cast, so a later element of another type throws ClassCastException. A SQL
	 * error stops the remaining writes.
	 */
	public static void runUpgradeDataTransfer(Object[] source,
			Integer fromVersion, Integer ToVersion) {
		if (source == null || source.length <= 0)
			return;

		if (source[0] instanceof Urinalysis) {
			try {
				Dao<Urinalysis, Integer> dao = CloudDatabaseHelper
						.getInstance().getDao(Urinalysis.class);
				for (Object item : source) {
					dao.createOrUpdate((Urinalysis) item);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

}
