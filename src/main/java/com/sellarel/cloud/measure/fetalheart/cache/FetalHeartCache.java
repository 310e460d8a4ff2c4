/*
 * Reads and writes fetal heart measurements in the local database through ORMLite. Most reads are
 * scoped to the attached account. Paged reads, per-month lists and counts, and the earliest
 * measure time skip test-created rows and rows whose actionFlag is 1201 or 1002. getSource picks
 * rows with stateFlag 1 and the given actionFlag values, and getSourcePacked turns flag 1001 into
 * a JSON add payload and flag 1201 into a comma list of record IDs. The static methods ignore the
 * account and serve single lookups and a data upgrade pass.
 */
package com.sellarel.cloud.measure.fetalheart.cache;

import android.util.Base64;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 胎心仪测量数据缓存
 * 
 */
public class FetalHeartCache extends BaseMeasureCache<FetalHeart, LongStepable> {

	/**
	 * 根据account,分页起始页码与分页大小获得一个完整的分页清单。
	 * 
	 * @param paging
	 * @return 分页数据
	 */
	@Override
	public List<FetalHeart> read(Paging<LongStepable> paging) {
		List<FetalHeart> data = null;

		// A null paging, a negative page size or no attached account returns null rather than an
		// empty list, so callers must handle null.
		if (paging == null || paging.getPageSize() < 0 || getAccountAttached() == null) {
			return data;
		} else {
			try {
				Dao<FetalHeart, LongStepable> dao = (Dao<FetalHeart, LongStepable>) CloudDatabaseHelper.getInstance().getDao(FetalHeart.class);
				QueryBuilder<FetalHeart, LongStepable> queryBuilder = dao.queryBuilder();
				// Rows come newest first, and the limit caps the page; the between window taken
				// from the paging object picks which slice of measureTime this page covers.
				queryBuilder.orderBy("measureTime", false);
				queryBuilder.limit((long) paging.getPageSize());
				Where<FetalHeart, LongStepable> where = queryBuilder.where();
				where.eq("master_account_id", getAccountAttached().getId());
				where.and();
				where.between("measureTime", LongStepable.getMinValue(paging), LongStepable.getMaxValue(paging));
				where.and();
				where.eq("isTestCreateData", false);
				where.and();
				where.ne("actionFlag", 1002);
				where.and();
				where.ne("actionFlag", 1201);
				PreparedQuery<FetalHeart> preparedQuery = queryBuilder.prepare();
				data = dao.query(preparedQuery);
			} catch (SQLException e) {
				// On a database error data stays null, the same result as the early return.
				e.printStackTrace();
			}
		}
		return data;
	}

