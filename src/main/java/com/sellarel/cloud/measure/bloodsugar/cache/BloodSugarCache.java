/*
 * Reads, counts, aggregates and writes blood-sugar rows in the local database through ORMLite DAOs
 * taken from CloudDatabaseHelper. Most reads return early when isValid() is false, and most are
 * scoped to one account id. Most also skip rows whose actionFlag is 1201 or whose isTestCreateData
 * is set, and they take the year, month and day from measureTimeHelp by character position (1–4,
 * 5–6, 7–8). Raw SQL rows come back as string arrays, which are parsed by column index into
 * BloodSugar objects or string maps; abnormalStat does the grouping for both the monthly and the
 * time-window statistics. For sync, getSource selects rows by actionFlag and getSourcePacked sends
 * 1001 to packAdd's JSON and 1201 to packDelete's comma list, while the static methods do the same
 * for isTestCreateData rows tied to a contact person and mark them once uploaded.
 */
package com.sellarel.cloud.measure.bloodsugar.cache;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.datacenter.statistics.IStatistical;
import com.sellarel.cloud.measure.BaseMeasureCache;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.database.CloudDatabaseHelper;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖的本地缓存类，对数据库进行操作
 */
public class BloodSugarCache extends BaseMeasureCache<BloodSugar, LongStepable> implements IStatistical<BloodSugar> {

    /**
     * 饭前血糖
     */
    public static final int ISTATISTICAL_TYPE_BEFORE_MEAL = 1;
    /**
     * 饭后血糖
     */
    public static final int ISTATISTICAL_TYPE_AFTER_MEAL = 2;

