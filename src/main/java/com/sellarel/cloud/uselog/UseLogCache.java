/*
 * Pages use-log rows for the attached account out of the database through ORMLite and turns them
 * into a display list. read() fetches one page newest-first, limited to the page's time window and
 * to the module types from filterDisplayModule(). perfectEntity() then attaches each log's
 * measurement record, found by mapping the log type to a device tag and asking that module, and it
 * deletes logs whose record is missing. processCache() drops old type-4112 entries and entries
 * flagged 1201, then inserts a fresh day header at each day boundary. Static helpers look up or
 * remove single logs and copy all rows across a database upgrade.
 */
package com.sellarel.cloud.uselog;

import android.support.annotation.NonNull;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.mcloud.cache.AbstractPagingListCache;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.database.CloudDatabaseHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 使用日志的分页缓存类。
 */
public class UseLogCache extends AbstractPagingListCache<UseLog, LongStepable> {

    /**
     * The query joins data, type and master account with AND and returns the first match, or null
     * when none exists or the query throws SQLException.
     */
    public static UseLog queryForUseLog(int accountId, int entityId, int type) {

        UseLog entity = null;
        try {
            Dao<UseLog, Long> dao = CloudDatabaseHelper.getInstance().getDao(UseLog.class);
            QueryBuilder<UseLog, Long> builder = dao.queryBuilder();
            Where<UseLog, Long> where = builder.where();
            where.eq("data", entityId);
            where.and();
            where.eq("type", type);
            where.and();
            where.eq("master_account_id", accountId);
            entity = dao.queryForFirst(builder.prepare());
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return entity;
    }

    public static void queryAndRemoveForTarget(UseLogCache cache, int recordId, int moduleId) {

        if (cache != null) {
            for (int i = 0; i < cache.size(); i++) {
                try {
                    // data is stored as a string, so recordId is compared in its decimal form; a
                    // match is removed from the in-memory list and deleted from the database.
                    if (String.valueOf(recordId).equals(cache.get(i).getData()) && moduleId == cache.get(i).getType()) {
                        UseLog mUseLog = cache.get(i);
                        cache.remove(i);
                        cache.delete(mUseLog);
                        // Removing index i shifts the next element into i, so the index steps back
                        // to examine that element instead of skipping it.
                        i--;
                    }
                } catch (Exception exception) {

                }
            }
        }
    }

    /**
     * Reads every UseLog row so the rows can be written back after an upgrade; returns null if the
     * read throws SQLException, otherwise the list, which may be empty.
     */
    public static List<UseLog> prepareUpgradeData() {

        List<UseLog> useLogs = null;
        try {
            Dao<UseLog, Long> dao = CloudDatabaseHelper.getInstance().getDao(UseLog.class);
            useLogs = dao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (useLogs != null && useLogs.size() > 0) {
            Log.e("robert", "prepareUpgradeData:" + useLogs.size());
        } else {
            android.util.Log.e("robert", "prepareUpgradeData:" + 0);
        }
        return useLogs;
    }

    public static void runUpgradeDataTransfer(Object[] objs, Integer fromVersionCode, Integer toVersionCode) {

        // Only objs[0] is type-checked, yet every element is cast, so the array must hold UseLog
        // objects only. createOrUpdate inserts or overwrites by id, and an SQLException ends the
        // loop with the earlier rows already written.
        if (objs != null && objs.length > 0 && objs[0] instanceof UseLog) {
            try {
                Dao<UseLog, Long> dao = CloudDatabaseHelper.getInstance().getDao(UseLog.class);
                for (Object o : objs) {
                    dao.createOrUpdate((UseLog) o);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a device to a module id and is the inverse of findMeasureType, so both switches must
     * change together. Example: OXYL gives 7, and findMeasureType(7) gives OXYL's tag. Devices not
     * listed give 0, which findMeasureType maps to null.
     */
    public int adapterModuleID(MCloudDevice device) {

        switch (device) {
            case BP:
                return 1;
            case OXY:
                return 2;
            case OXYL:
                return 7;
            case ET:
                return 3;
            case BS:
                return 4;
            case FH:
                return 5;
            case FM:
                return 8;
            case ECG:
                return 6;
            case URINE:
                return 13;
            case WEIGHT:
                return 9;
            case UP:
                return 14;
            case CHECK:
                return 62;
        }

        return 0;
    }

    private String findMeasureType(int moduleId) {
        switch (moduleId) {
            case 1:
                return MCloudDevice.BP.getTag();
            case 2:
                return MCloudDevice.OXY.getTag();
            case 3:
                return MCloudDevice.ET.getTag();
            case 4:
                return MCloudDevice.BS.getTag();
            case 5:
                return MCloudDevice.FH.getTag();
            case 6:
                return MCloudDevice.ECG.getTag();
            case 7:
                return MCloudDevice.OXYL.getTag();
            case 8:
                return MCloudDevice.FM.getTag();
            case 9:
                return MCloudDevice.WEIGHT.getTag();
            case 13:
                return MCloudDevice.URINE.getTag();
            case 14:
                return MCloudDevice.UP.getTag();
            case 62:
                return MCloudDevice.CHECK.getTag();
        }
        return null;
    }

    /**
     * Collects the type ids that read() filters on: each module of the attached account that has
     * DISPLAY status and isPublic, plus 62 (CHECK) appended once. When obtain() returns null, the
     * list stays empty and even 62 is absent.
     */
    private List<Integer> filterDisplayModule() {

        List<Integer> list = new ArrayList<>();
        List<CloudMeasureModule<?>> modules = CloudMeasureModuleCentreRoot.getInstance().obtain(getAccountAttached());
        if (modules != null) {
            for (CloudMeasureModule<?> module : modules) {


                switch (module.getModuleStatus()) {

                    case DISPLAY:
                        boolean isPublic = module.isPublic();
                        if (isPublic) {
                            list.add(adapterModuleID(module.getDevice()));
                        }
                        break;
                    default:
                        break;
                }
            }
            list.add(62);
        }
        return list;
    }

    @Override
    public List<UseLog> read(Paging<LongStepable> mPaging) {
        List<UseLog> list = null;
        if (!isValid()) {
            return null;
        }
        // A page size of 0 passes this check; a negative size or a missing paging object gives
        // null, as does an invalid cache.
        if (mPaging == null || mPaging.getPageSize() < 0) {
            return null;
        }

        List<Integer> extraInteger = filterDisplayModule();
        try {
            Dao<UseLog, Long> dao = CloudDatabaseHelper.getInstance().getDao(UseLog.class);
            QueryBuilder<UseLog, Long> builder = dao.queryBuilder();
            // Rows come newest first. processCache relies on this order, because it only starts a
            // new day header when a time falls before the current day's midnight.
            builder.orderBy("time", false);
            builder.limit((long) mPaging.getPageSize());

            // All four conditions are joined by AND: the attached account, a time between the
            // paging bounds, no agent, and a type among the displayed modules.
            Where<UseLog, Long> where = builder.where();
            where.and(where.eq("master_account_id", getAccountAttached().getId()),
                    where.between("time", LongStepable.getMinValue(mPaging), LongStepable.getMaxValue(mPaging)),
                    where.isNull("agent"),
                    where.in("type", extraInteger));

            list = dao.query(builder.prepare());
            // Attaching entities can delete rows, so the returned page may be shorter than the
            // page size.
            list = perfectEntity(list);
        } catch (SQLException exception) {
            exception.printStackTrace();
        }
        return list;
    }

    /**
     * 为日志补全对应的测量实体，找不到实体的日志会被删除。
     */
    private List<UseLog> perfectEntity(List<UseLog> list) {
        if (list == null)
            return null;
        Iterator<UseLog> iterator = list.iterator();
        while (iterator.hasNext()) {
            UseLog entity = iterator.next();
            Object object = makeEntity(entity);
            // When no module or no record is found, the row is deleted from the database and
            // dropped from the result, without the in-memory remove() that test data goes through.
            if (object == null) {
                delete(entity);
                iterator.remove();
            } else {
                //检测测试体检单
                BaseMeasureData data = (BaseMeasureData) object;
                // Test data without a contact person goes through remove and delete, and is also
                // dropped from this returned list.
                if (data.isTestCreateData() && data.getBelongContactPerson() == null) {
                    remove(entity);
                    delete(entity);
                    iterator.remove();
                    continue;

                }
                entity.setEntity(object);
            }
        }
        return list;
    }

    /**
     * 通过该log实例创建相应的实体。
     */
    private Object makeEntity(UseLog useLogEntity) {
        // data must parse as an int, because Integer.valueOf throws NumberFormatException
        // otherwise and read() only catches SQLException. Example: data "35" with type 7 gives
        // OXYL's tag and then that module's queryRecord(35).
        long main = Integer.valueOf(useLogEntity.getData()).intValue(); // 本地主表ID。
        String tag = findMeasureType(useLogEntity.getType()); // 模块ID对应的测量类型

        CloudMeasureModule module = ModuleProxy.findModule(tag);

        // A null tag from an unmapped type is still passed to findModule; a null module yields
        // null, which perfectEntity treats as a missing record.
        return module == null ? null : module.queryRecord(main);
    }

    @Override
    protected void processCache(List<UseLog> list) {
        // The base class runs first; the steps below then rewrite the same list in place.
        super.processCache(list);
        if (list == null || list.size() == 0) {
            return;
        }

        Iterator<UseLog> iterator = list.iterator();
        while (iterator.hasNext()) {
            UseLog mUseLog = iterator.next();
            boolean needRemove = false;
            if (mUseLog.getType() == 4112) {
                // 已有的分隔头移除，下面重新生成
                needRemove = true;
            } else if (mUseLog.getEntity() instanceof BaseMeasureData) {
                // getActionFlag() is unboxed with no null check, so every BaseMeasureData entity
                // reaching this line needs an action flag.
                int mActionFlag = ((BaseMeasureData) mUseLog.getEntity()).getActionFlag().intValue();
                if (mActionFlag == 1201) {
                    // 带有该操作标记的数据不展示。
                    needRemove = true;
                }
            }

            if (needRemove) {
                iterator.remove();
            }
        }

        if (list.size() == 0) {
            return;
        }

        Calendar mCal = Calendar.getInstance();
        // Log times are in seconds, so they are multiplied by 1000 for Calendar, and headers are
        // created with the midnight value in seconds.
        setCalAccuracyToDay(mCal, list.get(0).getTime() * 1000L);

        if (list.get(0).getType() != 4112) {
            // 如果首元素不是DIV，在首个元素位置增加DIV分隔符。
            list.add(0, UseLog.createHeader(mCal.getTimeInMillis() / 1000L));
        }

        // Walks the newest-first list; when a time falls before the tracked midnight, mCal moves
        // to that log's day and a header is inserted in front of the log. Example: logs at day D
        // 15:00 and D-1 20:00 become header(D), log, header(D-1), log. After an insert the loop
        // reaches the shifted log, whose time is not before the new midnight, so no second header
        // follows.
        for (int i = 1; i < list.size(); i++) {
            UseLog currLog = list.get(i);
            UseLog lastLog = list.get(i - 1);
            if (currLog.getTime() * 1000L < mCal.getTimeInMillis()) {
                // 跨日判断
                setCalAccuracyToDay(mCal, currLog.getTime() * 1000L);
                // 连续头不需要重复插入
                if (lastLog.getType() != 4112 && currLog.getType() != 4112) {
                    list.add(i, UseLog.createHeader(mCal.getTimeInMillis() / 1000L));
                }
            }
        }
    }

    /**
     * Truncates the time to midnight in the default time zone, giving both the start-of-day
     * boundary and the header time.
     */
    private void setCalAccuracyToDay(@NonNull Calendar mCal, long time) {
        mCal.setTimeInMillis(time);
        mCal.set(Calendar.HOUR_OF_DAY, 0);
        mCal.set(Calendar.MINUTE, 0);
        mCal.set(Calendar.SECOND, 0);
        mCal.set(Calendar.MILLISECOND, 0);
    }

}
