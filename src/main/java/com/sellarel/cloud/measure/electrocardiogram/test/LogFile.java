/*
 * Writes text lines to a file on external storage, opening it lazily on the first write and
 * flushing after every line so the log survives an abrupt exit.
 */
package com.sellarel.cloud.measure.electrocardiogram.test;

import android.os.Environment;

import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

public class LogFile {
    /**
     * Built once when the class loads, so every write in one process goes to the same timestamped
     * file.
     */
    public static final String ECG_FILE_PATH     = Environment.getExternalStorageDirectory()
                                                         + "/ecg_measure_"
                                                         + EcgTimeStamp.getTimeString2(System.currentTimeMillis())
                                                         + ".txt";
    public static final String SERVICE_FILE_PATH = Environment.getExternalStorageDirectory() + "/aservice.txt";
    private File               mFile             = null;
    private PrintWriter        mFileWriter       = null;

    public  LogFile() {
        // NOP
    }

    public void openFile(String path) {
        // Opening happens only once: after a writer exists, later calls keep the first file, even
        // when they pass another path.
        if (mFileWriter != null)
            return;
        try {
            mFile = new File(path);    
            // 文件不存在时先建立
            if (!mFile.exists()) {
                mFile.createNewFile();
                System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\u013c\ufffd\ufffd\u0279\ufffd");
            }
            // FileWriter without an append flag truncates existing contents, so reopening the same
            // path starts the file empty.
            FileWriter writer = new FileWriter(mFile);
            mFileWriter = new PrintWriter(writer);
        } catch (Exception e) {
            // On any failure the writer stays null, and writeFile then silently skips the line.
            System.out.println("\ufffd\u00bd\ufffd\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            e.printStackTrace();
        }
    }

    public void writeFile(String strLog) {
        if (mFileWriter == null) {
            openFile(ECG_FILE_PATH);
            // A second failed open drops this line instead of throwing; each later write retries
            // the open.
            if (mFileWriter == null) {
                return;
            }
        }
        mFileWriter.println(strLog);
        mFileWriter.flush();
    }
}
