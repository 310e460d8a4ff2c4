/*
 * Tracks the latency of each ECG sample through six stages in a static map keyed by sample index.
 * generate must run first for an index, because each later stage only stamps an existing record. A
 * stage is stamped only the first time, since a field value of 0 means unset. drawed closes a
 * record: it logs the report and, when mbAntSave is set, writes it to the shared LogFile. dumpAll
 * reports every record.
 */
package com.sellarel.cloud.measure.electrocardiogram.test;

import android.util.Log;
import android.util.SparseArray;

public class Performance {
    /**
     * Controls file output from drawed only; dumpAll writes to the file whatever its value.
     */
    public static boolean mbAntSave = true;
    public static LogFile       mLogger     = new LogFile();
    /**
     * Keyed by ecgIndex, so a repeated index maps to the record created first.
     */
    public static SparseArray<EcgInfo> mAllRecords = new SparseArray<EcgInfo>();
    
    public static void init() {
        mLogger.openFile(LogFile.ECG_FILE_PATH);
    }
    /**
     * 心电数据文件生成  -----> 0
     * @param ecgIdx
     */
    
    public static void generate(int ecgIdx, long ts) {
        EcgInfo gp = mAllRecords.get(ecgIdx);
        if (gp != null) {
            return; // 已有记录时不覆盖
        }

        gp = new EcgInfo();
        gp.ecgIndex = ecgIdx;
        gp.tsGenerate = ts;
        mAllRecords.put(ecgIdx, gp);
    }

    /**
     *  数据区发送心电信息  
     * @param ecgIdx
     */
    public static void send(int ecgIdx, long ts) {
        EcgInfo gp = mAllRecords.get(ecgIdx);
        if (gp != null) {
            // A timestamp of 0 cannot be told apart from unset, so a later call for the same stage
            // would still overwrite it.
            if (gp.tsSend == 0) {
                gp.tsSend = ts;
            }
        }
    }

    /**
     *  手机接受到心电数据   -------> 1
     * @param ecgIdx
     */
    public static void received(int ecgIdx, long ts) {
        EcgInfo gp = mAllRecords.get(ecgIdx);
        if (gp != null) {
            if (gp.tsReceived == 0) {
                gp.tsReceived = ts;
            }
        }
        
    }

    /**
     *  心电数据进入队列   ----->2
     * @param ecgIdx
     */
    public static void bufferedIn(int ecgIdx, long ts) {
        EcgInfo gp = mAllRecords.get(ecgIdx);
        if (gp != null) {
            if (gp.tsBufferIn == 0) {
                gp.tsBufferIn = ts;
            }
        }
    }

    /**
     * 心电数据从队列中取出  -------------->3
     * @param ecgIdx
     */
    public static void fetched(int ecgIdx, long ts) {
        EcgInfo gp = mAllRecords.get(ecgIdx);
        if (gp != null) {
            if (gp.tsFetch == 0) {
                gp.tsFetch = ts;
            }
        }
    }
    
    /**
     *  心电数据从队列中出来后处理代码执行   -----------------> 4
     * @param ecgIdx
     */
    public static void bufferedOut(int ecgIdx, long ts) {
        EcgInfo gp = mAllRecords.get(ecgIdx);
        if (gp != null) {
            if (gp.tsBufferOut == 0) {
                gp.tsBufferOut = ts;
            }
        }
    }
    /**
     *  心电数据完成绘制 -----------------------> 5 
     * @param ecgIdx
     */
    public static void drawed(int ecgIdx, long ts) {
        EcgInfo gp = mAllRecords.get(ecgIdx);
        if (gp != null) {
            if (gp.tsDrawed == 0) {
                // tsDrawed is set before logging, so a record is reported at most once here even
                // if drawing is signalled again for the same index.
                gp.tsDrawed = ts;
                String info = gp.toString();
                Log.i("ecg", info);
                if (mbAntSave) {
                    logToFile(info);
                }
            }
        }
    }

    public static void dumpAll() {
        int count = mAllRecords.size();
        // valueAt walks entries in ascending index order and includes records whose later stages
        // never arrived.
        for (int idx = 0; idx < count; idx ++ ) {
            EcgInfo gp = mAllRecords.valueAt(idx);
            String info = gp.toString();
            Log.i("ecg", info);
            logToFile(info);
        }
    }

    private static void logToFile(String content) {
        mLogger.writeFile(content);
    }
}
