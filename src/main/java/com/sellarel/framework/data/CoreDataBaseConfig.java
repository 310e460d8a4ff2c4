/*
 * Collects what a database helper needs to open and build the database: the name, version and
 * application context, the entity classes whose tables are built on first creation or rebuilt on
 * upgrade, and, per class, the SQL and name of an INSERT and a DELETE trigger. Callers register
 * classes with addConfig and triggers with addTrigger, and the helper then reads the lists and
 * maps through the getters. Each trigger keeps the UseLog table in step with the entity table: an
 * insert adds a UseLog row tagged with the given type number, and a delete removes the matching
 * row.
 */
package com.sellarel.framework.data;

import android.content.Context;

import com.sellarel.framework.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * descreption:核心数据库配置，记录需要建表、升级的表以及对应的Trigger语句。
 * <p>
 */
public final class CoreDataBaseConfig {

    /**
     * Chooses the list that addConfig puts a class in: ON_CREATE selects the create list and
     * ON_UPGRADE selects the upgrade list.
     */
    public enum OrmliteDBActionType {
        ON_CREATE, ON_UPGRADE
    }

    private String databaseName;

    private int databaseVersion;

    private Context appContext;

    /**
     * Classes whose tables are made when the database is first created, kept in the order they
     * were added; add2Create keeps duplicates out.
     */
    private List<Class<?>> createTableList;

    /**
     * Classes whose tables are dropped and rebuilt on upgrade; add2Upgrade keeps duplicates out in
     * the same way.
     */
    private List<Class<?>> upgradeList;

    /**
     * Keyed by entity class, so a later addTrigger for the same class and action replaces the
     * earlier SQL and name.
     */
    private HashMap<Class<?>, String> insertTriggerMap;

    private HashMap<Class<?>, String> deleteTriggerMap;

    private HashMap<Class<?>, String> insertTriggerNameMap;

    private HashMap<Class<?>, String> deleteTriggerNameMap;

    public HashMap<Class<?>, String> getInsertTriggerNameMap() {
        return insertTriggerNameMap;
    }

    public HashMap<Class<?>, String> getInsertTriggerMap() {
        return insertTriggerMap;
    }

    public HashMap<Class<?>, String> getDeleteTriggerNameMap() {
        return deleteTriggerNameMap;
    }

