/*
 * Runs audio-jack measurement in the background. On construction it registers a LocalAudioManager
 * for headset plug broadcasts and creates a named thread. The public start and stop calls only
 * post Runnables to that thread. Those Runnables call the synchronized startMeasure or stopMeasure
 * on the CommunicateManager that getInstance returns. Subclasses supply configure, which resume
 * calls after re-registering the receiver.
 */
package com.dalravik.communicate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public abstract class AudioCommunicater {

    private Handler mHandler;

    private CommunicateManager mCommunicateManager;
    private CommunicateManager.DataAnalyzeCallback mDataAnalyzeCallback;
    private Context mContext;
    private LocalAudioManager mLocalAudioManager;
    private LocalNativeHandlerThread mNativeHandlerThread;
    /**
     * Tracks whether mLocalAudioManager is registered, so unregisterReceiver never unregisters
     * twice; Android throws when unregistering a receiver that is not registered.
     */
    private boolean isHeadstRegistered = false;

    public AudioCommunicater(Context context, Handler handler, CommunicateManager.DataAnalyzeCallback callback, String className) {
        mContext = context;
        mHandler = handler;
        mDataAnalyzeCallback = callback;
        // Runs before the thread is created; with a null context no receiver is registered and
        // mLocalAudioManager stays null.
        registerHeadsetPlugReceiver();
        mNativeHandlerThread = new LocalNativeHandlerThread("NativeHandlerThread@" + className);
    }

    /**
     * get current connect state
     */
    public boolean getHeadsetPlugState() {
        return LocalAudioManager.getHeadsetPlugState();
    }

    private void registerHeadsetPlugReceiver() {
        if (mContext != null) {
            mLocalAudioManager = new LocalAudioManager(mContext, mHandler);
            mLocalAudioManager.setMicrophoneOn();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
            mContext.registerReceiver(mLocalAudioManager, intentFilter);
            isHeadstRegistered = true;
        }
    }

    /**
     * Reuses the CommunicateManager that getInstance returns, only rebinding it to this object's
     * handler and callback; when there is none, it builds and starts a new one with dataType. It
     * is called from the Runnable that doPost posts to the background thread.
     */
    final synchronized void startMeasure(int dataType) {
        mCommunicateManager = CommunicateManager.getInstance();
        if (mCommunicateManager == null) {
            mCommunicateManager = new CommunicateManager(mHandler, mDataAnalyzeCallback);
            mCommunicateManager.start(dataType);
        } else {
            mCommunicateManager.resume(mHandler, mDataAnalyzeCallback);
        }
    }

    final synchronized void startMeasure() {
        mCommunicateManager = CommunicateManager.getInstance();
        if (mCommunicateManager == null) {
            mCommunicateManager = new CommunicateManager(mHandler, mDataAnalyzeCallback);
            mCommunicateManager.start();
        } else {
            mCommunicateManager.resume(mHandler, mDataAnalyzeCallback);
        }
    }

    /**
     * Releases whichever instance getInstance returns, even one started through another
     * communicator; does nothing when it returns null.
     */
    final synchronized void stopMeasure() {
        mCommunicateManager = CommunicateManager.getInstance();
        if (mCommunicateManager != null) {
            mCommunicateManager.release();
        }
    }

    private void unregisterReceiver() {
        if (mLocalAudioManager != null && mContext != null && isHeadstRegistered) {
            mContext.unregisterReceiver(mLocalAudioManager);
            isHeadstRegistered = false;
        }
    }

    public void start() {
        // The stop is posted before the start, so the previous session is released before
        // startMeasure runs on the background thread.
        mNativeHandlerThread.stopM();
        mNativeHandlerThread.doPost();
    }

    public void start(int dataType) {
        mNativeHandlerThread.stopM();
        mNativeHandlerThread.doPost(dataType);
    }

    public void stop() {
        mNativeHandlerThread.stopM();
    }

    public void release() {
        stop();
        unregisterReceiver();
        if (mNativeHandlerThread != null) {
            mNativeHandlerThread.stop();
            mNativeHandlerThread = null;
        }
    }

    public void resume(Context context, Handler handler) {
        // Unregisters from the old context before mContext is replaced, because after the swap
        // that registration could no longer be reached.
        unregisterReceiver();
        mContext = context;
        mHandler = handler;
        registerHeadsetPlugReceiver();
        configure();
        // mCommunicateManager is only set once startMeasure or stopMeasure has run, so before any
        // start this rebind is skipped.
        if (mCommunicateManager != null) {
            mCommunicateManager.resume(mHandler, mDataAnalyzeCallback);
        }
    }

    public abstract void configure();

    private final class LocalNativeHandlerThread extends NativeHandlerThread {

        public LocalNativeHandlerThread(String threadName) {
            super(threadName);
        }

        public final void doPost() {
            super.post(new Runnable() {
                @Override
                public void run() {
                    startMeasure();
                }
            });
        }

        public final void doPost(final int dataType) {
            super.post(new Runnable() {
                @Override
                public void run() {
                    startMeasure(dataType);
                }
            });
        }

        public final void stopM() {
            super.post(new Runnable() {
                @Override
                public void run() {
                    stopMeasure();
                }
            });
        }
    }
}
