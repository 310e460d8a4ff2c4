/*
 * Stores and reads ECG measurement Record rows, and EcgSegment rows, in the local database through
 * ORMLite DAOs taken from CloudDatabaseHelper. It offers lookups by id or measureUID,
 * account-scoped queries, raw-SQL monthly and yearly statistics, JSON packing for upload, and
 * copying rows during an upgrade. Several instance reads first check isValid() from the base class
 * and then use getAccountAttached(); the static methods skip that check. Every database method
 * catches SQLException, prints it and returns null, false or a partial result instead of throwing.
 * The flush methods write only items whose isInvalidate() is true, and they do so through
 * createOrUpdate.
 */
package com.sellarel.cloud.measure.electrocardiogram.cache;

import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.util.Args;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordCache extends BaseMeasureCache<Record, LongStepable> {

	/**
	 * 不支持分页读取，始终返回null。
	 */
	@Override
	public List<Record> read(Paging<LongStepable> paging) {
		return null;
	}

	/**
	 * Static and not gated by isValid(). Matches the "id" column and returns the first hit, or
	 * null when nothing matches or the query throws.
	 */
	public static Record queryForId(long recordId) {
		Record record = null;
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					Record.class);
			QueryBuilder<Record, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.where().eq("id", recordId);
			record = dao.queryForFirst(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return record;
	}

	/**
	 * Returns null when isValid() fails, when no row matches, or on SQLException. Rows whose
	 * actionFlag equals 1201 are skipped. There is no orderBy, so with several matches the
	 * database decides which row comes first.
	 */
	public Record read(String uid) {
		Record r = null;
		if (!isValid()) {
			return r;
		}
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					Record.class);
			QueryBuilder<Record, Long> queryBuilder = dao.queryBuilder();
			Where<Record, Long> where = queryBuilder.where();
			where.eq("measureUID", uid);
			where.and();
			where.ne("actionFlag", 1201);
			List<Record> records = dao.query(queryBuilder.prepare());
			if (records != null && records.size() > 0) {
				r = records.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return r;
	}

	@Override
	public List<Record> read() {
		List<Record> records = null;
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					Record.class);
			QueryBuilder<Record, Long> queryBuilder = dao.queryBuilder();
			records = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * Returns all rows, newest measureTime first, with no account, state or actionFlag filter.
	 */
	public List<Record> readUploadData() {
		List<Record> records = null;
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					Record.class);
			QueryBuilder<Record, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("measureTime", false);
			records = dao.query(queryBuilder.prepare());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * 根据measureUID查询
	 */
	public Record readByMeasureUID(String measureUID) {
		// Unlike read(String), this keeps rows whose actionFlag is 1201 and does not check
		// isValid(). The lock is this instance's monitor, so it does not exclude the static
		// synchronized updateRecord, which locks RecordCache.class.
		synchronized (this) {
			Record record = null;
			try {
				Dao<Record, Long> dao = CloudDatabaseHelper.getInstance()
						.getDao(Record.class);
				QueryBuilder<Record, Long> queryBuilder = dao.queryBuilder();
				queryBuilder.where().eq("measureUID", measureUID);
				List<Record> records = dao.query(queryBuilder.prepare());
				if (records != null && records.size() != 0) {
					record = records.get(0);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return record;
		}
	}

	/**
	 * Returns true whenever delete did not throw; the deleted-row count that delete returns is
	 * ignored, so a record with no matching row still yields true.
	 */
	public static boolean removeRecord(Record record) {
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					Record.class);
			dao.delete(record);

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Inserts a new row. True means only that create did not throw; its row count is not checked.
	 */
	public static boolean persist(Record record) {
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					Record.class);
			dao.create(record);

			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Static synchronized, so concurrent updateRecord calls are serialized on RecordCache.class.
	 * The update matches the row by its id.
	 */
	public static synchronized boolean updateRecord(Record record) {
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					Record.class);
			dao.update(record);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void setProxyPerson(ContactPerson mContactPerson2) {
		super.setProxyPerson(mContactPerson2);
	}

	/**
	 * 将测量结果转换为JSON
	 * 
	 * @param records
	 *            records to convert
	 * @return records as JSON, or null if there are none
	 */
	public String convert2JSON(List<Record> records) {
		// Returns null for both a null list and an empty list, so callers cannot tell "nothing to
		// send" from a failure.
		if (records == null || records.size() == 0) {
			return null;
		}

		JSONArray jsonArray = new JSONArray();
		try {

			// Each record becomes one object with five keys. A JSONException on any record
			// abandons the whole array and the method returns null.
			for (Record record : records) {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("measureuid", record.getMeasureUID());
				jsonObject.put("source", record.getSource());
				jsonObject.put("readme", record.getReadme());
				jsonObject.put("x", record.getX());
				jsonObject.put("y", record.getY());
				jsonArray.put(jsonObject);
			}

			return jsonArray.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void flush(EcgSegment s) {
		// Rejects a null segment before any database access. A segment not marked invalidate is
		// silently ignored.
		Args.notNull(s, "item");
		try {
			Dao<EcgSegment, Long> dao = CloudDatabaseHelper.getInstance()
					.getDao(EcgSegment.class);
			if (s.isInvalidate())
				dao.createOrUpdate(s);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新缓存到持久层。
	 */
	@Override
	public void flush() {
		// Writes each invalidated item from the cache snapshot. A SQLException stops the loop, but
		// rows already written stay written.
		Args.notNull(snapshot(), "snapshot");
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					parameterizedClazz);

			for (Record item : snapshot()) {
				if (item.isInvalidate()) {
					dao.createOrUpdate(item);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据提供的列表做持久化操作，只写入被标记为失效的数据。
	 */
	@Override
	public void flush(List<Record> list) {
		Args.notNull(list, "list");
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					parameterizedClazz);
			// The caller must pass an ArrayList, because any other List type fails this cast with
			// a ClassCastException that is not caught. The loop walks a shallow copy, so the
			// caller's list can change meanwhile, but the Record objects are shared.
			@SuppressWarnings("unchecked")
			List<Record> catchs = (List<Record>) ((ArrayList<Record>) list)
					.clone();
			for (Record item : catchs) {
				if (item.isInvalidate())
					dao.createOrUpdate(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public List<Record> getSource(Integer... actionFlag) {
		List<Record> list = null;
		if (!isValid()) {
			return list;
		}

		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					Record.class);
			QueryBuilder<Record, Long> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("measureTime", false);
			Where<Record, Long> where = queryBuilder.where();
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

	@Override
	public String packAdd(List<Record> t) {
		// Packs each record as its measureuid, value1 (Base64 of the heart-rate thumbnail) and
		// value2 (Base64 of the event list). A null array is replaced by an empty one, which
		// encodes to "". Base64.DEFAULT wraps output lines, so long values contain line breaks.
		if (t == null || t.size() == 0) {
			return null;
		}

		JSONArray jsonArray = new JSONArray();
		try {
			for (Record record : t) {
				String measureuid = record.getMeasureUID();

				byte[] event = record.getEventList();
				byte[] thumb = record.getHeartRateThumbnail();
				if (event == null)
					event = new byte[0];
				if (thumb == null)
					thumb = new byte[0];

				JSONObject jsonObject = new JSONObject();

				try {
					jsonObject.put("measureuid", measureuid);
					String value1 = Base64.encodeToString(thumb, Base64.DEFAULT);
					String value2 = Base64.encodeToString(event, Base64.DEFAULT);
					jsonObject.put("value1", value1);
					jsonObject.put("value2", value2);
					// The value_duration key is sent only for a positive duration; zero or a
					// negative duration omits it.
					if (record.getDuration() > 0) {
						jsonObject.put("value_duration", record.getDuration());
					}
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					// A JSONException here drops only this record; the array still holds the
					// records packed so far.
					e.printStackTrace();
				}
			}
			return jsonArray.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public Long readFristMeasureTime() {
		// Returns 0 when isValid() fails, but null when no row exists or the query throws. The
		// account comes from AccountProxy's current account, not from getAccountAttached() as in
		// the other queries.
		if (!isValid()) {
			return 0L;
		}
		int accountId = AccountProxy.getInstance().getCurrentAccount().getId();

		String SQL_MONTHLY = "SELECT measuretime FROM record WHERE master_account_id = %d AND actionFlag<> %d "
				+ " AND isTestCreateData = 0" + " ORDER BY measuretime ASC LIMIT 1;";
		// The account id and 1201 fill the two %d slots. The query then yields the single earliest
		// measuretime, with actionFlag-1201 rows and test rows excluded.
		SQL_MONTHLY = String.format(SQL_MONTHLY, accountId, 1201);
		GenericRawResults<String[]> result = null;
		Long firstTime = null;
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(Record.class);
			result = dao.queryRaw(SQL_MONTHLY);
			List<String[]> sqlResult = result.getResults();
			if (sqlResult != null && sqlResult.size() > 0) {
				firstTime = Long.valueOf(sqlResult.get(0)[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return firstTime;
	}

	/**
	 * 查询指定年月下的所有数据。
	 * 
	 * @param year
	 *            年份
	 * @param month
	 *            月份
	 */
	public List<Record> readMonthlyAllData(int year, int month) {
		if (!isValid()) {
			return null;
		}

		// Zero-pads the month to two characters to match the SQL substring, e.g. 3 becomes "03"
		// and 11 stays "11".
		String suffix = month < 10 ? "0" + month : String.valueOf(month);

		int accountId = getAccountAttached().getId();
		List<Record> records = new ArrayList<Record>();
		// substr is 1-based, so characters 1 to 4 of measureTimeHelp are read as the year and
		// characters 5 to 6 as the month. measureTimeHelp must therefore start with four year
		// digits followed by two month digits. Both year and month are compared as text.
		String SQL_MONTHLY = "SELECT recordID,measureUID, duration,heartRateThumbnail,"
				+ "eventList,id,fulldataFlag FROM "
				+ "( SELECT substr(measureTimeHelp , 5, 2 ) AS month,"
				+ "substr(measureTimeHelp,1,4) AS year ,* FROM record "
				+ "WHERE master_account_id='%d'  AND isTestCreateData = 0 "
				+ "AND actionFlag<> %d) AS total WHERE  "
				+ "year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";
		SQL_MONTHLY = String.format(SQL_MONTHLY, accountId, 1201, year,
				suffix);
		GenericRawResults<Object[]> result = null;
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(Record.class);
			// The seven DataTypes must follow the order of the seven selected columns, because the
			// loop below casts index 0 to 6 by that same order.
			result = dao.queryRaw(SQL_MONTHLY, new DataType[] { DataType.INTEGER, DataType.STRING, DataType.LONG,
					DataType.BYTE_ARRAY, DataType.BYTE_ARRAY, DataType.INTEGER, DataType.INTEGER });
			List<Object[]> sqlResultList = result.getResults();
			// The list is created before the try, so no rows, or a SQLException, gives an empty or
			// partial list rather than null. Only a failed isValid() returns null.
			if (sqlResultList != null) {
				int size = sqlResultList.size();
				for (int i = 0; i < size; i++) {
					Object[] sqlResult = sqlResultList.get(i);
					Record record = new Record();
					record.setRecordID((Integer) sqlResult[0]);
					record.setMeasureUID((String) sqlResult[1]);
					record.setDuration((Long) sqlResult[2]);
					record.setHeartThumbnail((byte[]) sqlResult[3]);
					record.setEventList((byte[]) sqlResult[4]);
					record.setId((Integer) sqlResult[5]);
					record.setFulldataFlag((Integer) sqlResult[6]);
					records.add(record);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return records;
	}

	/**
	 * 这是读取年数据
	 * 
	 * @param year
	 *            年份
	 */
	public List<HashMap<String, String>> readStatListByYear(int year) {
		if (!isValid()) {
			return null;
		}

		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = null;
		int accountId = getAccountAttached().getId();
		GenericRawResults<String[]> result = null;

		String[] months = null;
		String SQL_YEAR = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";
		String query_year_statistics = "SELECT A.MEASURECOUNT, A.MONTH, "
				+ "IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT "
				+ "FROM  "
				+ " (SELECT COUNT(MONTH) AS MEASURECOUNT,  "
				+ " MONTH FROM "
				+ " (  SELECT substr(measureTimeHelp , 5, 2 ) "
				+ " AS MONTH "
				+ " FROM "
				+ " record "
				+ " WHERE master_account_id = %d AND actionFlag<> %d "
				+ " AND isTestCreateData = 0 AND "
				+ " substr(measureTimeHelp,1,4) = '%d' ) "
				+ " GROUP BY MONTH ) "
				+ " AS A LEFT OUTER JOIN " + " (SELECT COUNT(MONTH) AS "
				+ "ABNORMALCOUNT, MONTH FROM (  SELECT substr(measureTimeHelp , 5, 2 ) "
				+ " AS MONTH , "
				+ "abnormal  FROM "
				+ " record "
				+ "  WHERE master_account_id = %d AND actionFlag<> %d "
				+ "AND isTestCreateData = 0 AND abnormal <> 0 AND "
				+ " substr(measureTimeHelp,1,4) = '%d'"
				+ ") GROUP BY MONTH) "
				+ " AS B ON A.MONTH = B.MONTH )";

		// For the current year the month list has getCurrentMonth() + 1 entries, so a return value
		// of 4 gives "01" to "05". Any other year gets all 12 months.
		if (year == TimeUtils.getCurrentYear()) {
			months = new String[TimeUtils.getCurrentMonth() + 1];
		} else {
			months = new String[12];
		}

		// Build a derived table listing every month of the year to join the counts against
		for (int i = 0; i < months.length; i++) {
			if (i < 9) {
				months[i] = "0" + (i + 1);
			} else {
				months[i] = String.valueOf((i + 1));
			}

			// Only the first SELECT names the column MONTH; the UNION ALL branches take that name
			// from it.
			if (i == 0) {
				SQL_YEAR += "SELECT '" + months[i] + "' AS MONTH ";
			} else {
				SQL_YEAR += " UNION ALL SELECT '" + months[i] + "'";
			}
		}

		// The month list D is left-joined to the counts C. Months with no measurements still
		// appear, and IFNULL turns their counts into 0. Rows come out latest month first.
		query_year_statistics = SQL_YEAR + ") AS D LEFT OUTER JOIN ("
				+ (query_year_statistics + "AS C ON D.MONTH = C.MONTH ")
				+ "ORDER BY D.MONTH DESC";

		// The six %d slots take account id, 1201 and year for subquery A, then the same three for
		// subquery B. The month literals contain no % signs, so they do not disturb the format.
		query_year_statistics = String.format(query_year_statistics, accountId,
				1201, year,
				accountId, 1201,
				year);

		Dao<Record, Long> dao;
		try {
			dao = CloudDatabaseHelper.getInstance().getDao(Record.class);

			result = dao.queryRaw(query_year_statistics);
			List<String[]> sqlResultList = result.getResults();
			// Each row becomes a map with the zero-padded month, the total count and the count of
			// rows whose abnormal is nonzero, all as strings.
			for (int i = 0; i < sqlResultList.size(); i++) {
				map = new HashMap<String, String>();
				String[] sqlResult = sqlResultList.get(i);
				map.put("month", sqlResult[0]);
				map.put("all_count", sqlResult[1]);
				map.put("exception_count", sqlResult[2]);
				list.add(map);
			}
		} catch (SQLException e) {
			// Unlike readMonthlyAllData, a SQLException here discards any partial result and
			// returns null.
			e.printStackTrace();
			list = null;
		}

		return list;
	}

	/**
	 * 准备心电升级时候需要的数据。
	 */
	public static List<Record> prepareUpgradeData() {
		// Reads every Record row for all accounts; returns null on SQLException.
		List<Record> items = null;
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(
					Record.class);
			items = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return items;
	}

	public static void runUpgradeDataTransfer(Object[] datas, Integer srcVersion, Integer targetVersion) {
		// Only the first element's type is checked. A non-Record element later in the array fails
		// the cast with an uncaught ClassCastException.
		if (datas == null || datas.length == 0 || !(datas[0] instanceof Record)) {
			return;
		}
		try {
			Dao<Record, Long> dao = CloudDatabaseHelper.getInstance().getDao(Record.class);
			// Each record is inserted or updated by id. A SQLException stops the rest of the
			// transfer, but rows already written are kept.
			for (Object src : datas) {
				Record item = (Record) src;
				dao.createOrUpdate(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