    /**
     * 按照年份取得list
     */
    public List<HashMap<String, String>> readStatListByYear(int year) {
        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        // Without an account the result is null, not an empty list.
        if (getAccountAttached() == null) {
            data = null;
        } else {
            final int id = getAccountAttached().getId();

            String query = "SELECT D.MONTH,"
                    + "IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,"
                    + "IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT " + "FROM (";

            String[] monthArray = null;
            // For the current year only months up to the current one are listed; for example, if
            // TimeUtils.getCurrentMonth() returns 4, the array holds five entries, "01" to "05".
            if (year == TimeUtils.getCurrentYear()) {
                monthArray = new String[TimeUtils.getCurrentMonth() + 1];
            } else {
                monthArray = new String[12];
            }

            for (int i = 0; i < monthArray.length; i++) {
                // Pads to two digits to match substr(measureTimeHelp,5,2): i=8 gives "09", i=9
                // gives "10".
                if (i < 9) {
                    monthArray[i] = "0" + (i + 1);
                } else {
                    monthArray[i] = (i + 1) + "";
                }
                // Builds an inline month table D. The first SELECT names the column MONTH and each
                // UNION ALL row takes that name, so every listed month appears even with no
                // measurements.
                if (i == 0) {
                    query += "SELECT '"
                            + monthArray[i]
                            + "' AS MONTH ";
                } else {
                    query += " UNION ALL SELECT '" + monthArray[i] + "'";
                }

            }

            // D is left-joined to C. A counts this account's qualifying rows per month, and B
            // counts all of the account's rows in that year per month, joined on the same key.
            // Months with no match get 0 through IFNULL. The year comes from the first four
            // characters of measureTimeHelp and the month from characters five and six.
            query += ") AS D LEFT OUTER JOIN (" +
                    "SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT " +
                    "FROM   (SELECT COUNT(MONTH) AS MEASURECOUNT,   MONTH FROM  (" +
                    "  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH " +
                    " FROM  %s " +
                    " WHERE master_account_id = %d AND actionFlag <> %d" +
                    " AND actionFlag <> %d " +
                    " AND isTestCreateData = 0 " +
                    " AND substr(measureTimeHelp,1,4) = '%d' " +
                    " ) " +
                    " GROUP BY MONTH )  AS A LEFT OUTER JOIN " +
                    " (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM (" +
                    "  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal " +
                    " FROM  %s  " +
                    " WHERE master_account_id = %d AND  substr(measureTimeHelp,1,4) = '%d') " +
                    "GROUP BY MONTH)  AS B ON A.MONTH = B.MONTH )AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC";

            // Arguments fill the placeholders in order: table, account id, the two excluded
            // actionFlag values and the year, then table, id and year again for subquery B.
            query = String.format(query, "FetalHeart", id, 1201,
                    1002, year, "FetalHeart", id, year);
            try {
                Dao<FetalHeart, LongStepable> dao = (Dao<FetalHeart, LongStepable>)
                        CloudDatabaseHelper.getInstance().getDao(FetalHeart.class);
                GenericRawResults<String[]> rawResults = dao.queryRaw(query);
                List<String[]> results = rawResults.getResults();
                HashMap<String, String> itemData;
                // Only the month and measurement count columns are copied into each map; rows
                // arrive latest month first because of ORDER BY D.MONTH DESC.
                for (int i = 0; i < results.size(); i++) {
                    itemData = new HashMap<String, String>();
                    itemData.put("month", (results.get(i))[0]);
                    itemData.put("all_count", (results.get(i))[1]);
                    data.add(itemData);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                // A database error turns the whole result into null, dropping any rows already
                // added.
                data = null;
            }
        }
        return data;
    }

	/**
	 * 根据月份读取数据
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public List<FetalHeart> readMonthlyAllData(Integer year, Integer month) {
		List<FetalHeart> data = null;
		String newDate = "";
		// Zero-pads the month, so 3 becomes "03", for the text comparison against the month cut
		// from measureTimeHelp.
		if (month < 10) {
			newDate = "0" + month;
		} else {
			newDate = String.valueOf(month);
		}

		if (getAccountAttached() == null) {
			data = null;
		} else {
			int id = getAccountAttached().getId();

			data = new ArrayList<FetalHeart>();
			try {
				Dao<FetalHeart, LongStepable> dao = (Dao<FetalHeart, LongStepable>) CloudDatabaseHelper.getInstance().getDao(FetalHeart.class);
				String query = "SELECT id,data,measuretime,readme,recordID,measureUID,measure_duration,avgFetal  FROM "
						+ "( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* FROM fetalheart"
						+ " WHERE master_account_id='%d' "
						+ " AND isTestCreateData = 0 AND actionFlag<> %d AND actionFlag <> %d) AS total WHERE  year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";
				// The DataType array gives one type per selected column, in order, so each row
				// comes back as Integer, byte[], Long, String and so on, matching the casts below.
				GenericRawResults<Object[]> rawResults = dao.queryRaw(
						String.format(query, id, 1201, 1002, year, newDate),
						new DataType[] { DataType.INTEGER, DataType.BYTE_ARRAY, DataType.LONG, DataType.STRING, DataType.INTEGER, DataType.STRING, DataType.INTEGER, DataType.INTEGER });
				List<Object[]> results = rawResults.getResults();
				if (results != null) {
					int count = results.size();
					for (int i = 0; i < count; i++) {
						Object[] resultArray = results.get(i);
						// Rows without an id are skipped.
						if (resultArray[0] != null) {
							FetalHeart fhr = new FetalHeart();
							fhr.setId((Integer) resultArray[0]);
							fhr.setBytes((byte[]) resultArray[1]);
							fhr.setReadme((String) resultArray[3]);
							fhr.setRecordID((Integer) resultArray[4]);
							fhr.setMeasureUID((String) resultArray[5]);
							// 测量时间（index 2）由measureUID算出
							fhr.invalidate();
							fhr.setMeasureDuration((Integer) resultArray[6]);
							fhr.setAvgFetal((Integer) resultArray[7]);
							data.add(fhr);
						}
					}
				}

			} catch (SQLException e) {
				// On error the list built so far is returned, possibly empty; only a missing
				// account yields null.
				e.printStackTrace();
			}
		}
		return data;

	}

	/**
	 * 按照月份统计数据个数
	 * 
	 * @param year
	 * @param monthInt
	 * @return
	 */
	public int readMonthMeasureCounts(int year, int monthInt) {
		// Same zero padding as readMonthlyAllData, so the text match against the substring month
		// works.
		String month = monthInt < 10 ? "0" + monthInt : "" + monthInt;
		int count = 0;
		String query = "SELECT count(*)  FROM " + " ( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,*"
				+ "   FROM FetalHeart WHERE master_account_id = %d "
				+ " AND isTestCreateData = 0 AND actionFlag <> %d AND actionFlag <> %d ) AS TOTAL " + "  WHERE  year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";

		// Without an account the count is 0, the same as a month with no records.
		if (getAccountAttached() == null) {
			return count;
		}
		try {
			Dao<FetalHeart, LongStepable> dao = (Dao<FetalHeart, LongStepable>) CloudDatabaseHelper.getInstance().getDao(FetalHeart.class);
			GenericRawResults<String[]> rawResults = dao.queryRaw(String.format(query, getAccountAttached().getId(), 1201, 1002, year, month));
			List<String[]> results = rawResults.getResults();
			if (results != null && results.size() > 0) {
				String[] resultArray = results.get(0);
				// count(*) yields a single row, whose text value is parsed to int.
				count = Integer.valueOf(resultArray[0]);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获得创建时间最早的一条记录
	 * 
	 * @return
	 */
	public Long readFirstMeasureTime() {
		// Null means there is no account or no matching record.
		Long firstMeasureTime = null;
		if (getAccountAttached() == null) {
			firstMeasureTime = null;
		} else {
			String query = "SELECT measuretime FROM fetalheart WHERE master_account_id = %d AND actionFlag<> %d AND actionFlag <> %d  AND isTestCreateData = 0  ORDER BY measuretime ASC LIMIT 1;";

			try {
				Dao<FetalHeart, LongStepable> dao = (Dao<FetalHeart, LongStepable>) CloudDatabaseHelper.getInstance().getDao(FetalHeart.class);
				GenericRawResults<String[]> rawResults = dao.queryRaw(String.format(query, getAccountAttached().getId(), 1201, 1002));
				List<String[]> results = rawResults.getResults();

				if (results != null && results.size() > 0) {
					String[] resultArray = results.get(0);
					String measuretime = resultArray[0];
					// The earliest row comes first through ORDER BY measuretime ASC LIMIT 1, and
					// its text is parsed as a Long.
					firstMeasureTime = Long.valueOf(measuretime);
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return firstMeasureTime;
	}

	/**
	 * 将待新增的记录打包为上传用的JSON数组字符串
	 * 
	 * @return
	 */
	@Override
	public String packAdd(List<FetalHeart> list) {
		// Null or empty input gives null, not "[]"; a JSONException also leaves the result null.
		if (list == null || list.size() == 0) {
			return null;
		}

		String data = null;
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject;

		try {
			for (FetalHeart fhr : list) {
				jsonObject = new JSONObject();
				jsonObject.put("measureuid", fhr.getMeasureUID());
				jsonObject.put("source", fhr.getSource());
				jsonObject.put("readme", fhr.getReadme());
				jsonObject.put("x", fhr.getX());
				jsonObject.put("y", fhr.getY());
				jsonObject.put("z", fhr.getZ());
				// 平均心率
				jsonObject.put("value1_avg", fhr.getAvgFetal());
				// 测量时长
				jsonObject.put("value_duration", fhr.getMeasureDuration());

				// 心率数据经Base64编码后以key=value1传输
				byte[] value1 = BaseMeasureDataUtil.convertIntegerList2ByteArray(FetalHeart.packFetalList(fhr.getHrTimeArray(), fhr.getHrArray()));
				// value1 is left out of the object when the packed heart data is null or empty.
				if (value1 != null && value1.length > 0) {
					jsonObject.put("value1", new String(Base64.encode(value1, Base64.DEFAULT)));
				}
				jsonArray.put(jsonObject);
			}
			data = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}

	/**
	 * 分拣出用户主账号下指定状态的数据
	 * 
	 * @return List<FetalHeart>
	 */
	@Override
	public List<FetalHeart> getSource(Integer... actionFlag) {
		// actionFlag values are matched with IN, so several flags can be fetched at once; results
		// come newest first, and no account or a database error gives null.
		List<FetalHeart> source = null;
		if (getAccountAttached() == null) {
			source = null;
		} else {
			try {
				Dao<FetalHeart, LongStepable> dao = (Dao<FetalHeart, LongStepable>) CloudDatabaseHelper.getInstance().getDao(FetalHeart.class);
				QueryBuilder<FetalHeart, LongStepable> queryBuilder = dao.queryBuilder();
				queryBuilder.orderBy("measureTime", false);
				Where<FetalHeart, LongStepable> where = queryBuilder.where();
				where.eq("master_account_id", getAccountAttached().getId());
				where.and();
				where.eq("stateFlag", 1);
				where.and();
				where.in("actionFlag", actionFlag);
				where.and();
				where.eq("isTestCreateData", false);
				source = dao.query(queryBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return source;
	}

	@Override
	public String getSourcePacked(int action) {
		// Any other action value gives null.
		String packed = null;
		switch (action) {
		case 1001:
			packed = packAdd(this.getSource(1001));
			break;
		case 1201:
			packed = packDelete(this.getSource(1201));
			break;
		}
		return packed;
	}

	@Override
	public String packDelete(List<FetalHeart> list) {
		if (list == null || list.size() == 0)
			return null;

		// Builds a comma list of record IDs and skips records without one. For example, IDs 5,
		// null and 9 give "5,9"; if no record has an ID, the result stays null.
		boolean isFirst = true;
		String result = null;
		for (FetalHeart item : list) {
			// 过滤要处理的记录（只处理已取得recordID的测量记录）
			Integer _recordID = item.getRecordID();
			if (_recordID != null) {
				if (isFirst) {
					isFirst = false;
					result = new String("") + _recordID;
				} else {
					result += ",";
					result += _recordID;
				}
			}
		}
		return result;
	}

	/**
	 * Looks up one record by id for any account, skipping rows whose actionFlag is 1201; returns
	 * null when none matches or on a database error.
	 */
	public static FetalHeart queryForId(long id) {
		FetalHeart data = null;

		try {
			Dao<FetalHeart, LongStepable> dao = (Dao<FetalHeart, LongStepable>) CloudDatabaseHelper.getInstance().getDao(FetalHeart.class);
			QueryBuilder<FetalHeart, LongStepable> queryBuilder = dao.queryBuilder();
			Where<FetalHeart, LongStepable> where = queryBuilder.where();
			where.eq("id", id);
			where.and();
			where.ne("actionFlag", 1201);
			PreparedQuery<FetalHeart> preparedQuery = queryBuilder.prepare();
			data = dao.queryForFirst(preparedQuery);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return data;

	}

	/**
	 * 读取本地全部胎心记录，供数据升级使用
	 * 
	 * @return
	 */
	public static List<FetalHeart> prepareUpgradeData() {
		// Reads every row of the table, across all accounts and flags, logs the count, and returns
		// null on a database error.
		List<FetalHeart> all = null;
		try {
			Dao<FetalHeart, LongStepable> dao = (Dao<FetalHeart, LongStepable>) CloudDatabaseHelper.getInstance().getDao(FetalHeart.class);
			all = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		if (all != null && all.size() > 0) {
			Log.e("devtag", "prepareUpgradeData:" + all.size());
		} else {
			Log.e("devtag", "prepareUpgradeData:0");
		}
		return all;
	}

	public static void runUpgradeDataTransfer(Object[] allAffectedDatas,
			Integer expectedJSONState, Integer expectedActionFlag) {
		// Only the first element is type-checked, yet every element must be a FetalHeart for the
		// casts below.
		if (allAffectedDatas == null || allAffectedDatas.length <= 0
				|| !(allAffectedDatas[0] instanceof FetalHeart)) {
			return;
		} else {
			Dao<FetalHeart, LongStepable> dao;
			try {
				dao = (Dao<FetalHeart, LongStepable>) CloudDatabaseHelper
						.getInstance().getDao(FetalHeart.class);
				for (Object o : allAffectedDatas) {
					// createOrUpdate inserts or updates each row by its id; an SQLException ends
					// the loop, so later elements are not written.
					dao.createOrUpdate((FetalHeart) o);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

}
