/*
 * Runs fetal heart measurement as an IWorker that starts and stops the HrmeasureAudio loops on
 * separate threads in response to integer commands. init creates the HrmeasureAudio and posts an
 * opened notice, and it must run before any command. sendTo maps command 2 to start, 3 to stop and
 * 6 to file writing. Each command answers through the Handler with what 200, the device number in
 * arg1 and the command in arg2. The thread fields double as running flags: startRun refuses while
 * any of them is set, and stopRun clears them.
 */
package com.sellarel.mcloud.background.fetalheart;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IWorker;

import java.util.HashMap;

/**
 * 胎心率检测
 *
 */
public class HrmeasureAudioThread implements IWorker {
    private Handler handler;
    HrmeasureAudio mHrmeasureAudio;
    private int mLastVolume = 0;

    public HrmeasureAudioThread(Context context, Handler handler) {
        this.handler = handler;
        mAudioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        mLastVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public int init(String path, int param) {
        // A new instance per init. Threads started later call whichever instance this field holds
        // at that time.
        mHrmeasureAudio = new HrmeasureAudio(handler);
        onOpened();
        return 0;
    }

    @Override
    public int uninit() {
        stopRun();
        mHrmeasureAudio = null;
        return 0;
    }

    @Override
    public int sendTo(int message, HashMap<?, ?> hashMap) {
        // Runs on the caller's thread, so command 2 blocks for about 400 ms in setAudioNormal
        // before any thread starts. The method always returns 0, and the outcome travels only in
        // the reply; other command numbers do nothing.
        switch (message) {
            case 2:
                setAudioNormal();
                int status = startRun();
                reply(2, status, null);
                break;
            case 3:
                reply(3, stopRun(), null);
                break;
            // The reply for this command is sent inside startWriteWave, with the file path as
            // detail.
            case 6:
                startWriteWave();
            default:
                break;
        }
        return 0;
    }

    @Override
    public int sendRelayTo(int message, HashMap<?, ?> hashMap) {
        return 0;
    }

    @Override
    public int cancelRelay(int command) {
        return 0;
    }

    private Thread auidoRecordingThread;
    private Thread auidoDataProcessingThread;
    private Thread auidoDataWritingThread;
    // 是否正在写Wave
    private boolean isWriteWave = false;
    private Thread audioWaveDataGettingThread;

    private AudioManager mAudioManager;// 音频管理器

    // 设置正常模式
    private void setAudioNormal() {

        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(false);
        try {
            Thread.sleep(400);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 设置音频模式为耳机
    private void setAudioHeadset() {

        // The mode changes only while a wired headset is plugged in: 3 (MODE_IN_COMMUNICATION)
        // above SDK 11, otherwise 2 (MODE_IN_CALL), with the speakerphone off. Without a headset,
        // only the 400 ms pause happens.
        int targetSdkVersion = Build.VERSION.SDK_INT;
        if (mAudioManager.isWiredHeadsetOn()) {
            int audiomode = 0;
            if (targetSdkVersion > 11) {
                audiomode = 3;
            } else {
                audiomode = 2;
            }
            mAudioManager.setMode(audiomode);
            mAudioManager.setSpeakerphoneOn(false);
        }
        try {
            Thread.sleep(400);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // 关闭耳机，设置音频模式为扬声器
    private void setAudioSpeaker() {
        // Same mode choice as setAudioHeadset, but turns the speakerphone on.
        int targetSdkVersion = Build.VERSION.SDK_INT;
        if (mAudioManager.isWiredHeadsetOn()) {
            int audiomode = 0;
            if (targetSdkVersion > 11) {
                audiomode = 3;
            } else {
                audiomode = 2;
            }
            mAudioManager.setMode(audiomode);
            mAudioManager.setSpeakerphoneOn(true);
        }

        try {
            Thread.sleep(400);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The map carries status plus detail, which is null except for the file path on command 6. The
     * message is posted 100 ms later.
     */
    private void reply(int command, int status, String extra) {
        Message msg = handler.obtainMessage();
        msg.what = 200;
        msg.arg1 = BFactory.getDeviceNum(DeviceType.FETAL_HEART);
        msg.arg2 = command;
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("status", status);
        maps.put("detail", extra);
        msg.obj = maps;
        this.handler.sendMessageDelayed(msg, 100);
    }

    /**
     * Posts what 1012 with arg2 0; onClosed uses 1014 in the same way.
     */
    private void onOpened() {
        Message msg = handler.obtainMessage();
        msg.what = 1012;
        msg.arg1 = BFactory.getDeviceNum(DeviceType.FETAL_HEART);
        msg.arg2 = 0;
        this.handler.sendMessageDelayed(msg, 100);
    }

    private void onClosed() {
        Message msg = handler.obtainMessage();
        msg.what = 1014;
        msg.arg1 = BFactory.getDeviceNum(DeviceType.FETAL_HEART);
        msg.arg2 = 0;
        this.handler.sendMessageDelayed(msg, 100);
    }

    /**
     * 开始运行录音进程和处理进程
     */
    public int startRun() {
        // 开启录音进程
        if (auidoRecordingThread == null
                & auidoDataProcessingThread == null
                & audioWaveDataGettingThread == null
                ) {
            // Reached only when all three thread fields are null, so starting again without
            // stopRun returns 1. Recording runs at maximum priority, and the processing and
            // wave-data threads run at default priority. All three use mHrmeasureAudio, which init
            // must already have set. The writer thread is not part of this check; startWriteWave
            // starts it separately.
            auidoRecordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHrmeasureAudio.startRecord();
                }
            }, "auidoRecordingThread");
            auidoRecordingThread.setPriority(Thread.MAX_PRIORITY);
            auidoRecordingThread.start();
            // 开启音频处理进程
            auidoDataProcessingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHrmeasureAudio.startAudioProcessingToGetFreq();
                }
            }, "auidoDataProcessingThread");
            auidoDataProcessingThread.start();

            // 开启获取绘制波形进程
            audioWaveDataGettingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHrmeasureAudio.startAudioWaveDataGetting();
                }
            }, "audioWaveDataGettingThread");
            audioWaveDataGettingThread.start();
            return 0;
        } else {
            return 1;
        }
    }


    // 开始写波
    public int startWriteWave() {
        // isWriteWave blocks a second writer, and a repeat request replies with status 1. The path
        // is generated on the calling thread before the writer starts. Writing does not check
        // whether startRun is running.
        if (isWriteWave) {
           reply(6, 1, null);
            return 1;
        } else {
            isWriteWave = true;
            // 开启pcm数据写文件
            final String path = mHrmeasureAudio.generateFilePath();
            auidoDataWritingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mHrmeasureAudio.startWriting(path);
                }
            }, "auidoDataWritingThread");
            auidoDataWritingThread.start();
            reply(6, 0, path);
            return 0;
        }
    }


    /**
     * 停止检测
     */
    public int stopRun() {

        // Stops recording first, then the writer through stopWritingPcmAndSaveToWav, then
        // processing and wave-data. The recording thread is only asked to stop, while the other
        // threads are also interrupted. Clearing each field lets startRun start again, and the
        // result is always 0.
        if (auidoRecordingThread != null) {
            mHrmeasureAudio.stopRecording();
            auidoRecordingThread = null;
        }

        if (isWriteWave) {
            mHrmeasureAudio.stopWritingPcmAndSaveToWav();
            auidoDataWritingThread.interrupt();
            auidoDataWritingThread = null;
            isWriteWave = false;
        }

        if (auidoDataProcessingThread != null) {
            mHrmeasureAudio.stopAudioProcessingToGetFreq();
            auidoDataProcessingThread.interrupt();
            auidoDataProcessingThread = null;
        }
        if (audioWaveDataGettingThread != null) {
            mHrmeasureAudio.stopAudioWaveDataGetting();
            audioWaveDataGettingThread.interrupt();
            audioWaveDataGettingThread = null;
        }
        Log.d("Thread", "停止测量");
        return 0;
    }
}