    public HashMap<Class<?>, String> getDeleteTriggerMap() {
        return deleteTriggerMap;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public int getDatabaseVersion() {
        return databaseVersion;
    }

    public void setDatabaseVersion(int databaseVersion) {
        this.databaseVersion = databaseVersion;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void setAppContext(Context appContext) {
        this.appContext = appContext;
    }

    public List<Class<?>> getCreateTableList() {
        return createTableList;
    }

    public List<Class<?>> getUpgradeList() {
        return upgradeList;
    }

    /**
     * The constructor creates every list and map empty, so their getters return an empty
     * collection rather than null.
     */
    public CoreDataBaseConfig(String databaseName, int databaseVersion, Context context) {
        this.databaseName = databaseName;
        this.databaseVersion = databaseVersion;
        this.appContext = context;
        this.createTableList = new ArrayList<Class<?>>();
        this.upgradeList = new ArrayList<Class<?>>();
        this.insertTriggerMap = new HashMap<Class<?>, String>();
        this.deleteTriggerMap = new HashMap<Class<?>, String>();
        this.insertTriggerNameMap = new HashMap<Class<?>, String>();
        this.deleteTriggerNameMap = new HashMap<Class<?>, String>();
    }

    /**
     * Trigger 之WHEN添加语句，防止重复插入。
     */
    private static final String WHEN_TRIGGER_SQL = "WHEN (new.id NOT IN (SELECT data FROM UseLog where type=%d))";

    /**
     * Trigger Sql 之INSERT添加语句，更新UseLog表。
     */
    private static final String ioFormat = "INSERT INTO UseLog(master_account_id,type,data,time,agent) VALUES (new.master_account_id,%d,new.id,new.measureTime,new.master_contact_person_id); ";
    /**
     * Trigger Sql 之DELETE删除语句，清理UseLog表中对应记录。
     */
    private static final String doSql = "DELETE FROM UseLog WHERE master_account_id = old.master_account_id AND TYPE = %d AND data = old.id;";

    private final String TAG = CoreDataBaseConfig.class.getSimpleName();

    /**
     * 创建一个Trigger。<br>
     * 参数依次为：触发器名、触发时机、触发器动作、作用的表名、WHEN语句、执行的语句。
     */
    private static final String CREATE_TRIGGER_SQL = "CREATE TRIGGER %s %s %s ON %s %s BEGIN %s END;";

    /**
     * 添加一个trigger，按动作类型分别记录其名称与创建语句。
     */
    public void addTrigger(Class<?> clazz, SqliteTiming timing, SqliteAction action, int originate) {
        // The name is built from action.toString() and the simple class name, and the simple name
        // is also used as the table name; for an action text of INSERT and class Foo, the name is
        // TRIGGER_INSERT_Foo and the trigger is placed on table Foo.
        String name = "TRIGGER_" + action.toString() + "_" + clazz.getSimpleName();
        String s = createUseLogTriggerSql(name, timing, action, clazz.getSimpleName(), originate);
        Log.d("trigger", s);

        // For an action other than DELETE or INSERT nothing is stored, and createUseLogTriggerSql
        // has already returned an empty string for it.
        switch (action) {
            case DELETE:
                deleteTriggerNameMap.put(clazz, name);
                deleteTriggerMap.put(clazz, s);
                break;
            case INSERT:
                insertTriggerNameMap.put(clazz, name);
                insertTriggerMap.put(clazz, s);
                break;
        }

    }

    /**
     * Formatting with Locale.CHINA writes the type number with ASCII digits whatever the device's
     * default locale is.
     */
    private static String getWhereOperationSql(int originate) {
        return String.format(Locale.CHINA, WHEN_TRIGGER_SQL, originate);
    }

    /**
     * Picks the UseLog statement for the action and fills in the type number; any other action
     * throws NullPointerException.
     */
    private static String getUseLogOperationSql(SqliteAction action, int originate) {
        String s = null;
        if (action == SqliteAction.INSERT) {
            s = String.format(Locale.CHINA, ioFormat, originate);
        } else if (action == SqliteAction.DELETE) {
            s = String.format(Locale.CHINA, doSql, originate);
        } else {
            throw new NullPointerException("Trigger you input is un-exceptioned.");
        }
        return s;
    }

    /**
     * Fills CREATE_TRIGGER_SQL in this order: name, timing, action, table, WHEN clause, body. The
     * target table must have id, master_account_id, measureTime and master_contact_person_id
     * columns, because the trigger bodies read them through new and old. The DELETE trigger has no
     * WHEN clause. For type 3 on table Foo, the INSERT trigger skips rows whose id is already
     * logged under type 3, and otherwise inserts (new.master_account_id, 3, new.id,
     * new.measureTime, new.master_contact_person_id) into UseLog.
     */
    private String createUseLogTriggerSql(String name, SqliteTiming timing, SqliteAction action, String tableName,
            int originate) {

        String result = "";
        switch (action) {
            case DELETE:
                result = String.format(CREATE_TRIGGER_SQL, name, timing.toString(), action.toString(), tableName, "",
                        getUseLogOperationSql(action, originate));
                break;
            case INSERT:
                result = String.format(CREATE_TRIGGER_SQL, name, timing.toString(), action.toString(), tableName,
                        getWhereOperationSql(originate), getUseLogOperationSql(action, originate));
                break;
            default:
                result = "";
                break;
        }
        return result;
    }

    /**
     * 添加配置信息.
     *
     * @param clazz
     *            bean对象的class.
     * @param orOpe
     *            数据库状态.
     */
    public void addConfig(Class<?> clazz, OrmliteDBActionType orOpe) {
        // A class may sit in both lists, because each list is checked for duplicates on its own.
        switch (orOpe) {
            case ON_CREATE:
                add2Create(clazz);
                break;
            case ON_UPGRADE:
                add2Upgrade(clazz);
                break;
        }
    }

    /**
     * contains compares by Class equality, so adding the same class a second time only logs a
     * message and the class keeps its first position.
     */
    private void add2Create(Class<?> clazz) {
        if (!createTableList.contains(clazz)) {
            createTableList.add(clazz);
        } else {
            Log.i(TAG, clazz.getSimpleName() + "已经在ON_CREATE列表中了，取消重复添加。");
        }
    }

    private void add2Upgrade(Class<?> clazz) {
        if (!upgradeList.contains(clazz)) {
            upgradeList.add(clazz);
        } else {
            Log.i(TAG, clazz.getSimpleName() + "已经在ON_UPGRADE列表中了，取消重复添加。");
        }
    }
}
