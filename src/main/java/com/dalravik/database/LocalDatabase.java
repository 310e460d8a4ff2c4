/*
 * Wraps one SQLite table, MeasureData, which has four text columns, for inserting, listing and
 * deleting measurement rows. open builds a new DatabaseHelper and takes a writable database, which
 * creates the table the first time the file is made. Every other method then uses that database
 * until close is called. The database, helper, context and last result list are static, so all
 * instances share them and the latest open wins.
 */
package com.dalravik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class LocalDatabase {
    //数据库名
    private static final String DB_NAME = "AudioMeasureDatabase.db3";
    //数据库版本
    private static final int DB_VERSION = 1;

    private static SQLiteDatabase mSQLiteDatabase = null;

    private static DatabaseHelper mDatabaseHelper = null;
    private static Context mContext = null;

    /**
     * Replaced by a new list on each getAllData call and returned from it, so every caller gets
     * this shared list object.
     */
    public static List<MeasureData> mListMeasureData = new LinkedList<>();
    public MeasureData measuredata;

    private static final String CREATE_TABLE_MEASUREDATA =
            "create table "
                    + "MeasureData(test_time TEXT, measure_data TEXT, device_type TEXT, database_action TEXT)";

    public LocalDatabase(Context context) {
        // Stored statically, so a later instance changes the context used by every open.
        mContext = context;
    }

    public void open() {
        mDatabaseHelper = new DatabaseHelper(mContext);
        // getWritableDatabase runs onCreate when the database file does not exist yet, which
        // creates the table.
        mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        if (mDatabaseHelper != null) {
            // Closing the helper closes the database it opened.
            mDatabaseHelper.close();
        }
    }

    public boolean addDataRecord(MeasureData data) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("test_time", data.test_time);
        initialValues.put("measure_data", data.measure_data);
        initialValues.put("device_type", data.device_type);
        initialValues.put("database_action", data.database_action);

        mSQLiteDatabase.insert("MeasureData", null, initialValues);
        return true;
    }

    public List<MeasureData> getAllData() {
        mListMeasureData = new LinkedList<>();
        Cursor cur = mSQLiteDatabase
                .rawQuery("select * from MeasureData", null);

        // moveToFirst puts the cursor on the first row, and the loop runs getCount times, so an
        // empty result adds nothing before the cursor is closed.
        cur.moveToFirst();

        for (int i = 0; i < cur.getCount(); i++) {
            MeasureData data = new MeasureData();
            data.test_time = cur.getString(cur.getColumnIndex("test_time"));
            data.measure_data = cur.getString(cur.getColumnIndex("measure_data"));
            data.device_type = cur.getString(cur.getColumnIndex("device_type"));
            data.database_action = cur.getString(cur.getColumnIndex("database_action"));
            mListMeasureData.add(data);
            cur.moveToNext();
        }
        cur.close();
        return mListMeasureData;
    }

    public List<MeasureData> getAllData(String device_type) {
        mListMeasureData = new LinkedList<>();
        // The type is bound as a parameter, so its value is matched literally and never spliced
        // into the SQL.
        Cursor cur = mSQLiteDatabase
                .rawQuery("select * from MeasureData where device_type = ?",
                        new String[]{device_type});

        cur.moveToFirst();

        for (int i = 0; i < cur.getCount(); i++) {
            MeasureData data = new MeasureData();
            data.test_time = cur.getString(cur.getColumnIndex("test_time"));
            data.measure_data = cur.getString(cur.getColumnIndex("measure_data"));
            data.database_action = cur.getString(cur.getColumnIndex("database_action"));
            mListMeasureData.add(data);
            cur.moveToNext();
        }
        cur.close();
        return mListMeasureData;
    }

    public boolean deleteAllRecords() {
        // A null where clause deletes every row in the table.
        mSQLiteDatabase.delete("MeasureData", null, null);
        return true;
    }

    public boolean deleteAllRecords(String device_type) {
        // Deletes only the rows whose device_type equals the given value.
        mSQLiteDatabase.delete("MeasureData", "device_type = ?", new String[]{device_type});
        return true;
    }


    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            // Version 1 with no cursor factory; onCreate runs only when the database file is first
            // created.
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE_MEASUREDATA);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }
    }
}