    /**
     * Looks up one row by measureUID with no account filter, skipping rows whose actionFlag is
     * 1201; returns null when isValid() is false, when nothing matches, or when the query throws.
     */
    public BloodSugar read(String mUID) {
        if (!isValid()) {
            return null;
        }
        BloodSugar bloodSugar = null;
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            QueryBuilder<BloodSugar, Long> builder = dao.queryBuilder();
            Where<BloodSugar, Long> where = builder.where();
            where.eq("measureUID", mUID);
            where.and();
            where.ne("actionFlag", 1201);
            // Duplicates are possible in principle because this is a query rather than a key
            // lookup, so only the first row returned is kept.
            List<BloodSugar> result = dao.query(builder.prepare());
            if (result != null && result.size() > 0) {
                bloodSugar = result.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return bloodSugar;
    }

    /**
     * 读取每月的统计信息
     *
     * @param year
     * @return 每月的测量总数与异常数
     */
    @Override
    public List<HashMap<String, String>> readStatListByYear(int year) {
        // Builds one SQL statement that returns a row for every month of the year, so months
        // without readings still show up with zero counts instead of being missing.
        if (!isValid()) {
            return null;
        }
        List<HashMap<String, String>> mList = new ArrayList<HashMap<String, String>>();
        int masterAccountID = getAccountAttached().getId();
        StringBuilder sb = new StringBuilder();
        String[] monthArr = null;
        // For the current year the month list holds getCurrentMonth() + 1 entries; for example, if
        // that returns 4, the months are "01" to "05". Any other year gets all 12.
        if (year == TimeUtils.getCurrentYear()) {
            monthArr = new String[TimeUtils.getCurrentMonth() + 1];
        } else {
            monthArr = new String[12];
        }
        sb.append("SELECT D.MONTH,")
                .append("IFNULL(C.MEASURECOUNT,0) AS MEASURECOUNT,")
                .append("IFNULL(C.ABNORMALCOUNT,0) AS ABNORMALCOUNT")
                .append(" FROM (");
        // Each month is zero-padded to two characters so it compares equal to
        // substr(measureTimeHelp, 5, 2): i = 8 gives "09" and i = 9 gives "10".
        for (int i = 0; i < monthArr.length; i++) {
            if (i < 9) {
                monthArr[i] = "0" + (i + 1);
            } else {
                monthArr[i] = "" + (i + 1);
            }
            // The first SELECT names the column MONTH, and each later UNION ALL row takes that
            // column name, which produces the derived table D of month strings.
            if (i == 0) {
                sb.append("SELECT '" + monthArr[i] + "' AS MONTH ");
            } else {
                sb.append(" UNION ALL SELECT '" + monthArr[i] + "'");
            }
        }
        // D is left-joined to C, which is itself the per-month total A left-joined to the
        // per-month count B of rows whose abnormal differs from the last format argument. IFNULL
        // then turns missing counts into 0.
        sb.append(") AS D")
                .append(" LEFT OUTER JOIN (")
                .append("SELECT A.MEASURECOUNT, A.MONTH, IFNULL(B.ABNORMALCOUNT,0) AS ABNORMALCOUNT ")
                .append("FROM  ")
                .append(" (SELECT COUNT(MONTH) AS MEASURECOUNT,  ")
                .append(" MONTH FROM ")
                .append(" ( ")
                .append(" SELECT substr(measureTimeHelp , 5, 2 )")
                .append("  AS MONTH ")
                .append(" FROM ")
                .append(" BloodSugar ")
                .append(" WHERE ")
                .append("master_account_id")
                .append(" = %d AND ")
                .append("actionFlag")
                .append("<> %d")
                .append(" and ").append("isTestCreateData").append(" = ").append(0)
                .append(" ")
                .append(" AND ")
                .append(" substr(measureTimeHelp,1,4) = '%d' ")
                .append(") ")
                .append(" GROUP BY MONTH ")
                .append(")  AS A ")
                .append("LEFT OUTER JOIN ")
                .append(" (SELECT COUNT(MONTH) AS ABNORMALCOUNT, MONTH FROM (")
                .append("  SELECT substr(measureTimeHelp , 5, 2 )")
                .append("  AS MONTH ")
                .append(", abnormal ")
                .append(" FROM ")
                .append(" BloodSugar  ")
                .append(" WHERE ")
                .append("master_account_id")
                .append(" = %d AND ")
                .append("actionFlag")
                .append("<> %d")
                .append(" AND ").append("isTestCreateData").append(" = ").append(0)
                .append(" AND ")
                .append(" substr(measureTimeHelp,1,4) = '%d' ")
                .append("AND ").append("isTestCreateData").append(" = ").append(0)
                .append("  ) ")
                .append("WHERE abnormal !=%d ")
                .append("GROUP BY MONTH)  ")
                .append("AS B ON A.MONTH = B.MONTH")
                .append(" )")
                .append("AS C ON D.MONTH = C.MONTH")
                .append(" ORDER BY D.MONTH DESC");
        // The seven arguments fill the placeholders in order: account, actionFlag, year for the
        // total subquery, then account, actionFlag, year for the abnormal subquery, then the
        // abnormal value to exclude.
        String sql = String.format(sb.toString(), masterAccountID, 1201, year, masterAccountID, 1201, year, 4);
        GenericRawResults<String[]> rawResults = null;
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            Log.d("tracer", sql);
            rawResults = dao.queryRaw(sql);
            // Each result row is month, measure count, abnormal count in that order, and the rows
            // arrive with the newest month first because of ORDER BY D.MONTH DESC.
            List<String[]> results = rawResults.getResults();
            for (int i = 0; i < results.size(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                String[] resultArr = results.get(i);
                map.put("month", resultArr[0]);
                map.put("all_count", resultArr[1]);
                map.put("exception_count", resultArr[2]);
                mList.add(map);
            }
        } catch (SQLException e) {
            // A failed query returns null rather than a partial list, so callers have to tell null
            // apart from an empty year.
            e.printStackTrace();
            return null;
        } finally {
            // The raw results hold a database cursor, so they are closed here on both the success
            // path and the error path.
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return mList;
    }


    /**
     * 血糖专用：当日不同测量场景下血糖值信息。
     * 查询当前用户所对应账号下指定年月的血糖数据，按天分组，每天取一条。
     *
     * @param state
     * @param year
     * @param month
     * @return
     */
    public List<BloodSugar> readMonthlyLimitData(Integer year,
                                                 Integer month, Integer state) {
        // Returns at most one row per calendar day of the month; the optional state narrows the
        // rows to one measureState before grouping.
        if (!isValid()) {
            return null;
        }
        List<BloodSugar> bloodSugarList = null;

        // The inner query sorts by measureTimeHelp and the outer one groups by the yyyyMMdd prefix
        // without an aggregate, so SQLite picks which row of each day is returned.
        String sqlFormat = "select value1,measureUID, abnormal,measureState,readme from "
                + "  ( "
                + "SELECT  substr(measureTimeHelp , 1, 8 ) as day,* "
                + " from BloodSugar where substr(measureTimeHelp,1,4) = '%d' "
                + "AND substr(measureTimeHelp , 5, 2 ) = '%s' "
                + "AND master_account_id=%d "
                + " AND actionFlag <> %d"
                + " AND isTestCreateData = 0 %s "
                + " order by measureTimeHelp asc) "
                + "group by day ";
        // Only the month string differs between the branches: 3 becomes "03", and 11 is formatted
        // as "11". A null state appends nothing, while state 2 appends " and measureState = 2".
        if (month < 10) {
            sqlFormat = String.format(sqlFormat, year,
                    "0" + month, getAccountAttached().getId(),
                    1201, state == null ? "" : " and measureState = " + state);
        } else {
            sqlFormat = String.format(sqlFormat, year,
                    month, getAccountAttached().getId(), 1201,
                    state == null ? "" : " and measureState = " + state);
        }
        GenericRawResults<String[]> rawResults = null;
        bloodSugarList = new ArrayList<BloodSugar>();
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            rawResults = dao.queryRaw(sqlFormat);

            List<String[]> results = rawResults.getResults();
            if (results != null) {
                int count = results.size();
                for (int i = 0; i < count; i++) {
                    String[] resultArr = results.get(i);
                    // Rows whose value1 is null are skipped. Any other value1 must parse as a
                    // float, and a parse failure is not caught by this method.
                    if (resultArr[0] != null) {
                        BloodSugar bloodSugar = new BloodSugar();
                        bloodSugar.setSugar(Float.valueOf(resultArr[0]));
                        bloodSugar.setMeasureUID(String.valueOf(resultArr[1]));// 元数据中的第二个字段为measureUID
                        bloodSugar.invalidate();
                        // abnormal is only set when the column has text; an empty measureState
                        // becomes null rather than 0 in this method.
                        if (!TextUtils.isEmpty(resultArr[2])) {
                            bloodSugar.setAbnormal(Integer.valueOf(resultArr[2]));
                        }
                        // 3位的是measureState
                        bloodSugar.setMeasureState(TextUtils
                                .isEmpty(resultArr[3]) ? null : Integer
                                .valueOf(resultArr[3]));
                        bloodSugar.setReadme(resultArr[4]);// 元数据中的第五个字段，readme
                        bloodSugarList.add(bloodSugar);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return bloodSugarList;
    }

    /**
     * 按天返回当月各测量时段（measureState 0-7）的血糖值、measureUID 与异常状态。
     */
    public List<Map<String, String>> readMonthDataForEachState(Integer year,
                                                               Integer month) {
        // Returns one map per day that has readings, holding the sugar value, measureUID and
        // abnormal flag for each of the eight measureState slots 0 to 7.
        if (!isValid()) {
            return null;
        }
        List<Map<String, String>> list = null;
        int account_id = getAccountAttached().getId();
        // Z lists the distinct days of the month. Each of the eight nested left joins adds one
        // subquery filtered to a single state, grouped by day, so a day with no reading in a slot
        // gets nulls for that slot.
        String sqlFormat = "select * from" +
                "((((((((select" +
                " substr(measureTimeHelp,7,2) as day from BloodSugar" +
                " where substr(measureTimeHelp,1,4) = '%s' " +
                "And substr(measureTimeHelp,5,2) = '%s'" +
                " AND master_account_id='%d' " +
                " AND actionFlag <>1201 " +
                " group by day" +
                " order by day)" +
                "as Z" +
                "  left outer join(select * from " +
                "(select " +
                "substr(measureTimeHelp,7,2) as day, " +
                "measurestate as state," +
                "value1 as sugar," +
                "measureUID " +
                "measureId," +
                "abnormal abnormal " +
                "from BloodSugar where substr(measureTimeHelp,1,4) = '%s' " +
                "And substr(measureTimeHelp,5,2) = '%s' " +
                "and state='0' " +
                "AND master_account_id='%d' " +
                " AND actionFlag <>'1201' " +
                " AND isTestCreateData = 0 " +
                " order by measuretime)" +
                " group by day) as A on A.day = Z.day" +
                ")as X left outer join(select * from " +
                "(select substr(measureTimeHelp,7,2) as day," +
                " measurestate as state," +
                "value1 as sugar," +
                "measureUID measureId," +
                "abnormal abnormal from BloodSugar where " +
                "substr(measureTimeHelp,1,4) = '%s' " +
                "And substr(measureTimeHelp,5,2) = " +
                "'%s' and state='1' " +
                "  AND master_account_id='%d' " +
                " AND actionFlag <>'1201' " +
                " AND isTestCreateData = 0 " +
                " order by measuretime) " +
                "group by day) as B  " +
                "on X.day = B.day" +
                ")as C left outer join(select * " +
                "from (select substr(measureTimeHelp,7,2) " +
                "as day, measurestate as state," +
                "value1 as sugar,measureUID measureId," +
                "abnormal abnormal from BloodSugar where " +
                "substr(measureTimeHelp,1,4) = '%s' And substr" +
                "(measureTimeHelp,5,2) = '%s'" +
                " and state='2'  " +
                "AND master_account_id='%d' " +
                " AND actionFlag <>'1201' " +
                " AND isTestCreateData = 0 " +
                " order by measuretime " +
                ") group by day) as D " +
                " on C.day = D.day" +
                ") as E left outer join(select * from " +
                "(select substr(measureTimeHelp,7,2)" +
                " as day, " +
                "measurestate as state," +
                "value1 as sugar,measureUID measureId, " +
                "abnormal abnormal from BloodSugar where  " +
                "substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) " +
                "= '%s' and state='3'  " +
                " AND master_account_id='%d' " +
                " AND actionFlag <>'1201' " +
                " AND isTestCreateData = 0 " +
                " order by measuretime)" +
                " group by day) as F  on E.day = F.day )" +
                "as G left outer join(select * from" +
                " (select substr(measureTimeHelp,7,2) as day, " +
                "measurestate as state,value1 as sugar,measureUID " +
                "measureId,abnormal abnormal from BloodSugar where " +
                "substr(measureTimeHelp,1,4) = '%s' And " +
                "substr(measureTimeHelp,5,2) = '%s' and state='4'   " +
                "AND master_account_id='%d' AND actionFlag <>'1201' " +
                "AND isTestCreateData = 0" +
                " order by measuretime) group by day) " +
                "as H  on G.day = H.day )as I left outer join" +
                "(select * from (select substr(measureTimeHelp,7,2)" +
                " as day, measurestate as state,value1 as sugar," +
                "measureUID measureId,abnormal abnormal from " +
                "BloodSugar where substr(measureTimeHelp,1,4) = '%s'" +
                " And substr(measureTimeHelp,5,2) = '%s' and state='5' " +
                " AND master_account_id='%d' " +
                " AND actionFlag <>'1201' " +
                "AND isTestCreateData = 0" +
                " order by measuretime)" +
                " group by day) as J  on I.day = J.day )" +
                "as K left outer join(select * from" +
                " (select substr(measureTimeHelp,7,2)" +
                " as day, measurestate as state,value1 as sugar,measureUID" +
                " measureId,abnormal abnormal from BloodSugar where " +
                "substr(measureTimeHelp,1,4) = '%s' And substr(measureTimeHelp,5,2) " +
                "= '%s' and state='6' " +
                " AND master_account_id='%d' " +
                " AND actionFlag <>'1201' " +
                "AND isTestCreateData = 0" +
                " order by measuretime) " +
                "group by day) as L  on K.day = L.day )" +
                "as M left outer join(select * " +
                "from (select substr(measureTimeHelp,7,2) as  day, " +
                "measurestate as state,value1 as sugar," +
                "measureUID measureId,abnormal abnormal from BloodSugar " +
                "where substr(measureTimeHelp,1,4) = '%s' And substr" +
                "(measureTimeHelp,5,2) = '%s' " +
                "and state='7' " +
                " AND master_account_id='%d' " +
                " AND actionFlag <>'1201' " +
                " AND isTestCreateData = 0" +
                " order by measuretime) " +
                "group by day )as N  on M.day = N.day" +
        "";
        // Single-digit months are padded, for example 7 becomes "07", so that they match
        // substr(measureTimeHelp,5,2).
        String curMonth = "" + month;
        if (month < 10) {
            curMonth = "0" + curMonth;
        }

        // The same year, month and account triple is repeated nine times, once for Z and once for
        // each of the eight state subqueries, in the order the placeholders appear.
        sqlFormat = String.format(sqlFormat, year, curMonth, account_id, year,
                curMonth, account_id, year, curMonth, account_id, year,
                curMonth, account_id, year, curMonth, account_id, year,
                curMonth, account_id, year, curMonth, account_id, year,
                curMonth, account_id, year, curMonth, account_id);
        GenericRawResults<String[]> rawResults = null;
        list = new ArrayList<Map<String, String>>();
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            rawResults = dao.queryRaw(sqlFormat);

            // Column 0 is Z.day and each joined subquery adds five columns (day, state, sugar,
            // measureId, abnormal), so for state k the sugar is at 5k+3, the UID at 5k+4 and the
            // abnormal flag at 5k+5; for example, state 2 uses columns 13, 14 and 15.
            List<String[]> results = rawResults.getResults();
            if (results != null) {
                int count = results.size();
                for (int i = 0; i < count; i++) {
                    String[] resultArr = results.get(i);
                    if (resultArr[0] != null) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("name_statistic_date",
                                String.valueOf(resultArr[0]));
                        // An empty sugar cell becomes "" and any other value is passed through
                        // BaseMeasureDataUtil.convertAccuracy. The UID and abnormal cells go
                        // through String.valueOf, so a missing one is stored as the text "null".
                        map.put("name_statistic_before_dawn",
                                String.valueOf(TextUtils.isEmpty(resultArr[3]) ? "" : BaseMeasureDataUtil.convertAccuracy(Float.valueOf(resultArr[3])).toString()));
                        map.put("measureUIDname_statistic_before_dawn",
                                String.valueOf(resultArr[4]));
                        map.put("abnormalname_statistic_before_dawn",
                                String.valueOf(resultArr[5]));
                        map.put("name_statistic_before_breakfast",
                                String.valueOf(TextUtils.isEmpty(resultArr[8]) ? "" : BaseMeasureDataUtil.convertAccuracy(Float.valueOf(resultArr[8])).toString()));
                        map.put("measureUIDname_statistic_before_breakfast",
                                String.valueOf(resultArr[9]));
                        map.put("abnormalname_statistic_before_breakfast",
                                String.valueOf(resultArr[10]));
                        map.put("name_statistic_after_breakfast", String.valueOf(TextUtils.isEmpty(resultArr[13]) ? "" : BaseMeasureDataUtil.convertAccuracy(Float.valueOf(resultArr[13])).toString()));
                        map.put("measureUIDname_statistic_after_breakfast",
                                String.valueOf(resultArr[14]));
                        map.put("abnormalname_statistic_after_breakfast",
                                String.valueOf(resultArr[15]));
                        map.put("name_statistic_before_lunch", String.valueOf(TextUtils.isEmpty(resultArr[18]) ? "" : BaseMeasureDataUtil.convertAccuracy(Float.valueOf(resultArr[18])).toString()));
                        map.put("measureUIDname_statistic_before_lunch",
                                String.valueOf(resultArr[19]));
                        map.put("abnormalname_statistic_before_lunch",
                                String.valueOf(resultArr[20]));
                        map.put("name_statistic_after_lunch", String.valueOf(TextUtils.isEmpty(resultArr[23]) ? "" : BaseMeasureDataUtil.convertAccuracy(Float.valueOf(resultArr[23])).toString()));
                        map.put("measureUIDname_statistic_after_lunch",
                                String.valueOf(resultArr[24]));
                        map.put("abnormalname_statistic_after_lunch",
                                String.valueOf(resultArr[25]));

                        map.put("name_statistic_before_dinner", String.valueOf(TextUtils.isEmpty(resultArr[28]) ? "" : BaseMeasureDataUtil.convertAccuracy(Float.valueOf(resultArr[28])).toString()));
                        map.put("measureUIDname_statistic_before_dinner",
                                String.valueOf(resultArr[29]));
                        map.put("abnormalname_statistic_before_dinner",
                                String.valueOf(resultArr[30]));
                        map.put("name_statistic_after_dinner", String.valueOf(TextUtils.isEmpty(resultArr[33]) ? "" : BaseMeasureDataUtil.convertAccuracy(Float.valueOf(resultArr[33])).toString()));
                        map.put("measureUIDname_statistic_after_dinner",
                                String.valueOf(resultArr[34]));
                        map.put("abnormalname_statistic_after_dinner",
                                String.valueOf(resultArr[35]));
                        map.put("name_statistic_before_sleep", String.valueOf(TextUtils.isEmpty(resultArr[38]) ? "" : BaseMeasureDataUtil.convertAccuracy(Float.valueOf(resultArr[38])).toString()));
                        map.put("measureUIDname_statistic_before_sleep",
                                String.valueOf(resultArr[39]));
                        map.put("abnormalname_statistic_before_sleep",
                                String.valueOf(resultArr[40]));
                        list.add(map);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            // The error from closing is swallowed, and the reference is cleared after closing.
            try {
                if (rawResults != null) {
                    rawResults.close();
                    rawResults = null;
                }
            } catch (SQLException e) {
            }
        }

        return list;

    }

    /**
     * 对应数据库中不同状态的所有数据
     *
     * @param year
     * @param month
     * @return
     */
    public List<BloodSugar> readMonthlyAllData(Integer year, Integer month) {
        // Lists every reading of the month, newest first, with the id, recordID and UID filled in
        // so that callers can act on individual rows.
        if (!isValid()) {
            return null;
        }
        String curMonth = "" + month;
        if (month < 10) {
            curMonth = "0" + curMonth;
        }
        int accountID = getAccountAttached().getId();
        // Year and month are computed as columns in the subquery and filtered in the outer query;
        // the selected column order fixes the indexes used below, with measureTime at index 2 not
        // copied.
        String sql = "SELECT value1,measureState,measureTime," +
                " abnormal,readme,recordID,measureUID,id FROM "
                + "( "
                + "SELECT substr(measureTimeHelp , 5, 2 ) AS month,"
                + "substr(measureTimeHelp,1,4) AS year "
                + ",* FROM BloodSugar WHERE master_account_id='%d' AND actionFlag<> %d "
                + "AND isTestCreateData = 0"
                + ") AS total WHERE  year ='%d'"
                + " " + "AND month  = '%s' ORDER BY measureTimeHelp DESC;";
        sql = String.format(sql, accountID, 1201, year,
                curMonth);

        GenericRawResults<String[]> rawResults = null;
        List<BloodSugar> resultList = new ArrayList<BloodSugar>();
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            rawResults = dao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            if (results != null) {
                int count = results.size();
                for (int i = 0; i < count; i++) {
                    String[] resultArr = results.get(i);
                    if (resultArr[0] != null) {
                        BloodSugar bloodSugar = new BloodSugar();
                        bloodSugar.setSugar(Float.valueOf(resultArr[0]));
                        // An empty measureState is read as 0 here.
                        bloodSugar.setMeasureState(Integer
                                .valueOf((TextUtils.isEmpty(resultArr[1])) ? "0" : resultArr[1]));
                        // The stored abnormal value is applied first and then replaced by
                        // BloodSugarModule.requireDiabeteState, which is why sugar and
                        // measureState have to be set before that call.
                        if (!TextUtils.isEmpty(resultArr[3]))
                            bloodSugar.setAbnormal(Integer.valueOf(resultArr[3]));
                        bloodSugar.setAbnormal(BloodSugarModule.requireDiabeteState(bloodSugar));
                        bloodSugar.setReadme(resultArr[4]);
                        // recordID is only set when the column is not null; id at index 7 is
                        // parsed without a check, so it must always be present.
                        if (resultArr[5] != null) {
                            bloodSugar.setRecordID(Integer
                                    .valueOf(resultArr[5]));
                        }
                        bloodSugar.setMeasureUID(resultArr[6]);
                        bloodSugar.invalidate();
                        bloodSugar.setId(Integer.valueOf(resultArr[7]));
                        resultList.add(bloodSugar);
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }


    /**
     * 血糖专用：返回相应的血糖数据的统计数据。
     * 根据年月，返回不同血糖程度的数量。
     *
     * @param year
     * @param month
     * @return
     */
    @Override
    public List<HashMap<String, String>> readStatListByMonth(int year, int month) {
        // Counts the month's readings grouped by the state that abnormalStat computes. This method
        // takes the account from AccountProxy's current account, not from getAccountAttached().
        if (!isValid()) {
            return null;
        }
        String monthStr = month < 10 ? "0" + month : String.valueOf(month);
        final String sql = "SELECT abnormal, value1,measureState  FROM BloodSugar"
                + " WHERE SUBSTR( measureTimeHelp,1,4 ) = '%d' AND SUBSTR( measureTimeHelp,5,2 ) = '%s'"
                + " AND master_account_id = %d AND actionFlag<>%d AND isTestCreateData = 0 ;";

        GenericRawResults<String[]> rawResults = null;
        List<HashMap<String, String>> existList = new ArrayList<HashMap<String, String>>();
        try {
            Dao<BloodSugar, ?> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            int accountId = AccountProxy.getInstance().getCurrentAccount().getId();
            // Placeholder order is year, zero-padded month text, account id, and the excluded
            // actionFlag.
            String querySql = String.format(sql, year, monthStr, accountId, 1201);
            rawResults = dao.queryRaw(querySql);
            List<String[]> mList = new ArrayList<String[]>();
            mList = rawResults.getResults();
            existList = abnormalStat(mList);

        } catch (SQLException e) {
            e.printStackTrace();
            // An SQL error gives null, whereas a month with no rows gives the empty list from
            // abnormalStat.
            return null;
        } finally {
            try {
                if (rawResults != null) {
                    rawResults.close();
                    rawResults = null;
                }
            } catch (SQLException e) {

            }
        }
        return existList;
    }

    /**
     * 分析从数据库中的得到来的血糖异常情况，并且将其返回
     *
     * @param mList
     * @return
     */
    private List<HashMap<String, String>> abnormalStat(List<String[]> mList) {
        // Expects rows shaped as abnormal, value1, measureState and returns one map per distinct
        // requireDiabeteState result, with keys "abnormal" and "count", in the order each state
        // first appears.
        List<HashMap<String, String>> existList = new ArrayList<HashMap<String, String>>();
        if (mList == null) {
            return existList;
        }
        BloodSugar bloodSugar;
        for (int i = 0; i < mList.size(); i++) {
            String[] resultArr = mList.get(i);
            bloodSugar = new BloodSugar();
            if (!TextUtils.isEmpty(resultArr[0]))
                bloodSugar.setAbnormal(Integer.valueOf(resultArr[0]));
            // value1 must be non-null and numeric in every row. Otherwise the parse throws, and
            // the exception is not caught here. An empty measureState is read as 0.
            bloodSugar.setSugar(Float.valueOf(resultArr[1]));
            bloodSugar.setMeasureState(Integer.valueOf((TextUtils.isEmpty(resultArr[2])) ? "0" : resultArr[2]));
            // For the first row the list is empty, so a new entry is created directly. Later rows
            // scan the entries, increment a match, or append a new entry once the last one has
            // been checked.
            if (existList.size() != 0) {
                int state = BloodSugarModule.requireDiabeteState(bloodSugar);
                for (int i1 = 0; i1 < existList.size(); i1++) {
                    HashMap<String, String> map = existList.get(i1);
                    if (map.containsKey("abnormal")
                            && Integer.valueOf(map.get("abnormal")) == state) {
                        // Counts are stored zero-padded to two digits and parsed back on each
                        // increment: 9 becomes "09", and the next increment gives "10".
                        int countInt = Integer.valueOf(map
                                .get("count")) + 1;
                        if (countInt < 10) {
                            String count = "0" + countInt;
                            map.put("count", count);
                        } else {
                            String count = "" + countInt;
                            map.put("count", count);
                        }
                        break;
                    }

                    if (i1 == (existList.size() - 1)) {
                        HashMap<String, String> map2 = new HashMap<String, String>();
                        map2.put("count", "01");
                        map2.put("abnormal", state + "");
                        existList.add(map2);
                        break;
                    }
                }
            } else {
                HashMap<String, String> map1 = new HashMap<String, String>();
                map1.put("count", "01");
                map1.put("abnormal",
                        "" + BloodSugarModule.requireDiabeteState(bloodSugar));
                existList.add(map1);
            }
        }
        return existList;
    }

    // 获得对应月份的最大血糖数据
    public BloodSugar readYearMonthMaxSugar(Integer year, Integer month) {
        // Returns the row with the highest value1 in the month; SQLite fills the bare measureUID
        // and measureState columns from the row that holds the MAX.
        if (!isValid()) {
            return null;
        }
        String curMonth = "" + month;
        if (month < 10) {
            curMonth = "0" + curMonth;
        }
        int accountID = getAccountAttached().getId();
        String sql = "SELECT MAX( value1 ) , "
                + "measureUID,measureState  FROM ("
                + "SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , SUBSTR("
                + "measureTimeHelp , 1, 4 ) AS YEAR ,"
                + " measuretime, value1, measureUID, measureState FROM BloodSugar"
                + " WHERE master_account_id ='%d'"
                + " AND actionFlag<> %d AND isTestCreateData = 0 ORDER BY "
                + "measureTimeHelp DESC) AS total WHERE YEAR ='%d' AND MONTH ='%s';";
        sql = String.format(sql, accountID, 1201, year, curMonth);
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            // An aggregate query always yields one row, so a month without data returns a
            // BloodSugar with no fields set rather than null.
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            BloodSugar sugar = null;
            if (results != null && results.size() > 0) {
                String[] resultArr = results.get(0);
                sugar = new BloodSugar();
                if (resultArr[0] != null) {
                    sugar.setSugar(Float.valueOf(resultArr[0]));
                    sugar.setMeasureUID(String.valueOf(resultArr[1]));// 第2个字段为measureUID
                    sugar.invalidate();
                    sugar.setMeasureState(Integer.valueOf((TextUtils.isEmpty(resultArr[2])) ? "0" : resultArr[2]));
                }
                return sugar;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Counts the month's rows with one measureState; returns -1 when isValid() is false and 0 when
     * there are no rows or the query fails.
     */
    public int readMonthMeasureStateCounts(int year, int month, int measureState) {
        if (!isValid()) {
            return -1;
        }

        String curMonth = month < 10 ? "0" + month : String.valueOf(month);

        int accountID = getAccountAttached().getId();
        // measureState is compared with a quoted number, for example '3'.
        String sql = "SELECT count(*)  FROM  "
                + "( SELECT substr(measureTimeHelp , 5, 2 ) AS month,"
                + "substr(measureTimeHelp,1,4) AS year "
                + ",*   FROM BloodSugar "
                + "WHERE master_account_id"
                + " = %d"
                + " AND actionFlag"
                + "<>%d"
                + " AND isTestCreateData = 0"
                + ")"
                + " " + "AS TOTAL"
                + "   WHERE  year ='%d' AND month  = '%s' And measureState= '%d' ORDER BY measureTimeHelp DESC;";
        sql = String.format(sql, accountID, 1201, year, curMonth, measureState);
        GenericRawResults<String[]> rawResults = null;
        int count = 0;
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            rawResults = dao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            if (results != null && results.size() > 0) {
                String[] resultArr = results.get(0);
                count = Integer.valueOf(resultArr[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (rawResults != null) {
                try {
                    rawResults.close();
                } catch (SQLException ignore) {}
            }
        }
        return count;
    }


    // 获取月测量数据的总数目
    public int readMonthMeasureCounts(int year, int month) {
        // Counts all of the month's readings for the attached account; returns -1 when isValid()
        // is false and 0 on error.
        if (!isValid()) {
            return -1;
        }

        String curMonth = month < 10 ? "0" + month : String.valueOf(month);

        int accountID = getAccountAttached().getId();
        String sql = "SELECT count(*)  FROM  "
                + "( SELECT substr(measureTimeHelp , 5, 2 ) AS month,"
                + "substr(measureTimeHelp,1,4) AS year "
                + ",*   FROM BloodSugar "
                + "WHERE master_account_id"
                + " = %d"
                + " AND actionFlag"
                + "<>%d"
                + " AND isTestCreateData = 0"
                + ")"
                + " "
                + "AS TOTAL" + "   WHERE  year ='%d' AND month  = '%s' ORDER BY measureTimeHelp DESC;";
        sql = String.format(sql, accountID, 1201, year, curMonth);

        try {
            Dao<BloodSugar, ?> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            if (results != null && results.size() > 0) {
                String[] resultArr = results.get(0);
                // On this path the results are closed before the count is returned.
                rawResults.close();
                return Integer.valueOf(resultArr[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    // 获取月测量异常数据的总数目
    @Deprecated
    public int readMonthMeasureExceptionCounts(int year, int month) {
        // Counts the month's rows whose abnormal differs from the last format argument; returns -1
        // when isValid() is false and 0 on error.
        if (!isValid()) {
            return -1;
        }

        String curMonth = month < 10 ? "0" + month : String.valueOf(month);

        int accountID = getAccountAttached().getId();
        String sql = "SELECT count(*)  FROM  "
                + "( SELECT substr(measureTimeHelp , 5, 2 ) AS month,"
                + "substr(measureTimeHelp,1,4) AS year "
                + ",*   FROM BloodSugar "
                + "WHERE master_account_id"
                + " = %d"
                + " AND actionFlag"
                + "<> %d" + " AND isTestCreateData = 0" + ")"
                + " "
                + "AS TOTAL"
                + "   WHERE  year ='%d' AND month  = '%s'"
                + "AND abnormal !=%d " + " ORDER BY measureTimeHelp DESC;";
        sql = String.format(sql, accountID, 1201, year, curMonth, 4);
        try {
            Dao<BloodSugar, ?> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            if (results != null && results.size() > 0) {
                String[] resultArr = results.get(0);
                return Integer.valueOf(resultArr[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes every row with the given measureUID, regardless of account or flags, and returns the
     * number of rows removed (-1 when isValid() is false, 0 on error).
     */
    public int deleteBloodSugar(String key) {
        if (!isValid()) {
            return -1;
        }
        int resultI = 0;
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            DeleteBuilder<BloodSugar, Long> builder = dao.deleteBuilder();
            builder.where().eq("measureUID", key);
            resultI = dao.delete(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return resultI;
    }

    /**
     * 读取应用账号中最初的数据测量时间。
     */
    public Long readFirstMeasureTime() {
        // Returns the smallest measuretime for the current AccountProxy account: -1 when isValid()
        // is false, and null when there are no rows or the query fails.
        if (!isValid()) {
            return -1L;
        }
        String sql =
                "SELECT measuretime FROM BloodSugar "
                        + "WHERE master_account_id = %d"
                        + " AND actionFlag<> %d" + " AND isTestCreateData = 0 "
                        + "ORDER BY measuretime ASC LIMIT 1;";
        sql = String.format(sql, AccountProxy.getInstance().getCurrentAccount().getId(), 1201);
        try {
            Dao<BloodSugar, ?> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            if (results != null && results.size() > 0) {
                String[] resultArr = results.get(0);
                return Long.valueOf(resultArr[0]);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 按照后台接口的JSONObject封装数据进行拼接
     */
    @Override
    public String packAdd(List<BloodSugar> list) {
        // Serialises each row to a JSON object with the keys measureuid, source, readme, x, y, z,
        // value1 and value_period, and returns the array as text. It returns null for a null or
        // empty list and also when a JSONException interrupts the loop.
        String strJsonArray = null;
        if (list == null || list.size() == 0) {
            return strJsonArray;
        }

        JSONArray jArray = new JSONArray();

        try {
            for (BloodSugar item : list) {
                JSONObject jObject = new JSONObject();
                // With org.json, putting a null object value removes the key, so a null getter
                // leaves that key out of the object.
                jObject.put("measureuid",
                        item.getMeasureUID());
                jObject.put("source",
                        item.getSource());
                jObject.put("readme",
                        item.getReadme());
                jObject.put("x", item.getX());
                jObject.put("y", item.getY());
                jObject.put("z", item.getZ());
                jObject.put("value1",
                        item.getSugar());
                jObject.put("value_period",
                        item.getMeasureState());
                jArray.put(jObject);
            }
            strJsonArray = jArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return strJsonArray;
    }

    /**
     * Selects the attached account's rows with stateFlag 1, a listed actionFlag, and
     * isTestCreateData false, newest measureTime first; returns null when isValid() is false or
     * the query fails.
     */
    @Override
    public List<BloodSugar> getSource(Integer... actionFlags) {
        List<BloodSugar> list = null;

        if (!isValid()) {
            return null;
        }
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            QueryBuilder<BloodSugar, Long> builder = dao.queryBuilder();

            builder.orderBy("measureTime", false);
            Where<BloodSugar, Long> where = builder.where();
            where.eq("master_account_id", getAccountAttached()
                    .getId());
            where.and();
            where.eq("stateFlag", 1);
            where.and();
            where.in("actionFlag", (Object[]) actionFlags);
            where.and();
            where.eq("isTestCreateData", false);
            list = dao.query(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Maps a sync flag to its payload: 1001 goes through packAdd, 1201 through packDelete, and any
     * other flag gives null.
     */
    @Override
    public String getSourcePacked(int flag) {
        String packed = null;
        switch (flag) {
            case 1001:
                packed = packAdd(getSource(flag));
                break;
            case 1201:
                packed = packDelete(getSource(flag));
                break;
            default:
                break;
        }
        return packed;
    }

    /**
     * Joins the recordIDs of the rows that have one, separated by commas; rows with ids 12, null
     * and 30 give "12,30". Returns null when the list is empty or no row has a recordID.
     */
    @Override
    public String packDelete(List<BloodSugar> list) {
        String strRecordIDs = null;
        if (list == null || list.size() == 0) {
            return strRecordIDs;
        }

        boolean isFirstIn = true;
        Integer record_id = null;
        for (BloodSugar item : list) {
            record_id = item.getRecordID();
            if (record_id != null) {// 只有带有RecordID的数据，才是在后台中存在的数据。
                if (isFirstIn) {
                    isFirstIn = false;
                    strRecordIDs = new String("");
                    strRecordIDs += record_id;
                } else {
                    strRecordIDs += ",";
                    strRecordIDs += record_id;
                }
            }
        }
        return strRecordIDs;
    }

    /**
     * 获取给某个代测账号的数据
     */
    public static String getGeguaSourcePacked(int actionFlag,
                                              ContactPerson person, int flagState) {
        // Builds the same JSON shape as packAdd for the rows from getGeguaSource, and logs the row
        // count; returns null when there are no rows or serialisation fails. person must not be
        // null, because it is dereferenced outside the SQLException handling.
        List<BloodSugar> list = getGeguaSource(actionFlag, person, flagState);
        if (list != null && list.size() > 0) {
            Log.v(BloodSugarCache.class.getSimpleName(), "[代测数据同步][" + actionFlag + "]"
                    + "替<" + person.getContactPersonID()
                    + ">代测的数据条目为：" + list.size() + "条");
            JSONArray jArray = new JSONArray();
            try {
                for (BloodSugar item : list) {
                    JSONObject jObject = new JSONObject();
                    jObject.put("measureuid",
                            item.getMeasureUID());
                    jObject.put("source",
                            item.getSource());
                    jObject.put("readme",
                            item.getReadme());
                    jObject.put("x", item.getX());
                    jObject.put("y", item.getY());
                    jObject.put("z", item.getZ());
                    jObject.put("value1",
                            item.getSugar());
                    jObject.put("value_period",
                            item.getMeasureState());
                    jArray.put(jObject);
                }
                return jArray.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The actionFlag argument is matched against the dataCreateID column and flagState against the
     * actionFlag column; rows must also belong to the person's owning account and contact id, have
     * stateFlag 1 and isTestCreateData true.
     */
    public static List<BloodSugar> getGeguaSource(int actionFlag,
                                                  ContactPerson person, int flagState) {
        List<BloodSugar> list = null;
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper
                    .getInstance().getDao(BloodSugar.class);
            QueryBuilder<BloodSugar, Long> builder = dao.queryBuilder();
            builder.orderBy("measureTime", false);
            Where<BloodSugar, Long> where = builder.where();
            where.eq("master_account_id", person.getBelongAccount().getId());
            where.and();
            where.eq("master_contact_person_id", person.getId());
            where.and();
            where.eq("dataCreateID", actionFlag);
            where.and();
            where.eq("stateFlag", 1);
            where.and();
            where.eq("actionFlag", flagState);
            where.and();
            where.eq("isTestCreateData", true);
            PreparedQuery<BloodSugar> preQuery = builder.prepare();
            // The prepared statement text is logged before it runs.
            Log.d(GeguaDataController.class.getSimpleName(), String.format("查询%s的代测数据：%s", person.getDisplayName(), preQuery.getStatement()));
            list = dao.query(preQuery);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    // 将代测的数据记录标志位完成上传的状态
    public static boolean markGeguaRecordUploadComplete(String[] mUIDs, int[] recordIds) {
        // Each mUIDs[i] is paired with recordIds[i], so recordIds needs at least as many entries
        // for every found row that still has a contact person.
        if (mUIDs == null || mUIDs.length == 0) {
            return false;
        }

        boolean marked = false;
        int length = mUIDs.length;
        for (int i = 0; i < length; i++) {
            try {
                Dao<BloodSugar, Long> dao = CloudDatabaseHelper
                        .getInstance().getDao(BloodSugar.class);
                QueryBuilder<BloodSugar, Long> builder = dao
                        .queryBuilder();
                Where<BloodSugar, Long> where = builder.where();
                where.eq("measureUID", mUIDs[i]);
                where.and();
                where.eq("isTestCreateData", true);
                where.and();
                where.ne("actionFlag", 1201);

                // A matching row without a contact person is deleted. Otherwise it gets the server
                // recordID, actionFlag 1000 and stateFlag 2, and is saved with createOrUpdate.
                BloodSugar record = dao.queryForFirst(builder.prepare());
                if (record != null) {
                    if (record.getBelongContactPerson() == null) {
                        dao.delete(record);// 该账号可能已经被删除了。
                    } else {
                        record.setRecordID(recordIds[i]);
                        record.setActionFlag(1000);
                        record.setStateFlag(2);
                        dao.createOrUpdate(record);
                    }
                }
                // The result becomes true once any iteration finishes without an SQLException,
                // even if no row matched that UID.
                marked = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return marked;
    }

    // 删除某个联系人下的全部代测数据。
    public static void delGeguaRecordComplete(int accountId, int contactPersonId) {
        // Deletes every isTestCreateData row for one account and contact person in a single
        // statement; SQL errors are only printed.
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper
                    .getInstance().getDao(BloodSugar.class);
            DeleteBuilder<BloodSugar, Long> builder = dao
                    .deleteBuilder();
            Where<BloodSugar, Long> where = builder.where();
            where.eq("isTestCreateData", true);
            where.and();
            where.eq("master_account_id", accountId);
            where.and();
            where.eq("master_contact_person_id", contactPersonId);
            builder.setWhere(where);
            builder.delete();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up a row by primary key, treating rows with actionFlag 1201 as absent; returns null
     * when there is no such row or the query fails.
     */
    public static BloodSugar queryForId(long id) {
        BloodSugar result = null;
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance()
                    .getDao(BloodSugar.class);
            QueryBuilder<BloodSugar, Long> builder = dao.queryBuilder();
            Where<BloodSugar, Long> where = builder.where();
            where.eq("id", id);
            where.and();
            where.ne("actionFlag", 1201);
            result = dao.queryForFirst(builder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Covers the inclusive window from time - timeRange to time on measureTime; for example, time
     * 1000 and range 300 select 700 to 1000. The rows are grouped through abnormalStat.
     */
    @Override
    public List<HashMap<String, String>> readStatistical(long time,
                                                         long timeRange, int dataState) {
        if (!isValid())
            return null;
        long endTime = time;
        long startTime = time - timeRange;
        List<BloodSugar> mList = new ArrayList<BloodSugar>();
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            int accountId = getAccountAttached().getId();
            final String sql;
            // The before-meal type keeps measureState 0, 1, 3 and 5, the after-meal type keeps 2,
            // 4, 6 and 7, and any other dataState keeps every state.
            switch (dataState) {
                case ISTATISTICAL_TYPE_BEFORE_MEAL:
                    sql = "SELECT abnormal, value1,measureState  FROM bloodsugar WHERE measureTime between %d and %d AND master_account_id=%d " +
                            "  AND isTestCreateData = 0 and actionFlag <> %d and  measureState in (0,1,3,5)";
                    break;
                case ISTATISTICAL_TYPE_AFTER_MEAL:
                    sql = "SELECT abnormal, value1,measureState  FROM bloodsugar WHERE measureTime between %d and %d AND master_account_id=%d " +
                            "  AND isTestCreateData = 0 and actionFlag <> %d and  measureState in (2,4,6,7)";
                    break;
                default:
                    sql = "SELECT abnormal, value1,measureState  FROM bloodsugar WHERE measureTime between %d and %d AND master_account_id=%d " +
                            "  AND isTestCreateData = 0 and actionFlag <> %d ";
                    break;
            }
            GenericRawResults<String[]> rawResults = dao.queryRaw(String.format(sql, startTime, endTime, accountId, 1201));
            List<HashMap<String, String>> existList = abnormalStat(rawResults.getResults());
            if (rawResults != null)
                rawResults.close();
            return existList;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the largest value1 in the same window as readStatistical; the bare measureUID, id
     * and measureState come from the row holding the MAX.
     */
    @Override
    public BloodSugar queryMax(long time, long timeRange) {
        if (!isValid()) {
            return null;
        }
        long endTime = time;
        long startTime = time - timeRange;
        int accountID = getAccountAttached().getId();
        String sql = "SELECT MAX(value1), "
                + "measureUID,id ,"
                + "measureState"
                + " FROM ("
                + "SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , SUBSTR("
                + "measureTimeHelp , 1, 4 ) AS YEAR ,"
                + " * FROM bloodsugar"
                + " WHERE master_account_id ='%d' "
                + " AND isTestCreateData = 0 "
                + "AND actionFlag<> %d ORDER BY "
                + "measureTimeHelp DESC) AS total WHERE "
                + "measureTime between %d and %d ;";
        sql = String.format(sql, accountID, 1201, startTime, endTime);
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            BloodSugar sugar = null;
            // An empty window still yields one aggregate row with a null maximum, so the method
            // returns a BloodSugar with no fields set.
            if (results != null && results.size() > 0) {
                String[] resultArr = results.get(0);
                sugar = new BloodSugar();
                if (resultArr[0] != null) {
                    sugar.setSugar(Float.valueOf(resultArr[0]));
                    sugar.setMeasureUID(String.valueOf(resultArr[1]));// 第2个字段为measureUID
                    sugar.invalidate();
                    sugar.setId(Integer.valueOf(resultArr[2]));//第3个字段为id
                    sugar.setMeasureState(Integer.valueOf((TextUtils.isEmpty(resultArr[3])) ? "0" : resultArr[3]));//第4个字段为状态
                }
                return sugar;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same window and query shape as queryMax but using MIN; an empty window likewise returns a
     * BloodSugar with no fields set.
     */
    @Override
    public BloodSugar queryMin(long time, long timeRange) {
        if (!isValid()) {
            return null;
        }
        long endTime = time;
        long startTime = time - timeRange;
        int accountID = getAccountAttached().getId();
        String sql = "SELECT MIN(value1) , "
                + "measureUID,id,measureState FROM ("
                + "SELECT SUBSTR(measureTimeHelp , 5, 2 ) AS MONTH , SUBSTR("
                + "measureTimeHelp , 1, 4 ) AS YEAR ,"
                + " * FROM bloodsugar"
                + " WHERE master_account_id ='%d' "
                + " AND isTestCreateData = 0 "
                + "AND actionFlag<> %d ORDER BY "
                + "measureTimeHelp DESC) AS total WHERE "
                + "measureTime between %d and %d ;";
        sql = String.format(sql, accountID, 1201, startTime, endTime);
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(BloodSugar.class);
            GenericRawResults<String[]> rawResults = dao.queryRaw(sql);
            List<String[]> results = rawResults.getResults();
            BloodSugar sugar = null;
            if (results != null && results.size() > 0) {
                String[] resultArr = results.get(0);
                sugar = new BloodSugar();
                if (resultArr[0] != null) {
                    sugar.setSugar(Float.valueOf(resultArr[0]));
                    sugar.setMeasureUID(String.valueOf(resultArr[1]));// 第2个字段为measureUID
                    sugar.invalidate();
                    sugar.setId(Integer.valueOf(resultArr[2]));//第3个字段为id
                    sugar.setMeasureState(Integer.valueOf(resultArr[3]));//第四个字段为状态
                }
                return sugar;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * No query is run; callers always receive null.
     */
    @Override
    public BloodSugar readYearMonthMin(int year, int month) {
        return null;
    }

    /**
     * Loads every BloodSugar row, regardless of account or flags, and logs the count; returns null
     * when the query throws.
     */
    public static List<BloodSugar> prepareUpgradeData() {
        List<BloodSugar> list = null;
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(
                    BloodSugar.class);
            list = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (list != null && list.size() > 0) {
            Log.e("tracer", "prepareUpgradeData:" + list.size());
        } else {
            Log.e("tracer", "prepareUpgradeData:" + 0);
        }
        return list;
    }

    /**
     * Only objects[0] is type-checked, so every element has to be a BloodSugar for the cast in the
     * loop to succeed; each one is inserted or updated by its id, and an SQL error stops the
     * remaining writes.
     */
    public static void runUpgradeDataTransfer(Object[] objects, Integer oldVersion, Integer newVersion) {
        if (objects == null || objects.length <= 0) {
            return;
        }
        if (!(objects[0] instanceof BloodSugar)) {
            return;
        }
        try {
            Dao<BloodSugar, Long> dao = CloudDatabaseHelper.getInstance().getDao(
                    BloodSugar.class);
            for (Object bloodSugar : objects) {
                dao.createOrUpdate((BloodSugar) bloodSugar);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
