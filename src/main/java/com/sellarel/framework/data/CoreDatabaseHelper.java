/*
 * Opens and maintains the application's SQLite database through OrmLite, taking the name, version,
 * tables and triggers from a CoreDataBaseConfig held in static state. init must run first: it
 * stores the config and the upgrade maps, builds the single helper instance and opens the
 * database, which makes Android call onCreate or onUpgrade. onCreate builds every table in the
 * create list and then all the triggers. onUpgrade rebuilds each table in the upgrade list; before
 * the rebuild it reads the old rows, and afterwards it hands them back, in both cases through
 * static methods of a migration class found by reflection. getDao serves cached DAOs, and only for
 * classes in the create list.
 */
package com.sellarel.framework.data;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * descreption:数据库助手单例，需先调用init初始化。<br>
 * 配置参数来自 {@link CoreDataBaseConfig}。<br>
 * <p>
 */
public class CoreDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Set only by init and cleared by unInit; until init has run, getInstance throws.
     */
    private static CoreDatabaseHelper instance;
    private static CoreDataBaseConfig config;
    /**
     * Maps an entity class to the fully qualified name of its migration class; classes with no
     * entry are rebuilt without any data being moved. init replaces this map with the one the
     * caller passes.
     */
    private static HashMap<Class<?>, String> cacheUpgradeMap = new HashMap<Class<?>, String>();// 迁移数据库表组合
    /**
     * Keyed by the version groups read in getVersionDropSparseArray; init replaces it with the
     * caller's array, which may be null.
     */
    private static SparseArray<List<Class<?>>> versionDropSparseArray = new SparseArray<List<Class<?>>>();// 版本对应的需要迁移的暂存表

    /**
     * A concurrent map, so DAOs can be fetched from several threads; unInit clears it so that a
     * later helper builds its own DAOs instead of reusing ones made with the released helper.
     */
    private static Map<Class<?>, Dao<?, Long>> cacheMap = new ConcurrentHashMap<Class<?>, Dao<?, Long>>();

    /**
     * 返回实例单例，需要先行Init一下初始化。
     *
     * @return 表助手的单例实例。
     */
    public static CoreDatabaseHelper getInstance() {
        if (instance == null) {
            throw new NullPointerException("你必须保障init总是第一时间被初始化。");
        }
        return instance;
    }

    /**
     * 初始化配置、迁移表组合与版本暂存表，并打开数据库。仅首次调用生效。
     */
    public static synchronized void init(Context context, CoreDataBaseConfig config,
            HashMap<Class<?>, String> refreshTableMap, SparseArray<List<Class<?>>> versionDropSparseArray) {
        // Calls after the first do nothing, so a different config passed to a later init is
        // ignored.
        if (instance == null) {
            // The static config must be stored before getHelper is called, because the constructor
            // reads the name and version from it.
            CoreDatabaseHelper.config = config;
            CoreDatabaseHelper.cacheUpgradeMap = refreshTableMap;
            CoreDatabaseHelper.versionDropSparseArray = versionDropSparseArray;
            instance = OpenHelperManager.getHelper(context, CoreDatabaseHelper.class);
            // Opening the database here runs onCreate or onUpgrade synchronously, so the schema
            // work happens inside init rather than at the first query.
            instance.getReadableDatabase();
        }
    }

    /**
     * 释放数据库助手并清空单例。
     */
    public static void unInit() {
        // unInit leaves config and the upgrade maps in place; the next init overwrites them.
        OpenHelperManager.releaseHelper();
        instance = null;
        cacheMap.clear();
    }

    public CoreDatabaseHelper(Context context) {
        // Reads the static config, so building the helper before init has stored a config throws
        // NullPointerException.
        super(context, config.getDatabaseName(), null, config.getDatabaseVersion());
    }

    /**
     * 创建Trigger，用于执行需要的操作。
     * <p>
     * 在创建表以后立即执行。
     */
    private void onCreateTrigger(SQLiteDatabase db) {
        // This runs only after all tables exist, because SQLite rejects CREATE TRIGGER on a table
        // that is missing.
        if (config.getInsertTriggerMap() == null) {
            return;
        }

        // A failing statement is logged and the loop goes on with the next trigger.
        for (Map.Entry<?, String> entry : config.getInsertTriggerMap().entrySet()) {
            try {
                db.execSQL(entry.getValue());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // DELETE triggers are created after every INSERT trigger; within each group, HashMap
        // iteration decides the order.
        for (String sql : config.getDeleteTriggerMap().values()) {
            try {
                db.execSQL(sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 按版本号返回需要额外删除的表：小于83及大于95取键0，83至94取键94，95取键95。
     */
    public static List<Class<?>> getVersionDropSparseArray(int newVersion) {
        // For example, versions 80 and 100 read key 0, version 90 reads key 94 and version 95
        // reads key 95; SparseArray.get returns null for a key that was never put.
        if (versionDropSparseArray == null)
            return null;
        if (newVersion < 83) {
            return versionDropSparseArray.get(0);
        } else if (newVersion <= 94) {
            return versionDropSparseArray.get(94);
        } else if (newVersion <= 95) {
            return versionDropSparseArray.get(95);
        } else {
            return versionDropSparseArray.get(0);
        }
    }

    /**
     * 获得目标类trigger语句。
     */
    private String findTriggerSqlStatement(SqliteAction action, Class<?> clazz) {
        // For an action other than DELETE or INSERT the map stays null, and the method returns
        // null.
        HashMap<Class<?>, String> triggerMap = null;
        switch (action) {
            case DELETE:
                triggerMap = config.getDeleteTriggerMap();
                break;
            case INSERT:
                triggerMap = config.getInsertTriggerMap();
                break;
        }
        if (triggerMap == null) {
            return null;
        }
        // The scan gives the same result as a lookup by class, and returns null when no trigger
        // was added for that class and action.
        for (Map.Entry<Class<?>, String> entry : triggerMap.entrySet()) {
            if (clazz.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource cs) {
        Log.e("trigger", "================onCreate================");
        // A table that fails to create is logged and skipped, so the remaining tables are still
        // created in create-list order.
        if (config != null) {
            Log.e("trigger", "onCreate--->建所有表");
            for (Class<?> clazz : config.getCreateTableList()) {
                try {
                    TableUtils.createTable(cs, clazz);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
            }
            // 因为刚才onCreate创建了所有的数据库表，所以，紧跟着创建一次所有数据库表的监听器。

            Log.e("trigger", "onCreate---> 建所有触发器");
            onCreateTrigger(db);

        } else {
            throw new NullPointerException("请保障第一时间配置好数据库表结构。");
        }

        Log.e("trigger", "================onCreate end================");

    }

    /**
     * 升级时，对升级列表中的每张表：先暂存旧数据，再删表、建表、重建INSERT与DELETE触发器，最后迁移暂存的数据。
     * 迁移类读不出旧数据时不删表，旧数据留在原表中。
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {

        Log.e("trigger", "=====onUpgrade:" + oldVersion + "," + newVersion + "===============");

        if (config != null) {
            Log.e("trigger", "onUpgrade--->丢弃所有触发器");
            // Each class is handled completely (read, drop, create, triggers, transfer) before the
            // next one starts, in upgrade-list order; tables of classes outside this list keep
            // their schema.
            for (Class<?> clazz : config.getUpgradeList()) {
                Log.e("trigger", "onUpgrade--->开始操作：" + clazz + "\n\n");
                // The read must come before the drop, because the migration class reads the old
                // table; null means there is no migration class or the read failed.
                List<?> recordList = reflectPrepareUpgradeData(clazz);
                Log.e("trigger", "onUpgrade--->丢表" + clazz.getSimpleName());
                try {
                    // Errors are ignored here so a missing table does not stop the rebuild. A
                    // table whose old rows could not be read is kept, so they are not lost.
                    if (recordList != null || TextUtils.isEmpty(cacheUpgradeMap.get(clazz)))
                        TableUtils.dropTable(cs, clazz, true);

                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }
                Log.e("trigger", "onUpgrade--->建表" + clazz.getSimpleName());
                try {
                    TableUtils.createTable(cs, clazz);
                } catch (java.sql.SQLException e) {
                    e.printStackTrace();
                }

                // SQLite drops a table's triggers together with the table, so both triggers are
                // created again on the new table. If the INSERT statement throws, the DELETE
                // statement in the same block is not run; the exception is logged and the upgrade
                // continues.
                try {
                    String sqlStatement = findTriggerSqlStatement(SqliteAction.INSERT, clazz);
                    if (sqlStatement != null) {
                        db.execSQL(sqlStatement);
                        Log.d("trigger", clazz.getSimpleName() + "onUpgrade--->执行触发器操作：" + sqlStatement);
                    } else {
                        Log.d("trigger", clazz.getSimpleName() + "onUpgrade--->执行触发器操作：" + sqlStatement);
                    }
                    String deleteSqlStatement = findTriggerSqlStatement(SqliteAction.DELETE, clazz);
                    if (deleteSqlStatement != null) {
                        db.execSQL(deleteSqlStatement);
                    }

                    Log.d("trigger", "onUpgrade--->" + clazz.getSimpleName() + "执行数据迁移："
                            + (recordList == null ? 0 : recordList.size()) + "条");

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("trigger", String.valueOf(e.getMessage()));
                }
                // 反射调用迁移类的runUpgradeDataTransfer作数据迁移
                reflectRunDataTransfer(clazz, recordList, oldVersion, newVersion);

            }
        }
        Log.d("trigger", "===========onUpgrade end==============");
    }

    @Override
    @SuppressWarnings("unchecked")
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws java.sql.SQLException {
        D dao = null;
        // Returns null for classes not in the create list. Created DAOs are cached per class in a
        // static map shared by all instances and by the tasks' threads.
        if (config != null && config.getCreateTableList().contains(clazz)) {
            if (!cacheMap.containsKey(clazz)) {
                Dao<T, ?> created = super.getDao(clazz);
                cacheMap.put(clazz, (Dao) created);
            }
            // The cache holds raw Dao values and the result is cast back to the caller's D type
            // without a check, so a wrong D fails only where the caller uses it.
            dao = (D) cacheMap.get(clazz);
        }
        return dao;
    }

    /**
     * 反射调用迁移类的prepareUpgradeData方法，获取旧表的数据。
     *
     * @param clazz
     *            数据库表。
     * @return 执行方法返回的数据结果集列表对象。
     */
    private List<?> reflectPrepareUpgradeData(Class<?> clazz) {
        Log.e("trigger", "=======reflectPrepareUpgradeData start==========" + clazz);
        String cacheClazz = cacheUpgradeMap.get(clazz);
        if (TextUtils.isEmpty(cacheClazz)) {
            Log.e("trigger", "=======reflectPrepareUpgradeData end  no cacheClazz==========");
            return null;
        }
        // 反射执行数据获取方法。
        List<?> list = null;
        final String cacheUpgradeFunName = "prepareUpgradeData";
        // Calls a no-argument static method named prepareUpgradeData that is declared on the
        // migration class itself; getDeclaredMethod does not find inherited methods, and a
        // non-public method fails with IllegalAccessException because access is not widened. A
        // missing class or method, or a method that throws, is logged and gives null. A result
        // that is not a List throws ClassCastException, which is not caught here.
        try {
            Class<?> forName = Class.forName(cacheClazz);
            Method method = forName.getDeclaredMethod(cacheUpgradeFunName);
            Object result = method.invoke(null);
            list = (List<?>) result;
            Log.d("trigger", clazz.getSimpleName() + "查询旧表的数据" + (list == null ? 0 : list.size()));
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            Log.w("trigger", "InvocationTargetException==" + e.getMessage());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.w("trigger", "NoSuchMethodException==" + e.getMessage());
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            Log.w("trigger", "IllegalAccessException==" + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.w("trigger", "ClassNotFoundException==" + e.getMessage());
        }
        Log.e("trigger", "=======reflectPrepareUpgradeData end==========");

        return list;
    }

    /**
     * 同步的执行反射执行。
     * <p>
     * 待新表建好，将先前查询的数据交给迁移类的静态方法runUpgradeDataTransfer(数组, Integer, Integer)处理。
     *
     * @param clazz
     *            新表。
     * @param dataIn
     *            清单数据集。
     * @param oldVersion
     *            旧版本号。
     * @param newVersion
     *            新版本号。
     */
    public void reflectRunDataTransfer(Class<?> clazz, List<?> dataIn, int oldVersion, int newVersion) {
        Log.e("trigger", "=======reflectRunDataTransfer start==========" + clazz);
        // Returns without a call when there is no migration class name or when the list is null or
        // empty, so the transfer method always receives at least one row.
        String cacheClazz = cacheUpgradeMap.get(clazz);
        if (TextUtils.isEmpty(cacheClazz)) {
            Log.e("trigger", "=======reflectRunDataTransfer no cache==========");
            return;
        }
        if (dataIn == null || dataIn.size() <= 0) {
            Log.e("trigger", "=======reflectRunDataTransfer transfer data is null==========" + dataIn);
        } else {
            Log.e("trigger", "=======reflectRunDataTransfer transfer data size" + dataIn.size());
            try {
                Class<?> forName = Class.forName(cacheClazz);
                String cacheUpgrade = "runUpgradeDataTransfer";
                // The parameter type is the runtime class of toArray(), which is Object[] for an
                // ArrayList, so the migration method must then be declared as (Object[], Integer,
                // Integer); invoke boxes the int versions to Integer.
                Method method = forName.getDeclaredMethod(cacheUpgrade, dataIn.toArray().getClass(), Integer.class,
                        Integer.class);
                method.invoke(null, dataIn.toArray(), oldVersion, newVersion);
            } catch (Exception e) {
                // Any reflection or migration failure is only logged, and the upgrade continues
                // with the newly created table.
                Log.w("trigger", String.valueOf(e.getMessage()), e);
            }
        }
        Log.e("trigger", "=======reflectRunDataTransfer end==========");
    }
}
