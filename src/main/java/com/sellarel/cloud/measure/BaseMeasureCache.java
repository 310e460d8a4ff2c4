/*
 * An abstract paging list cache of measure records kept in the local ORMLite database; it also
 * packs records for server sync. read(paging) serves pages of records by measure time, either the
 * account's real records or, when a proxy person is set, that contact's test-created records. The
 * protected helpers build on whereOwnRecords (account's real, non-1201 records) for monthly lists,
 * extremes, counts per month and counts per state. Instance queries return null (countMonth
 * returns -1) when isValid() fails. For upload, getSource selects records with stateFlag 1 and the
 * given action flags, and getSourcePacked turns them into a JSON array or a comma-joined ID list.
 * The static Gegua helpers do the same selection, completion marking and deletion for contact
 * records.
 */
package com.sellarel.cloud.measure;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.cache.AbstractPagingListCache;
import com.sellarel.mcloud.cache.isynchro.ICloudSynchronize;
import com.sellarel.mcloud.cache.isynchro.IPackWrapperImpl;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 用于管理基于{@link BaseMeasureData}派生的缓存
 */
public abstract class BaseMeasureCache<T extends BaseMeasureData, S extends LongStepable> extends
        AbstractPagingListCache<T, LongStepable> implements
        ICloudSynchronize<T>, IPackWrapperImpl<T, String> {

    /**
     * 分组集合所代表的统计数据
     */
    private List<MeasureStatistical> groupData = new ArrayList<>();

    /**
     * 依附分组集合的子集合
     */
    private List<List<T>> childData = new ArrayList<>();

    /**
     * groupData and childData are live lists that the cache only stores; a child list pairs with a
     * group entry only through the order in which callers add them.
     */
    public void clearGroupData() {
        groupData.clear();
    }

    public void clearChildData() {
        childData.clear();
    }

    public void addGroupDataItem(MeasureStatistical item) {
        groupData.add(item);
    }

    public void addChildDataItem(List<T> childs) {
        childData.add(childs);
    }

    /**
     * Returns the list itself, not a copy, so callers' changes affect the cache's state.
     */
    public List<MeasureStatistical> getGroupData() {
        return groupData;
    }

    public List<List<T>> getChildData() {
        return childData;
    }


    /**
     * Returns up to pageSize records, newest first, measured between the paging's min and max
     * values. It returns null when the cache is invalid, paging is null, pageSize is negative, or
     * the query throws SQLException.
     */
    @Override
    public List<T> read(Paging<LongStepable> paging) {

        List<T> datas = null;
        // 判断缓存是否合法
        // 判断输入
        if (isValid() && paging != null
                && (paging.getPageSize() >= 0)) {
            try {
                Dao<T, Integer> accountDao = CloudDatabaseHelper.getInstance()
                        .getDao(parameterizedClazz);
                QueryBuilder<T, Integer> queryBuilder = accountDao.queryBuilder();

                // 按测量时间降序
                queryBuilder.orderBy("measureTime", false);

                // Limit comes before where(); ORMLite applies both when the query is prepared, so
                // the order of these calls does not matter.
                queryBuilder.limit((long) paging.getPageSize());

                Where<T, Integer> where = queryBuilder.where();

                // 忽略已被删除的

                where.eq("master_account_id",
                        getAccountAttached().getId());// 用户模块相关，必须作
                where.and();
                where.between("measureTime",
                        LongStepable.getMinValue(paging),
                        LongStepable.getMaxValue(paging));
                where.and();

                where.ne("actionFlag", 1201);

                // With a proxy person the page holds only test-created records of that contact;
                // without one, only real records, so the two sets never mix.
                if (getProxyPerson() != null) {
                    // 需要联系人ID
                    where.and();
                    where.eq("isTestCreateData", true);
                    where.and();
                    where.eq("master_contact_person_id", getProxyPerson().getId());// 用户模块相关，必须作

                } else {
                    // 此处用在成员通过控制器进行查询，需要区分出真实数据与测试数据
                    where.and();
                    where.eq("isTestCreateData", false);

                }
                PreparedQuery<T> prepare = queryBuilder.prepare();
                Log.d(GeguaDataController.class.getSimpleName(), String.format("%s查询分页数据：%s", this.getClass().getSimpleName(), prepare.getStatement()));
                datas = accountDao.query(prepare);

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        return datas;
    }


    /**
     * Code 1001 packs the selected records as JSON through packAdd, and 1201 packs their record
     * IDs through packDelete; any other code gives null.
     */
    @Override
    public String getSourcePacked(int methodCode) {

        String packedData = null;

        switch (methodCode) {
            case 1001: {
                packedData = packAdd(getSource(methodCode));
            }
            break;
            case 1201: {
                packedData = packDelete(getSource(methodCode));
            }
            break;
        }

        return packedData;
    }

    /**
     * Always packs as JSON adds, whatever the statuses; they only choose which action flags
     * getSource selects.
     */
    public String getSourcePacked(Integer... statuses) {

        return packAdd(getSource(statuses));
    }

    /**
     * Joins the non-null record IDs with commas, for example IDs 3, null, 8 give "3,8". It returns
     * null for an empty list or when every ID is null.
     */
    @Override
    public String packDelete(List<T> list) {

        String packedData = null;

        if (list == null || list.size() == 0)
            return packedData;

        boolean isFirst = true;
        for (T abs : list) {

            Integer id = abs.getRecordID();
            if (id != null) {
                if (isFirst) {
                    packedData = new String("");
                    packedData += id;
                    isFirst = false;
                } else {
                    packedData += ",";
                    packedData += id;
                }
            }
        }

        Log.v(this.getClass().getSimpleName(), "--->装包得到的delete数据集合:" + packedData);

        return packedData;
    }

    /**
     * The records as the server's JSON array: measureuid, source, readme, x, y, z, state and the
     * values packValues adds; null for no records.
     */
    @Override
    public String packAdd(List<T> list) {
        if (list == null || list.size() == 0)
            return null;
        JSONArray array = new JSONArray();
        try {
            for (T item : list) {
                JSONObject json = new JSONObject();
                json.put("measureuid", item.getMeasureUID());
                json.put("source", item.getSource());
                json.put("readme", item.getReadme());
                json.put("x", item.getX());
                json.put("y", item.getY());
                json.put("z", item.getZ());
                json.put("state", item.getAbnormal());
                // Runs after the common keys, so a subclass writing the same key here replaces the
                // common value.
                packValues(item, json);
                array.put(json);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return array.toString();
    }

    /**
     * Puts the kind's own values (value1, value2, ...) of the record.
     */
    protected void packValues(T item, JSONObject json) throws JSONException {
    }

    /**
     * The attached account's own records (not test-created, not deleted), measured between from
     * and to (seconds, both ends included) when from is given, and in the month "yyyyMM" when
     * month is given.
     */
    protected Where<T, Integer> whereOwnRecords(QueryBuilder<T, Integer> builder, Long from, Long to, String month)
            throws SQLException {
        Where<T, Integer> where = builder.where();
        where.eq("master_account_id", getAccountAttached().getId()).and().ne("actionFlag", 1201).and()
                .eq("isTestCreateData", false);
        // A null from skips the time filter; from and to are both passed to between, so a caller
        // that gives from must also give to.
        if (from != null)
            where.and().between("measureTime", from, to);
        if (month != null)
            where.and().like("measureTimeHelp", month + "%");
        return where;
    }

    protected static String month(int year, int month) {
        // Gives a four-digit, zero-padded year followed by a two-digit month, for example month 3
        // as "03"; it is matched as a prefix of measureTimeHelp.
        return String.format(Locale.CHINA, "%04d%02d", year, month);
    }

    protected Dao<T, Integer> measureDao() throws SQLException {
        return CloudDatabaseHelper.getInstance().getDao(parameterizedClazz);
    }

    /**
     * The month's records, newest first; null when no account is attached.
     */
    protected List<T> readMonth(int year, int month) {
        if (!isValid())
            return null;
        try {
            QueryBuilder<T, Integer> builder = measureDao().queryBuilder();
            whereOwnRecords(builder, null, null, month(year, month));
            return builder.orderBy("measureTime", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // Unlike the invalid case, a query failure gives an empty list, not null.
            return new ArrayList<T>();
        }
    }

    /**
     * The record with the largest (max) or smallest column value in the range, null when there is
     * none.
     */
    protected T queryExtreme(String column, boolean max, Long from, Long to, String month) {
        if (!isValid())
            return null;
        try {
            QueryBuilder<T, Integer> builder = measureDao().queryBuilder();
            whereOwnRecords(builder, from, to, month).and().isNotNull(column);
            // Ascending order when max is false; among equal values the newest record wins.
            return builder.orderBy(column, !max).orderBy("measureTime", false).queryForFirst();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Count of the month's records; with normalStates, of those whose state is not one of them.
     * -1 when no account is attached.
     */
    protected int countMonth(int year, int month, Object[] normalStates) {
        if (!isValid())
            return -1;
        try {
            QueryBuilder<T, Integer> builder = measureDao().queryBuilder();
            Where<T, Integer> where = whereOwnRecords(builder, null, null, month(year, month));
            if (normalStates != null)
                where.and().not().in("abnormal", normalStates);
            // A query failure counts as 0, so callers cannot tell it apart from an empty month.
            return (int) builder.countOf();
        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * One map per month of the year ("month" "01".."12", "all_count", "exception_count"), newest
     * month first, up to this month in the current year.
     */
    protected List<HashMap<String, String>> countByMonth(int year, Object[] normalStates) {
        if (!isValid())
            return null;
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        // In the current year it counts down from getCurrentMonth() + 1 to 1, for example from 5
        // to 1 when getCurrentMonth() returns 4; for other years it starts at 12.
        int last = year == TimeUtils.getCurrentYear() ? TimeUtils.getCurrentMonth() + 1 : 12;
        for (int m = last; m >= 1; m--) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("month", TimeUtils.StringConcatenation(m));
            map.put("all_count", String.valueOf(countMonth(year, m, null)));
            // normalStates are the states left out, so this counts the month's records whose
            // abnormal value is none of them; null would count all records.
            map.put("exception_count", String.valueOf(countMonth(year, m, normalStates)));
            list.add(map);
        }
        return list;
    }

    /**
     * Records per state ("abnormal", "count") in the range.
     */
    protected List<HashMap<String, String>> countByState(Long from, Long to, String month) {
        if (!isValid())
            return null;
        List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        try {
            QueryBuilder<T, Integer> builder = measureDao().queryBuilder();
            whereOwnRecords(builder, from, to, month);
            // Each row holds the raw abnormal value and its count as strings, in that order, so
            // row[0] and row[1] map straight to the two keys.
            GenericRawResults<String[]> results = builder.selectRaw("abnormal", "COUNT(*)").groupBy("abnormal").queryRaw();
            for (String[] row : results) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("abnormal", row[0]);
                map.put("count", row[1]);
                list.add(map);
            }
            results.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Measure time (seconds) of the account's first record, null when there is none.
     */
    public Long readFirstMeasureTime() {
        if (!isValid())
            return null;
        try {
            QueryBuilder<T, Integer> builder = measureDao().queryBuilder();
            whereOwnRecords(builder, null, null, null);
            // Ascending by measure time, so the first row is the oldest record.
            T first = builder.orderBy("measureTime", true).queryForFirst();
            return first == null ? null : first.getMeasureTime();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The account's own records waiting for the server (stateFlag 1) with one of the action flags,
     * newest first.
     */
    @Override
    public List<T> getSource(Integer... actionFlags) {
        if (!isValid())
            return null;
        try {
            QueryBuilder<T, Integer> builder = measureDao().queryBuilder();
            builder.where().eq("master_account_id", getAccountAttached().getId()).and().eq("stateFlag", 1).and()
                    .in("actionFlag", (Object[]) actionFlags).and().eq("isTestCreateData", false);
            return builder.orderBy("measureTime", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A contact's records measured by the account dataCreateId, not yet uploaded (stateFlag 1,
     * actionFlag flagState); null on a query failure.
     */
    protected static <D extends BaseMeasureData> List<D> getGeguaSource(Class<D> clazz, int dataCreateId,
            ContactPerson person, int flagState) {
        try {
            Dao<D, Integer> dao = CloudDatabaseHelper.getInstance().getDao(clazz);
            QueryBuilder<D, Integer> builder = dao.queryBuilder();
            // person and its belonging account must be non-null; only test-created records are
            // selected, never the account's own.
            builder.where().eq("master_account_id", person.getBelongAccount().getId()).and()
                    .eq("master_contact_person_id", person.getId()).and().eq("dataCreateID", dataCreateId).and()
                    .eq("stateFlag", 1).and().eq("actionFlag", flagState).and().eq("isTestCreateData", true);
            return builder.orderBy("measureTime", false).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Marks the uploaded contact records (by measureUID, paired with recordIds by index) as on the
     * server; a record whose contact is gone is deleted.
     */
    protected static <D extends BaseMeasureData> boolean markGeguaRecordUploadComplete(Class<D> clazz, String[] mUIDs,
            int[] recordIds) {
        // mUIDs[i] is paired with recordIds[i], so recordIds must be at least as long as mUIDs.
        if (mUIDs == null || mUIDs.length == 0)
            return false;
        boolean marked = false;
        for (int i = 0; i < mUIDs.length; i++) {
            try {
                Dao<D, Integer> dao = CloudDatabaseHelper.getInstance().getDao(clazz);
                QueryBuilder<D, Integer> builder = dao.queryBuilder();
                builder.where().eq("measureUID", mUIDs[i]).and().eq("isTestCreateData", true).and().ne("actionFlag", 1201);
                D record = builder.queryForFirst();
                // A record whose contact person is null is removed rather than updated.
                if (record != null && record.getBelongContactPerson() == null) {
                    dao.delete(record);
                } else if (record != null) {
                    record.setRecordID(recordIds[i]);
                    record.setActionFlag(1000);
                    record.setStateFlag(2);
                    dao.createOrUpdate(record);
                }
                // Set even when no record matched, so true means that at least one lookup finished
                // without SQLException, not that a record was changed.
                marked = true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return marked;
    }

    /**
     * Deletes every record measured for the contact.
     */
    protected static void delGeguaRecordComplete(Class<? extends BaseMeasureData> clazz, int accountId, int contactPersonId) {
        try {
            DeleteBuilder<?, ?> builder = CloudDatabaseHelper.getInstance().getDao(clazz).deleteBuilder();
            // Deletes the contact's test-created records whatever their stateFlag or actionFlag,
            // including ones not yet uploaded.
            builder.where().eq("isTestCreateData", true).and().eq("master_account_id", accountId).and()
                    .eq("master_contact_person_id", contactPersonId);
            builder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
