package com.dalravik.communicate;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread that runs posted work in order until stopped.
 */
public class NativeHandlerThread {
	private final HandlerThread mThread;
	private final Handler mHandler;

	public NativeHandlerThread(String threadName) {
		mThread = new HandlerThread(threadName);
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
	}

	public void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		mHandler.postDelayed(runnable, delayMillis);
	}

	/** Work already due still runs first. */
	public void stop() {
		mThread.quitSafely();
	}
}
