/*
 * Reads and writes fetal movement records for the attached account in a local ORMLite table, and
 * packs them for upload as a JSON array or as a comma-separated id list. Most queries filter by
 * master_account_id, skip test data and leave out actionFlag 1002 and 1201. The yearly and monthly
 * statistics take the year from characters 1–4 of measureTimeHelp and the month from characters
 * 5–6. getSourcePacked chains getSource into packAdd for flag 1001 or into packDelete for flag
 * 1201. An SQLException is printed and the method returns whatever it holds at that point.
 */
package com.sellarel.cloud.measure.fetalmovement.cache;

import android.util.Base64;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base cache typed on FetalMovement rows, paged by LongStepable bounds.
 */
public class FetalMovementCache extends BaseMeasureCache<FetalMovement, LongStepable> {

    @Override
    public List<FetalMovement> read(Paging<LongStepable> mPagingLoader) {
        List<FetalMovement> data = null;

        // A page size of zero passes this check, so the query then uses LIMIT 0 and returns an
        // empty list.
        if (mPagingLoader == null || mPagingLoader.getPageSize() < 0) {
            return null;
        }
        if (getAccountAttached() == null) {
            return null;
        }
        // Both bounds go to BETWEEN, which is inclusive, so a record whose measureTime equals min
        // or max is returned.
        long min = LongStepable.getMinValue(mPagingLoader);
        long max = LongStepable.getMaxValue(mPagingLoader);
        // 查询的条目
        int size = mPagingLoader.getPageSize();
        try {
            Dao<FetalMovement, Long> dao = CloudDatabaseHelper.getInstance().getDao(
                    FetalMovement.class);
            // Descending order plus the limit return the newest size records inside the window.
            QueryBuilder<FetalMovement, Long> queryBuilder = dao.queryBuilder();
            // 按照measureTime降序排列
            queryBuilder.orderBy("measureTime", false);
            // 获取到items长度
            queryBuilder.limit(Long.valueOf(size));
            // 得到where对象,以此构造检索条件！
            Where<FetalMovement, Long> where = queryBuilder.where();
            where.eq("master_account_id",
                    getAccountAttached().getId());
            where.and();
            where.between("measureTime", min, max);
            where.and();
            where.eq("isTestCreateData", false);//屏蔽测试数据
            where.and();
            where.ne("actionFlag", 1002);
            where.and();
            where.ne("actionFlag", 1201);
            // If this throws, data stays null, so callers see the same result as when no account
            // is attached.
            data = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns one map per month with the keys month and all_count, newest month first, or null
     * without an account or on an SQLException.
     */
    public List<HashMap<String, String>> readStatListByYear(int year) {
        List<HashMap<String, String>> result = new ArrayList<>();
        if (getAccountAttached() == null) {
            return null;
        }
        int accountId = getAccountAttached().getId();

        // 搜索测量数据
        String searchMeasureSQL = "SELECT D.MONTH,IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM (";
        // 根据年份来判断查询的月份
        String[] months;
        // For the current year the month list is cut at TimeUtils.getCurrentMonth() + 1 entries,
        // e.g. a value of 5 gives months 01 to 06; for any other year all 12 months are listed.
        if (year == TimeUtils.getCurrentYear()) {
            months = new String[TimeUtils.getCurrentMonth() + 1];
        } else {
            months = new String[12];
        }
        // 按月份统计测量次数与异常次数
        String outerSelectSQL = ") AS D LEFT OUTER JOIN (SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT FROM "
                + "  (SELECT COUNT(MONTH) AS MEASURECOUNT,   MONTH FROM" + "  (  " +
                "SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH  " +
                "FROM  FetalMovement  " +
                "WHERE master_account_id = %d AND actionFlag <> %d AND actionFlag <> %d  AND isTestCreateData = 0  " +
                "AND substr(measureTimeHelp,1,4) = '%d' " + ")  " +
                "GROUP BY MONTH )  AS A "
                + "LEFT OUTER JOIN  (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM "
                + "(  SELECT substr(measureTimeHelp , 5, 2 )  AS MONTH , abnormal  "
                + "FROM  FetalMovement   " +
                "WHERE master_account_id = %d AND  substr(measureTimeHelp,1,4) = '%d') " +
                "GROUP BY MONTH)  AS B ON A.MONTH = B.MONTH "
                + ")AS C ON D.MONTH = C.MONTH ORDER BY D.MONTH DESC";

        // Builds derived table D of month literals joined by UNION ALL, zero-padded to match
        // substr(measureTimeHelp,5,2): i=0 gives '01' and i=9 gives '10'. Only the first SELECT
        // names the column; UNION takes column names from it.
        for (int i = 0; i < months.length; i++) {
            if (i < 9) {
                months[i] = "0" + (i + 1);
            } else {
                months[i] = String.valueOf(i + 1);
            }
            if (i == 0) {
                searchMeasureSQL += "SELECT '" + months[i] + "' AS MONTH ";
            } else {
                searchMeasureSQL += " UNION ALL SELECT '" + months[i] + "'";
            }
        }
        // Formatting must happen after the month literals are joined in, because those literals
        // contain no % signs and the placeholders live in the outer text.
        searchMeasureSQL += outerSelectSQL;

        // outerSelectSQL is reused here to hold the final formatted statement.
        outerSelectSQL = String.format(searchMeasureSQL,
                accountId,
                1201,
                1002,
                year,
                accountId,
                year);

        try {
            GenericRawResults<String[]> queryRaw = CloudDatabaseHelper.getInstance()
                    .getDao(FetalMovement.class).queryRaw(outerSelectSQL);
            List<String[]> results = queryRaw.getResults();
            // Months with no records still appear, because of the LEFT OUTER JOIN from D, and get
            // a count of '0' from IFNULL.
            for (int i = 0; i < results.size(); i++) {
                HashMap<String, String> map = new HashMap<>();
                // 月份，测量次数，异常次数
                String[] arrays = results.get(i);
                map.put("month", arrays[0]);
                map.put("all_count", arrays[1]);
                result.add(map);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            // On failure null is returned rather than the partly filled list.
            return null;
        }
        return result;
    }

    /**
     * month is unboxed before any null check, so a null month throws; a month below 10 is padded,
     * e.g. 3 becomes "03".
     */
    public List<FetalMovement> readMonthlyAllData(Integer year, Integer month) {
        String monthText;
        if (month < 10) {
            monthText = "0" + month;
        } else {
            monthText = String.valueOf(month);
        }

        if (getAccountAttached() == null) {
            return null;
        }
        int accountId = getAccountAttached().getId();
        List<FetalMovement> result = new ArrayList<FetalMovement>();
        try {
            String searchSQL = "SELECT id,data,measuretime,readme,recordID,measureUID,measure_duration,avgFetal "
                    + " FROM ("
                    + " SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* FROM FetalMovement WHERE master_account_id='%d' "
                    + " AND isTestCreateData = 0" + " AND actionFlag<> %d AND actionFlag <> %d"
                    + ") AS total WHERE "
                    + " year ='%d' AND month "
                    + " = '%s' ORDER BY measureTimeHelp DESC;";

            // The arguments fill, in order: account, the two excluded actionFlags, year and padded
            // month.
            String resultSQL = String.format(searchSQL, accountId, 1201,
                    1002, year, monthText);
            // The DataType array must match the select list position by position; changing the
            // column list without it would mis-cast the values read below.
            GenericRawResults<Object[]> rawResults = CloudDatabaseHelper.getInstance()
                    .getDao(FetalMovement.class).queryRaw(resultSQL,
                            new DataType[]{DataType.INTEGER, DataType.BYTE_ARRAY, DataType.LONG, DataType.STRING,
                            DataType.INTEGER, DataType.STRING, DataType.INTEGER, DataType.INTEGER});
            List<Object[]> items = rawResults.getResults();
            if (items != null) {
                for (int i = 0, size = items.size(); i < size; i++) {
                    Object[] objects = items.get(i);
                    // Rows with a null id are skipped.
                    if (objects[0] != null) {
                        // 集合中元素有意义的就加进去
                        FetalMovement fetalMovement = new FetalMovement();
                        // 查询只返回了这些列
                        fetalMovement.setId((Integer) objects[0]);
                        // Column 2, the stored measuretime, is read but not set; the time is
                        // rebuilt from the UID instead.
                        fetalMovement.setBytes((byte[]) objects[1]);
                        fetalMovement.setReadme((String) objects[3]);
                        fetalMovement.setRecordID((Integer) objects[4]);
                        fetalMovement.setMeasureUID((String) objects[5]);
                        // 测量时间（index 2）由measureUID算出
                        fetalMovement.invalidate();
                        fetalMovement.setMeasureDuration((Integer) objects[6]);
                        fetalMovement.setAvgFetal((Integer) objects[7]);
                        result.add(fetalMovement);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据条件查询指定年月的测量次数
     */
    public int readMonthMeasureCounts(int year, int month) {
        // Uses the same filters as readMonthlyAllData, so the count matches the number of rows
        // that method returns for the same year and month.
        String searchSQL = "SELECT count(*)  FROM  "
                + "( SELECT substr(measureTimeHelp , 5, 2 ) AS month,substr(measureTimeHelp,1,4) AS year ,* "
                + "  FROM FetalMovement WHERE master_account_id = %d "
                + " AND isTestCreateData = 0 AND actionFlag <> %d AND actionFlag <> %d ) AS TOTAL  "
                + " WHERE "
                + " year ='%d' AND month "
                + " = '%s' ORDER BY measureTimeHelp DESC;";

        String monthText;
        if (month < 10) {
            monthText = "0" + month;
        } else {
            monthText = String.valueOf(month);
        }
        // Returns 0 without an account, the same value as an empty month.
        if (getAccountAttached() == null) {
            return 0;
        }
        String resultSQL = String.format(searchSQL, getAccountAttached().getId(),
                1201, 1002, year, monthText);
        int count = 0;
        try {
            GenericRawResults<String[]> rawResults = CloudDatabaseHelper.getInstance()
                    .getDao(FetalMovement.class).queryRaw(resultSQL);
            List<String[]> list = rawResults.getResults();
            if (list != null && list.size() > 0) {
                // The single row from count(*) carries the number as text in its first column.
                count = Integer.valueOf(list.get(0)[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * 查找最早一次的测量时间
     */
    public Long readFirstMeasureTime() {
        if (getAccountAttached() == null) {
            return null;
        }
        Long data = null;
        // Ascending order with LIMIT 1 picks the earliest measuretime among non-test, non-excluded
        // rows; with no rows data stays null.
        String searchSQL = "SELECT measuretime FROM FetalMovement WHERE master_account_id = %d"
                + " AND actionFlag<> %d AND actionFlag <> %d "
                + " AND isTestCreateData = 0 " + " ORDER BY measuretime ASC LIMIT 1;";
        String resultSQL = String.format(searchSQL, getAccountAttached().getId(),
                1201, 1002);
        try {
            GenericRawResults<String[]> rawResults = CloudDatabaseHelper.getInstance()
                    .getDao(FetalMovement.class).queryRaw(resultSQL);
            List<String[]> list = rawResults.getResults();
            if (list != null && list.size() > 0) {
                data = Long.valueOf(list.get(0)[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public String packAdd(List<FetalMovement> items) {
        // 新增 多行记录。
        if (items == null || items.size() == 0) {
            return null;
        }
        String result = null;
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject movementJson;
            for (FetalMovement movement : items) {
                movementJson = new JSONObject();
                movementJson.put("measureuid", movement.getMeasureUID());
                movementJson.put("source", movement.getSource());
                movementJson.put("readme", movement.getReadme());
                movementJson.put("x", movement.getX());
                movementJson.put("y", movement.getY());
                movementJson.put("z", movement.getZ());
                movementJson.put("value1_avg", movement.getAvgFetal());
                movementJson.put("value_duration", movement.getMeasureDuration());
                // 拿到ArrayList<Interger>
                if (movement.getHmArray() != null && movement.getHmArray().size() != 0) {
                    // 转化为String
                    byte[] bytes = FetalMovement.convertIntegerList2ByteArray(movement
                            .getHmArray());
                    // Base64.DEFAULT inserts line breaks into the encoded text, and these are kept
                    // in the value1 string.
                    String valueString = new String(Base64.encode(bytes, Base64.DEFAULT));
                    movementJson.put("value1", valueString);
                } else {
                    // With no samples the value1 key is left out of that object, while value2 is
                    // still written.
                    Log.e("espresso", "--->胎动数据空白");
                }
                movementJson.put("value2", movement.getHmClickCount());

                jsonArray.put(movementJson);
            }
            // 如果集合中有值，则添加文本
            result = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取actionFlag为指定取值的所有元素
     */
    @Override
    public List<FetalMovement> getSource(Integer... flags) {
        List<FetalMovement> data = null;
        if (getAccountAttached() == null) {
            return null;
        }

        try {
            Dao<FetalMovement, Long> dao = CloudDatabaseHelper.getInstance().getDao(
                    FetalMovement.class);
            QueryBuilder<FetalMovement, Long> query = dao.queryBuilder();
            // 按照measureTime降序排列
            query.orderBy("measureTime", false);
            Where<FetalMovement, Long> where = query.where();
            where.eq("master_account_id",
                    getAccountAttached().getId());
            where.and();
            where.eq("stateFlag", 1);
            where.and();
            where.in("actionFlag", (Object[]) flags);
            where.and();
            where.eq("isTestCreateData", false);
            data = dao.query(query.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    public String getSourcePacked(int flag) {
        String sourcePackData = null;
        // Only 1001 and 1201 are handled; any other flag gives null.
        switch (flag) {
            case 1001:
                sourcePackData = packAdd(getSource(flag));
                break;
            case 1201:
                sourcePackData = packDelete(getSource(flag));
                break;
        }
        return sourcePackData;
    }

    /**
     * 删除数据
     * id1,id2,id3...
     *
     * @return 返回给服务器的格式。
     */
    @Override
    public String packDelete(List<FetalMovement> items) {
        if (items == null || items.size() == 0) {
            return null;
        }

        // 默认不加' , '
        boolean tag = true;
        String result = null;

        // Record ids go out in list order, with null ids skipped; e.g. recordIDs 5, null, 9 give
        // "5,9".
        for (FetalMovement item : items) {
            // 直接提交RecordID
            Integer fetalID = item.getRecordID();
            if (fetalID != null) {
                if (tag) {
                    result = new String("") + fetalID;
                    tag = false;
                } else {
                    result = result + "," + fetalID;
                }
            }
        }

        return result;
    }

    /**
     * 获取指定ID的对象
     *
     * @param rID 实例编号
     * @return 检索结果，不含actionFlag为删除标记的记录。
     */
    public static FetalMovement queryForId(long rID) {
        FetalMovement fetalMovement = null;
        try {
            Dao<FetalMovement, Long> dao = CloudDatabaseHelper.getInstance().getDao(
                    FetalMovement.class);
            QueryBuilder<FetalMovement, Long> builder = dao.queryBuilder();
            Where<FetalMovement, Long> where = builder.where();
            // 精确匹配
            where.eq("id", Long.valueOf(rID));
            where.and();
            where.ne("actionFlag", 1201);
            // queryForFirst gives null when no row has this id or the row is flagged 1201.
            fetalMovement = dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return fetalMovement;
    }

    /**
     * Loads every row of the table across all accounts, with no filter, and logs the count;
     * returns null if the query fails.
     */
    public static List<FetalMovement> prepareUpgradeData() {
        List<FetalMovement> data = null;
        try {
            Dao<FetalMovement, Long> dao = CloudDatabaseHelper.getInstance().getDao(
                    FetalMovement.class);
            data = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (data != null && data.size() > 0) {
            Log.e("robert", "prepareUpgradeData:" + data.size());
        } else {
            Log.e("robert", "prepareUpgradeData:0");
        }
        return data;
    }

    public static void runUpgradeDataTransfer(Object[] args, Integer appVersion, Integer dbVersion) {
        // Only the first element's type is checked; every element is then cast, so a mixed array
        // throws ClassCastException.
        if (args != null && args.length > 0 && args[0] instanceof FetalMovement) {
            try {
                Dao<FetalMovement, Long> dao = CloudDatabaseHelper.getInstance().getDao(
                        FetalMovement.class);
                for (Object obj : args) {
                    // createOrUpdate inserts rows whose id is new and updates rows whose id
                    // exists; an SQLException ends the loop, and rows written before it stay
                    // written.
                    dao.createOrUpdate((FetalMovement) obj);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int delete(FetalMovement item) {
        // Logs an empty id for a null item, then leaves the deletion to the base class.
        Log.d("espresso", "delete fetalmovement:" + ((item == null) ? "" : item.getId()));
        return super.delete(item);
    }

    @Override
    public int delete(long id) {
        Log.d("espresso", "delete fetalmovement:" + id);
        return super.delete(id);
    }

    @Override
    public int deleteForMeasureUID(String mUid) {
        Log.d("espresso", "delete fetalmovement:" + mUid);
        return super.deleteForMeasureUID(mUid);
    }

    @Override
    public void flush(FetalMovement item) {
        // Logs only after the base flush returns.
        super.flush(item);
        Log.d("espresso", "delete fetalmovement:" + ((item == null) ? "" : item.getId()));
    }

}
