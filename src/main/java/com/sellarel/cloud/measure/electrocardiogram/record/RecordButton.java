/*
 * Push-to-hold button that records microphone audio to an AMR-NB file. ACTION_DOWN starts a
 * MediaRecorder, shows a recording dialog and starts a thread that polls loudness. ACTION_MOVE
 * switches the label to pressed or cancel depending on whether the finger is still over the
 * button. ACTION_UP or ACTION_CANCEL stops recording, and the file is kept only when the release
 * is not a slide-away and lasted at least one second. The file path is fixed once at construction,
 * so every recording reuses it; getAudioFileBytes reads that file and then deletes it.
 */
package com.sellarel.cloud.measure.electrocardiogram.record;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.mcloud.kidney.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class RecordButton extends Button {

    public RecordButton(Context context) {
        super(context);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Set in startRecord once prepare succeeds. stopRecord releases and nulls it while holding
     * this button's monitor, which is the lock the polling thread takes before reading it.
     */
    private MediaRecorder mRecorder;
    private Dialog mDialog;
    private ImageView mPic;

    /**
     * 文件路径
     */
    private String path;

    private final String TEXT_NORMAL = "按住说话";
    private final String TEXT_PRESSED = "松开完成";
    private final String TEXT_CANCEL = "松开  取消";
    private Dialog loadStop;
    private TextView mHintView;

    private ObtainDecibelThread mDecibelThread;// 获取分贝线程
    /**
     * showState picks a frame by level modulo 2, so levels 0 and 2 show frame 01 and levels 1 and
     * 3 show frame 02.
     */
    private static int[] res = {R.drawable.record_animate_01, R.drawable.record_animate_02};
    /**
     * Loudness level 0 to 3, written by the polling thread; every show* method resets it to -1,
     * which onDraw treats as nothing to draw.
     */
    private int mState;


    /**
     * **********************************************************
     * ***************************GETTER*************************
     * **********************************************************
     */


    public String getPath() {
        return path;
    }

    /**
     * Returns null when the path is empty, is not a regular file, does not end in .amr, or when
     * reading throws. Otherwise the file is copied in 1024-byte chunks and deleted, so a later
     * call with no new recording finds no file and returns null.
     */
    public byte[] getAudioFileBytes() {
        String path = getPath();
        byte[] result = null;
        File file = new File(path);
        if (TextUtils.isEmpty(path) || !file.isFile()) {
            return result;
        }
        if(!path.endsWith(".amr")){
            return result;
        }

        ByteArrayOutputStream outPut = null;
        BufferedInputStream in = null;
        try {
            // Initial capacity equals the file length, so a 6000-byte file fits without the buffer
            // growing.
            outPut = new ByteArrayOutputStream((int)file.length());
            in = new BufferedInputStream(new FileInputStream(file));
            byte[] buf = new byte[1024];
            int size;
            while (-1 != (size = in.read(buf, 0, 1024))) {
                outPut.write(buf, 0, size);
            }
            // Deletion is reached only after the whole file has been read; an exception leaves the
            // file on disk.
            file.delete();
            result = outPut.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (null != outPut) {
                try {
                    outPut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    /**
     * **********************************************************
     * ***************************USER METHOD********************
     * **********************************************************
     */

    private void init() {
        showNormal();
        // The path is computed once per button: the current millisecond count plus .amr, inside
        // the folder created there.
        initPath();
    }

    private void showNormal() {
        this.setText(TEXT_NORMAL);
        this.setCompoundDrawables(getResources().getDrawable(R.drawable.ic_bloodsugar), null, null, null);
        mState = -1;
    }

    private void showPressed() {
        this.setText(TEXT_PRESSED);
        this.setCompoundDrawables(null, null, null, null);
        mState = -1;
    }

    private void showCancel() {
        this.setText(TEXT_CANCEL);
        this.setCompoundDrawables(null, null, null, null);
        mState = -1;
    }

    /**
     * Runs from onDraw during recording and swaps the dialog's image rather than anything on the
     * button itself.
     */
    private void showState(int state) {
        this.setCompoundDrawables(null, null, null, null);
        mPic.setImageResource(res[state % 2]);
    }


    /**
     * **********************************************************
     * ***************************LISTENER***********************
     * **********************************************************
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // mPic is set before the polling thread starts, and only that thread makes mState
        // non-negative.
        if (mState >= 0) {
            showState(mState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.getParent().requestDisallowInterceptTouchEvent(true);//请求父控件不拦截触摸事件
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;

            case MotionEvent.ACTION_CANCEL:
                // A system cancel is treated like a release inside the button, so a recording of
                // at least one second is kept.
                stopRecord(true);
                break;
            case MotionEvent.ACTION_UP:

                // A release outside the button counts as a slide-away cancel, so stopRecord(false)
                // deletes the file without a toast.
                if (inRageOfView(this, event)) {
                    stopRecord(true);
                } else {
                    stopRecord(false);
                }
                this.getParent().requestDisallowInterceptTouchEvent(false);//手指抬起还原父控件对触摸事件的拦截
                break;

            case MotionEvent.ACTION_MOVE:
                checkPosition(event);
                break;

        }
        // Consuming every event keeps MOVE and UP coming to this button after DOWN.
        return true;
    }


    /**
     * 显示可取消的加载对话框
     */
    public void showLoadStopDialog(String texts,
                                   DialogInterface.OnCancelListener cancelListener) {
        // The dialog is built on the first call only, so the cancel listener from that call stays
        // attached; later calls only change the text.
        if (loadStop == null) {
            loadStop = new Dialog(getContext(), R.style.Dialogstyle);
            LayoutInflater inflater = loadStop.getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_ecg_load_stop, null);
            mHintView = (TextView) view.findViewById(R.id.dialog_txt);
            loadStop.setContentView(view);
            loadStop.setOnCancelListener(cancelListener);
        }
        if (mHintView != null) {
            mHintView.setText(texts);
        }
        // Skips show() when the dialog is already visible, so repeated calls just update the hint.
        if (!isLoadingDisplaying()) {
            loadStop.show();
        }

    }

    public boolean isLoadingDisplaying() {
        if (loadStop == null) {
            return false;
        }
        return loadStop.isShowing();
    }

    public void dismissLoadDialog() {
        loadStop.dismiss();
    }

    /**
     * **********************************************************
     * ***************************PRIVATE METHOD*****************
     * **********************************************************
     */
    private void startRecord() {
        // Setup follows MediaRecorder's required order: source, format, encoder, output file,
        // prepare, start. A call out of that order throws IllegalStateException, which is caught
        // at the end.
        try {
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setOutputFile(path);
            try {
                mRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                // After a failed prepare the recorder is released and nulled, so stopRecord skips
                // it; no dialog or thread is started.
                mRecorder.release();
                mRecorder = null;
                Toast.makeText(getContext(), "录音失败！", Toast.LENGTH_SHORT).show();
                return;
            }
            mRecorder.start();

            // Start time used by the one-second minimum in stopRecord.
            mStartTime = System.currentTimeMillis();
            mDialog = new Dialog(getContext(), R.style.Dialogstyle);
            mDialog.setContentView(R.layout.dialog_ecg_record);
            mPic = (ImageView) mDialog.findViewById(R.id.record_dialog_img);
            mPic.setImageResource(R.drawable.record_animate_02);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            mDialog.show();
            showPressed();

            //开启线程获取分贝并更新图标
            mDecibelThread = new ObtainDecibelThread();
            // Started last, once mPic and the dialog exist, because its level updates reach
            // showState through onDraw.
            mDecibelThread.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();

        }

    }

    private long mStartTime;

    /**
     * Synchronized on the button so that releasing mRecorder cannot overlap the polling thread's
     * getMaxAmplitude call.
     */
    private synchronized void stopRecord(boolean sendMsg) {
        if (mDialog != null)
            mDialog.dismiss();

        if (mDecibelThread != null)
            mDecibelThread.flag = false;
        if (mRecorder != null) {
            try {
                // stop() can throw when too little was captured; the exception is swallowed and
                // release still runs in the finally block.
                mRecorder.stop();
                mRecorder.reset();
            } catch (Exception e) {
            } finally {
                mRecorder.release();
                mRecorder = null;
            }
        }

        long cost = System.currentTimeMillis() - mStartTime;
        // The file is deleted when cancelled or when shorter than 1000 ms. For example, a 600 ms
        // press released inside shows the too-short toast and deletes it, while a 1500 ms press
        // released inside keeps it.
        if (!sendMsg || cost < 1000) {
            if (sendMsg) {
                Toast.makeText(getContext(), "录音时间太短！", Toast.LENGTH_SHORT).show();
            }
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }

        // Restores the idle label and resets mState to -1 so onDraw stops changing the image.
        showNormal();
    }

    private void checkPosition(MotionEvent event) {
        if (inRageOfView(this, event)) {
            showPressed();
        } else {
            showCancel();
        }
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds using strict inequalities.
     * For a button at (100, 500) sized 200 by 80, x must be between 100 and 300 exclusive and y
     * between 500 and 580 exclusive, so a touch on an edge counts as outside.
     */
    private boolean inRageOfView(View view, MotionEvent motionEvent) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (motionEvent.getRawX() > x
                && motionEvent.getRawY() > y
                && motionEvent.getRawX() < (x + getWidth())
                && motionEvent.getRawY() < (y + getHeight())) {
            return true;
        }
        return false;
    }

    private void initPath() {
        String strArticleFolder = Environment.getExternalStorageDirectory().getPath() + "/MCloud/ecg/";
        String strArticlePath = strArticleFolder + System.currentTimeMillis() + ".amr";
        this.path = strArticlePath;
        File dir = new File(strArticleFolder);
        // mkdirs does nothing when the folder already exists, and its result is not checked.
        dir.mkdirs();
    }

    /**
     * Polls the recorder every 200 ms and maps its level to mState. postInvalidate() then makes
     * onDraw pick up the new level.
     */
    class ObtainDecibelThread extends Thread {

        /**
         * Cleared by stopRecord while holding the button's lock; the loop checks it again under
         * that lock before each read.
         */
        public boolean flag = true;

        @Override
        public void run() {
            while (flag) {
                try {
                    // Sleeps first, so the first sample comes about 200 ms after start;
                    // getMaxAmplitude returns the peak since its previous call.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                int x;
                synchronized (RecordButton.this) {
                    if ((mRecorder == null) || (flag == false)) {
                        break;
                    }
                    x = mRecorder.getMaxAmplitude();
                }
                // A zero amplitude is skipped, since log(0) is negative infinity.
                if (x != 0) {
                    // Truncated 10·log10(amplitude): 1000 gives 30, which is level 1, and 10000
                    // gives 40, which is level 3.
                    int f = (int) (10 * Math.log(x) / Math.log(10));
                    if (f < 26)
                        mState = 0;
                    else if (f < 32)
                        mState = 1;
                    else if (f < 38) {
                        mState = 2;
                    } else
                        mState = 3;
                    // postInvalidate is used because this runs off the UI thread; the redraw then
                    // calls showState.
                    RecordButton.this.postInvalidate();
                }

            }

        }

    }

    /**
     * 录音文件的路径
     */
    public  String getRecordPath() {
        // Returns the same fixed path as getPath.
        return path;
    }
}
