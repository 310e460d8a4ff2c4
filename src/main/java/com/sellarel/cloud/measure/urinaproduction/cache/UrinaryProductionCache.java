/*
 * Reads, summarises, packs and maintains urine-volume measurement rows stored through OrmLite for
 * the attached account. Most queries exclude rows with actionFlag 1201, and the per-account reads
 * also exclude test-created rows, then group by the yyyymmdd prefix of a time field to give
 * per-day totals. readMonthlyAllData builds a map of day totals and, for each day, calls
 * readOneDayData to fetch that day's rows. The static methods handle test-created rows kept for a
 * contact person: getGeguaSource selects them, getGeguaSourcePacked turns them into JSON, and
 * markGeguaRecordUploadComplete or delGeguaRecordComplete then updates or removes them.
 */
package com.sellarel.cloud.measure.urinaproduction.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrinaryProductionCache extends BaseMeasureCache<UrinaryProduction, LongStepable> {

	/**
	 * Monthly maps kept in memory between calls to addChildYearDataItem, getYnearChildData and
	 * clearChildYearData; the getter hands out this same list, so a caller's changes show up here.
	 */
	private List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> childYearData = new ArrayList<TreeMap<UrinaryProduction, List<UrinaryProduction>>>();

	// 时间区间load 数据(只是取总和记录，并非取某天的所有记录)
	public List<UrinaryProduction> read(long startMilliseconds, long endMilliseconds) {

		if (!isValid())
			return null;

		Calendar ca = Calendar.getInstance();
		// Cuts the end back to a whole multiple of a day in milliseconds, e.g. 90,000,000 becomes
		// 86,400,000, which gives end = 86,400 seconds.
		endMilliseconds = endMilliseconds - (endMilliseconds % 86400000l);
		long end = endMilliseconds / 1000l;

		List<UrinaryProduction> list = new ArrayList<UrinaryProduction>();

		StringBuilder builder = new StringBuilder("");
		builder.append("select sum(value1),measureTime,UP.ymd ");
		builder.append("from (select value1,abnormal,measureTime,substr(measureTimeHelp , 1, 8 ) as ymd ");
		builder.append("from urinaryproduction ");
		builder.append("where isTestCreateData=0  and master_account_id = "
				+ getAccountAttached().getId() + " and actionFlag <> 1201 ");
		// The window always starts at 0, so every row up to the end second counts; the outer query
		// keeps at most 33 day totals, newest day first.
		builder.append(" and measureTime between 0 and " + end + " ");
		builder.append(") as UP group by UP.ymd  order by up.ymd desc  limit 33;");

		try {
			Dao<UrinaryProduction, Integer> da = CloudDatabaseHelper
					.getInstance().getDao(parameterizedClazz);
			GenericRawResults<String[]> rawResults = da.queryRaw(builder
					.toString());
			if (rawResults != null) {
				for (String[] row : rawResults) {
					// A day whose sum is empty is skipped rather than stored as 0.
					if (TextUtils.isEmpty(row[0])) continue;
					UrinaryProduction entity = new UrinaryProduction();
					entity.setUrinaryProduction(parseValue(row[0]));
					// The day prefix gets six zeros appended, so the UID reads as yyyymmdd000000,
					// with the time part at zero.
					entity.setMeasureUID(row[2] + "000000");
					entity.invalidate();
					list.add(entity);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}

		return list;
	}

	/**
	 * Any text that Integer.valueOf rejects, including null or a decimal, comes back as 0.
	 */
	private int parseValue(String value1) {
		int intValue = 0;
		
		try {
			intValue = Integer.valueOf(value1);
		} catch (Exception e) {
			
		}
		
		return intValue;
	}

	/**
	 * Uses the current account from AccountProxy rather than the attached one, and returns the
	 * earliest measuretime, or null when the cache is invalid, no row matches or a query fails.
	 */
	public Long readFristMeasureTime() {

		if (!isValid())
			return null;

		String format = "SELECT measuretime FROM UrinaryProduction WHERE master_account_id = %d AND actionFlag<> %d  AND isTestCreateData = 0 ORDER BY measuretime ASC LIMIT 1;";
		String sqlString = String.format(format, AccountProxy.getInstance()
				.getCurrentAccount().getId(), 1201);

		try {
			Dao<UrinaryProduction, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(UrinaryProduction.class);
			GenericRawResults<String[]> rawResults = null;
			try {
				// A failing raw query returns null at once; a failure in getResults is caught by
				// the outer handler, which also ends in null.
				rawResults = dao.queryRaw(sqlString);
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			List<String[]> list = rawResults.getResults();

			if (list != null && list.size() > 0) {
				return Long.valueOf(list.get(0)[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public String packAdd(List<UrinaryProduction> urinarys) {
		if (urinarys == null || urinarys.size() == 0)
			return null;

		String result = null;
		JSONArray array = new JSONArray();
		try {
			for (UrinaryProduction urinary : urinarys) {
				JSONObject object = new JSONObject();
				object.put("measureuid", urinary.getMeasureUID());
				object.put("source", urinary.getSource());
				object.put("readme", urinary.getReadme());
				object.put("x", urinary.getX());
				object.put("y", urinary.getY());
				object.put("z", urinary.getZ());
				object.put("value1", urinary.getUrinaryProduction());
				array.put(object);
			}
			result = array.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public List<UrinaryProduction> getSource(Integer... actionFlag) {
		if (!isValid())
			return null;

		List<UrinaryProduction> list = null;
		try {
			Dao<UrinaryProduction, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(UrinaryProduction.class);
			QueryBuilder<UrinaryProduction, Integer> queryBuilder = dao
					.queryBuilder();
			queryBuilder.orderBy("measureTime", false);
			Where<UrinaryProduction, Integer> where = queryBuilder.where();
			where.eq("master_account_id", getAccountAttached().getId());
			where.and();
			where.eq("stateFlag", 1);
			where.and();
			where.in("actionFlag", (Object[]) actionFlag);
			where.and();
			where.eq("isTestCreateData", false);
			list = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Months in descending order; the first entry starts the union and the loop adds the other
	 * eleven.
	 */
	private String[] months = { "12", "11", "10", "09", "08", "07", "06", "05",
			"04", "03", "02", "01" };

	/***
	 * 计算并输出输出该年份月份统计
	 * 
	 * @param year
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {

		if (!isValid())
			return null;

		StringBuilder builder = new StringBuilder("");

		builder.append("select D.ym, ifnull(allcount,0) from ");

		builder.append("( ");

		builder.append("select '" + year + "12' as ym ");

		for (int i = 1; i < months.length; i++) {
			builder.append(" union select '" + year + months[i] + "' ");
		}

		builder.append(") as D left outer join ");

		// The inner query groups by day, so count(*) counts days that have data in each month, not
		// the readings taken on them.
		builder.append("( select count(*) as allcount, substr(ymd,1,6) ym, substr(ymd,1,4) as y from ");

		builder.append("( select substr(measureUID ,1,8) as ymd from UrinaryProduction ");

		// This statistic takes its day from the first eight characters of measureUID, whereas the
		// other reads take it from measureTimeHelp.
		builder.append(" where isTestCreateData = 0 and actionFlag<>1201 and master_account_id = "
				+ getAccountAttached().getId());

		builder.append(" group by ymd ) as yy ");

		builder.append(" where y = '" + year + "' ");

		builder.append("group by ym");
		builder.append(") as C ");
		builder.append(" on D.ym = C.ym ");
		builder.append("order by D.ym desc;");
		GenericRawResults<String[]> q = null;
		List<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();

		try {
			Dao<UrinaryProduction, Integer> da = CloudDatabaseHelper
					.getInstance().getDao(UrinaryProduction.class);
			Log.d("dev", builder.toString());
			q = da.queryRaw(builder.toString());

			List<String[]> result = q.getResults();

			for (int i = 0; i < result.size(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				String[] mapObj = result.get(i);
				map.put("month", mapObj[0].substring(mapObj[0].length() - 2));
				// Months with no data get 0 through ifnull and are padded to two digits, e.g. 3
				// becomes "03".
				map.put("all_count", String.format("%02d",
						Integer.valueOf(mapObj[1])));
				// The exception count is a constant "00" and is never computed.
				map.put("exception_count", "00");

				retList.add(map);
			}

			return retList;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The raw results are closed on every path, including the SQL-failure path that
			// returns null.
			if (q != null) {
				try {
					q.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same query as readFristMeasureTime, but an invalid cache gives -1 while no row or a query
	 * failure gives null.
	 */
	public Long readFirstMeasureTime() {

		if (!isValid())
			return -1l;

		String format = "SELECT measuretime FROM UrinaryProduction WHERE master_account_id = %d AND actionFlag<> %d AND isTestCreateData = 0 ORDER BY measuretime ASC LIMIT 1;";
		String sqlString = String.format(format, AccountProxy.getInstance()
				.getCurrentAccount().getId(), 1201);

		try {
			Dao<UrinaryProduction, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(UrinaryProduction.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(sqlString);
			List<String[]> list = rawResults.getResults();

			if (list != null && list.size() > 0) {
				return Long.valueOf(list.get(0)[0]);
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/***
	 * 加载内存yyyymmdd 的数据
	 */
	public void addChildYearDataItem(
			TreeMap<UrinaryProduction, List<UrinaryProduction>> item) {
		childYearData.add(item);
	}

	public List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> getYnearChildData() {
		return childYearData;
	}

	public void clearChildYearData() {
		childYearData.clear();
	}

	/***
	 * 读取某个月的所有数据
	 * 
	 * @param year
	 * @param month
	 */
	public TreeMap<UrinaryProduction, List<UrinaryProduction>> readMonthlyAllData(
			Integer year, Integer month) {

		if (!isValid())
			return null;

		TreeMap<UrinaryProduction, List<UrinaryProduction>> monthlyData = null;

		// Pads single-digit months so the key matches six characters of measureTimeHelp, e.g. year
		// Y and month 3 give Y followed by "03".
		String monthStr = month < 10 ? "0" + month : String.valueOf(month);
		String ym = year + monthStr;
		StringBuilder builder = new StringBuilder("");
		builder.append("select sum(value1),measureTime,UP.ymd ");
		builder.append("   from (   select value1,abnormal,measureTime,substr(measureTimeHelp , 1, 8 ) as ymd ,substr(measureTimeHelp,1,6) as ym ");
		builder.append("   from UrinaryProduction ");
		builder.append("   where isTestCreateData=0  and master_account_id = "
				+ getAccountAttached().getId() + " and actionFlag <> 1201 ");
		builder.append("   and ym = '" + ym + "' ");
		builder.append("   ) as UP ");
		builder.append("   group by UP.ymd ");
		builder.append("   order by up.ymd desc;");

		// Puts later measureTime first; it never returns 0, so no two entries are treated as the
		// same key.
		Comparator<UrinaryProduction> yearDatecomparator = new Comparator<UrinaryProduction>() {

			@Override
			public int compare(UrinaryProduction u1, UrinaryProduction u2) {

				return u1.getMeasureTime() > u2.getMeasureTime() ? -1 : 1;
			}
		};

		// A map is returned even when the query fails, in which case it is empty and not null.
		monthlyData = new TreeMap<UrinaryProduction, List<UrinaryProduction>>(
				yearDatecomparator);
		Dao<UrinaryProduction, Integer> da;
		try {
			da = CloudDatabaseHelper.getInstance().getDao(
					UrinaryProduction.class);
			GenericRawResults<String[]> rawResults = da.queryRaw(builder
					.toString());

			for (String[] row : rawResults) {
				if (row[0] != null) {
					UrinaryProduction entity = new UrinaryProduction();
					// Unlike read, a sum that Integer.valueOf rejects is not mapped to 0; the
					// resulting NumberFormatException is not caught by the SQL handler below.
					entity.setUrinaryProduction(Integer.valueOf(row[0]));
					entity.setMeasureUID(row[2] + "000000");
					entity.invalidate();
					// Runs one extra query per day that has data, giving that day's individual
					// rows as the map value.
					List<UrinaryProduction> childList = readOneDayData(row[2]);
					monthlyData.put(entity, childList);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return monthlyData;
	}

	/***
	 * 读取某天的所有数据
	 * 
	 * @param day
	 */
	public List<UrinaryProduction> readOneDayData(String day) {
		List<UrinaryProduction> urinarylist = null;

		StringBuilder builder = new StringBuilder("");
		builder.append("select value1,measureUID,id,recordID ");
		builder.append(" from ( ");
		builder.append("select recordID,value1,measureUID,substr(measureTimeHelp , 1, 8 ) as ymd ,substr(measureTimeHelp , 1, 14) as ymdhms ,id ");
		builder.append(" from UrinaryProduction ");
		builder.append(" where isTestCreateData=0  and master_account_id = "
				+ getAccountAttached().getId() + " and actionFlag <> 1201 ");
		builder.append(" and ymd = ? ");
		builder.append(") as UP ");
		// The fourteen-character timestamp puts the day's readings latest first.
		builder.append(" order by up.ymdhms desc;");

		urinarylist = new ArrayList<UrinaryProduction>();
		Dao<UrinaryProduction, Integer> dao;
		try {
			dao = CloudDatabaseHelper.getInstance().getDao(
					UrinaryProduction.class);
			// the day is bound as a query argument
			GenericRawResults<String[]> rawResults = dao.queryRaw(builder
					.toString(), day);

			for (String[] rawResult : rawResults) {
				// Rows without a value or an id are dropped; a record ID that cannot be parsed is
				// stored as null.
				if (rawResult[0] != null && rawResult[2] != null) {
					UrinaryProduction entity = new UrinaryProduction();
					entity.setUrinaryProduction(Integer.valueOf(rawResult[0]));
					entity.setMeasureUID(rawResult[1]);
					entity.invalidate();
					entity.setId(Integer.valueOf(rawResult[2]));

					try {
						entity.setRecordID(Integer.valueOf(rawResult[3]));
					} catch (Exception ignore) {
						entity.setRecordID(null);
					}

					urinarylist.add(entity);
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		}

		// Returns an empty list, not null, when the query fails.
		return urinarylist;
	}

	/**
	 * 获取小便测量代测数据
	 * 
	 * @param dataCreateId
	 * @param targetCp
	 * @return
	 */
	public static String getGeguaSourcePacked(int dataCreateId,
			ContactPerson targetCp, int actionFlag) {
		List<UrinaryProduction> gugeData = getGeguaSource(dataCreateId,
				targetCp, actionFlag);
		if (gugeData != null && gugeData.size() > 0) {
			Log.v(UrinaryProductionCache.class.getSimpleName(), "[代测数据同步]["
					+ dataCreateId + "]替<" + targetCp.getContactPersonID()
					+ ">代测的数据条目为：" + gugeData.size() + "条");
			JSONArray array = new JSONArray();
			try {
				for (UrinaryProduction urinary : gugeData) {
					JSONObject object = new JSONObject();
					object.put("measureuid", urinary.getMeasureUID());
					object.put("source", urinary.getSource());
					object.put("readme", urinary.getReadme());
					object.put("x", urinary.getX());
					object.put("y", urinary.getY());
					object.put("z", urinary.getZ());
					object.put("state", urinary.getAbnormal());
					object.put("value1", urinary.getUrinaryProduction());
					array.put(object);
				}

				return array.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 获取小便测量代测数据
	 * 
	 * @param accountId
	 * @param contactPersonid
	 * @return
	 */
	public static List<UrinaryProduction> getGeguaSource(int accountId,
			ContactPerson contactPersonid, int actionFlag) {
		List<UrinaryProduction> list = null;
		try {
			Dao<UrinaryProduction, Integer> dao = CloudDatabaseHelper
					.getInstance().getDao(UrinaryProduction.class);
			QueryBuilder<UrinaryProduction, Integer> queryBuilder = dao
					.queryBuilder();
			queryBuilder.orderBy("measureTime", false);
			Where<UrinaryProduction, Integer> where = queryBuilder.where();
			where.eq("master_account_id", contactPersonid.getBelongAccount()
					.getId());
			where.and();
			where.eq("master_contact_person_id", contactPersonid.getId());
			where.and();
			where.eq("dataCreateID", accountId);
			where.and();
			where.eq("stateFlag", 1);
			where.and();
			where.eq("actionFlag", actionFlag);
			where.and();
			where.eq("isTestCreateData", true);
			list = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 标记指定的代测数据完成
	 * 
	 * @param measureUids
	 * @param recordIds
	 * @return
	 */
	public static boolean markGeguaRecordUploadComplete(
			String[] measureUids, int[] recordIds) {
		if (measureUids == null || measureUids.length == 0)
			return false;

		boolean marked = false;
		for (int i = 0; i < measureUids.length; i++) {
			try {
				Dao<UrinaryProduction, Integer> dao = CloudDatabaseHelper.getInstance().getDao(UrinaryProduction.class);
				QueryBuilder<UrinaryProduction, Integer> queryBuilder = dao.queryBuilder();
				Where<UrinaryProduction, Integer> where = queryBuilder.where();

				where.eq("measureUID", measureUids[i]);
				where.and();
				where.eq("isTestCreateData", true);
				where.and();
				where.ne("actionFlag", 1201);

				// Only the first test-created row with that UID whose actionFlag is not 1201 is
				// touched.
				UrinaryProduction entity = dao.queryForFirst(queryBuilder.prepare());

				// 没有对应的实体，可能该条记录已经被删除
				if (entity != null) {
					// 如果曾经的代测数据被删除了，那么缓存也没有必要保留
					if (entity.getBelongContactPerson() == null) {
						// A row whose contact person is gone is deleted instead of updated.
						dao.delete(entity);
					} else {
						entity.setRecordID(recordIds[i]);
						entity.setActionFlag(1000);
						// Moving stateFlag to 2 takes the row out of getGeguaSource, which only
						// selects stateFlag 1.
						entity.setStateFlag(2);
						dao.createOrUpdate(entity);
					}
				}

				// Set after any iteration that runs without an SQL error, even when no row was
				// found, so true means at least one UID was processed.
				marked = true;
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return marked;
	}

	/**
	 * 清理没有用的代测数据
	 * 
	 * @param accountId
	 * @param pendingDeleteContactPersonId
	 */
	public static void delGeguaRecordComplete(int accountId,
			int pendingDeleteContactPersonId) {
		try {
			DeleteBuilder<UrinaryProduction, Integer> deleteBuilder = CloudDatabaseHelper
					.getInstance().getDao(UrinaryProduction.class)
					.deleteBuilder();
			Where<UrinaryProduction, Integer> where = deleteBuilder.where();
			where.eq("isTestCreateData", true);
			where.and();
			where.eq("master_account_id", accountId);
			where.and();
			where.eq("master_contact_person_id",
					pendingDeleteContactPersonId);
			deleteBuilder.setWhere(where);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads every row of the table with no filter; returns null when the query fails.
	 */
	public static List<UrinaryProduction> prepareUpgradeData() {
		List<UrinaryProduction> oldDB = null;
		Dao<UrinaryProduction, Integer> dao;
		try {
			dao = CloudDatabaseHelper.getInstance().getDao(UrinaryProduction.class);
			oldDB = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return oldDB;
	}

	@SuppressWarnings("unchecked")
	public static void runUpgradeDataTransfer(Object[] oldEntities,
			Integer currentVersion, Integer targetVersion) {

		// Only the first element's type is checked; a later element of another type makes the cast
		// below throw ClassCastException.
		if (oldEntities != null && oldEntities.length > 0
				&& oldEntities[0] instanceof UrinaryProduction) {
			Dao<UrinaryProduction, Integer> dao;
			try {
				dao = CloudDatabaseHelper.getInstance().getDao(
						UrinaryProduction.class);

				for (Object oldEntity : oldEntities) {
					UrinaryProduction oldPacket = (UrinaryProduction) oldEntity;
					// createOrUpdate writes each row back, inserting it or updating it by its id.
					dao.createOrUpdate(oldPacket);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

}
