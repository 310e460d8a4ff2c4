/*
 * Writes, lists and deletes measurement results in the local SQLite store, scoped to the current
 * measure type from AudioConfigurations. All state is static, so every instance shares one
 * LocalDatabase and one reusable MeasureData. A constructor call with a non-null context replaces
 * that state, and release clears it for all instances. Each operation opens the database, does its
 * work and closes it again, and does nothing while dbState is false.
 */
package com.dalravik.database;

import android.content.Context;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 此类用于向本地数据库sqlite写入测量结果
 */
public class DatabaseOperator {
    private static final String TAG = "DatabaseOperator";

    private static LocalDatabase mLocalDatabase;
    private static MeasureData mMeasureData;
    private static List<MeasureData> mListMeasureData;
    /**
     * True only after a constructor received a non-null context and until release is called; it
     * guards every database call.
     */
    private static boolean dbState = false;

    /**
     * 构造函数
     */
    public DatabaseOperator(Context context) {
        if (context != null) {
            mMeasureData = new MeasureData();
            mLocalDatabase = new LocalDatabase(context);
            mListMeasureData = new LinkedList<>();
            dbState = true;
        }
    }

    /**
     * 测量结果入库
     */
    public synchronized void addRecord(String result) {
        // Also skipped when recording of results is turned off in the configuration.
        if (dbState && AudioConfigurations.isRecordResultsToDB()) {
            mLocalDatabase.open();

            // One MeasureData object is refilled for every record, so the insert uses whatever
            // values it holds at this point.
            mMeasureData.test_time = AudioUtils.getCurrentTime();
            mMeasureData.measure_data = result;
            mMeasureData.device_type = AudioConfigurations.getMeasureType();
            mLocalDatabase.addDataRecord(mMeasureData);

            mLocalDatabase.close();

            AudioUtils.printInfo(TAG, "入库成功:" + result);
        }
    }

    /**
     * 删除测量结果
     */
    public synchronized void deleteAllRecords() {
        if (dbState) {
            mLocalDatabase.open();

            mLocalDatabase.deleteAllRecords(AudioConfigurations.getMeasureType());

            mLocalDatabase.close();
        }
    }

    /**
     * 获取所有测量结果
     *
     * @return 字符串
     */
    public synchronized String getRecord() {
        StringBuffer sb = new StringBuffer();

        if (dbState) {
            mLocalDatabase.open();

            mListMeasureData = mLocalDatabase.getAllData(AudioConfigurations.getMeasureType());

            if (!mListMeasureData.isEmpty()) {
                for (int i = 0; i < mListMeasureData.size(); ++i) {
                    // Each line holds a three-digit index, the time in angle brackets and the
                    // data, for example 001:<time> value for the first row.
                    sb.append(String.format("%03d", i + 1));
                    sb.append(":");
                    sb.append("<");
                    sb.append(mListMeasureData.get(i).test_time);
                    sb.append(">");
                    sb.append(" ");
                    sb.append(mListMeasureData.get(i).measure_data);
                    sb.append("\n");
                }
            } else {
                sb.append("数据库无记录\n");
            }

            mLocalDatabase.close();
        }

        // Empty when the database is not ready, and a single no-records line when it is ready but
        // holds nothing for this type.
        return sb.toString();
    }

    /**
     * 释放这个结果操作类
     */
    public void release() {
        mMeasureData = null;
        mLocalDatabase = null;
        mListMeasureData = null;
        dbState = false;
    }
}
