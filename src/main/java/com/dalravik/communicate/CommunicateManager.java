/*
 * Drives a request-and-response exchange with a measuring device. start() tears down any earlier
 * session, prepare() builds an AcceptDualThread for the configured measure type, and init() posts
 * work onto new NativeHandlerThreads. In the query flow, postcmdRunnable resends the current
 * command through PostCMDThread every 2 s. Meanwhile manageRunnable takes packets from
 * mPackageQueue, resets the resend count and may switch communicatetpye, so the next resend
 * carries the new command. Both runnables share count, communicatetpye, lastStatus and isRunning
 * across threads without locking.
 */
package com.dalravik.communicate;

import android.os.Handler;

import com.dalravik.common.AudioConfigurations;
import com.dalravik.common.AudioConstants;
import com.dalravik.common.AudioDataPacketInfo;
import com.dalravik.common.AudioUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class CommunicateManager {

	private static final String TAG = "CommunicateManager";

	/**
	 * Resends since the last received packet; postcmdRunnable stops resending at 8 and
	 * manageRunnable puts it back to 0.
	 */
	int count = 0;

	int communicatetpye;

	boolean isRunning;

	short lastStatus;

	/**
	 * Holds at most 100 packets; only the BloodSugarMachine AcceptDualThread is handed this queue,
	 * and manageRunnable blocks on take() until a packet arrives.
	 */
	BlockingQueue<AudioDataPacketInfo> mPackageQueue = new ArrayBlockingQueue<AudioDataPacketInfo>(100);

	/**
	 * Set to the last constructed manager and cleared by release(), so getInstance returns null
	 * before construction and after release.
	 */
	private static CommunicateManager mInstance = null;

	private NativeHandlerThread mNativeManageThread;

	NativeHandlerThread mNativePostThread;

	private AcceptDualThread mAcceptDualThread;

	private DataAnalyzeCallback mDataAnalyzeCallback;

	public  interface DataAnalyzeCallback {
		public void dataAnalyze(AudioDataPacketInfo audioDataPacketInfo);
	};

	Handler mHandler = null;

	private PostCMDThread postCMDThread;

	public CommunicateManager(Handler handler,
							  DataAnalyzeCallback dataAnalyzeCallback) {
		mHandler = handler;
		mDataAnalyzeCallback = dataAnalyzeCallback;
		mInstance = this;
	}

	public static CommunicateManager getInstance() {

		return mInstance;
	}

	/**
	 * Needs prepare() to have created mAcceptDualThread first; isRunning is set before the
	 * runnables are posted so their first check passes.
	 */
	private void init() {

		postCMDThread = new PostCMDThread(mHandler);
		mNativeManageThread = new NativeHandlerThread("CommunicateManageThread");
		mNativePostThread = new NativeHandlerThread("CommunicatePostThread");
		isRunning = true;
		count = 0;
		communicatetpye = AudioConstants.COMMUNICATE_TYPE_QUERY;
		mNativeManageThread.post(manageRunnable);
		mNativePostThread.post(postcmdRunnable);
		mAcceptDualThread.start();

	}

	/**
	 * Posts one transmit of cmdType with no resend loop and no manage thread reading
	 * mPackageQueue.
	 */
	private void init(int cmdType) {

		postCMDThread = new PostCMDThread(mHandler);
		mNativePostThread = new NativeHandlerThread("CommunicatePostThread");
		isRunning = true;
		communicatetpye = cmdType;
		mNativePostThread.post(new Runnable() {
			public void run() {
				if (isRunning) {
					transmit();
				}
			}
		});
		mAcceptDualThread.start();

	}

	/**
	 * Releases any earlier accept thread before creating the next one, pausing 100 ms after the
	 * release and after prepare().
	 */
	private void prepare() {
		if (mAcceptDualThread != null) {
			mAcceptDualThread.release();
			mAcceptDualThread = null;
			AudioUtils.sleepThread(100);
		}
		// Only the BloodSugarMachine variant gets mPackageQueue; the EarTemperatureMachine variant
		// gets null in its place.
		if (AudioConfigurations.getMeasureType().equals("EarTemperatureMachine")) {
			mAcceptDualThread = new AcceptDualThread(mHandler,
					mDataAnalyzeCallback, null);
		} else if (AudioConfigurations.getMeasureType().equals("BloodSugarMachine")) {
			mAcceptDualThread = new AcceptDualThread(mHandler,
					mDataAnalyzeCallback, mPackageQueue);
		}

		mAcceptDualThread.prepare();
		AudioUtils.sleepThread(100);

	}

	final void transmit() {
		postCMDThread.play(communicatetpye);
	}

	Runnable manageRunnable = new Runnable() {
		public void run() {
			while (isRunning) {
				try {
					AudioDataPacketInfo audioDataPacketInfo = mPackageQueue
							.take();
					int packageCount = audioDataPacketInfo.packetInfo;
					short data = audioDataPacketInfo.function;
					short status = audioDataPacketInfo.status;

					AudioUtils.printLogInfo("CommunicateManager::", packageCount + "," + data + "," + status);
					count = 0;
					// A low nibble of 1 in the function field switches later resends to the start
					// command, e.g. 0x0031 gives 1 and switches, 0x0030 gives 0 and does not.
					if ((data & 0xf) == 1) {
						communicatetpye = AudioConstants.COMMUNICATE_TYPE_START;
					}
					// A status of 0x0020 followed by 0x0010 on the next packet selects the repeat
					// command; this check runs after the nibble check, so it wins when both match.
					if (lastStatus == (short) 0x0020
							&& status == (short) 0x0010) {
						communicatetpye = AudioConstants.COMMUNICATE_TYPE_REPEAT;
					}
					lastStatus = status;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	};

	Runnable postcmdRunnable = new Runnable() {
		public void run() {
			if (isRunning) {
				// Trace with no packets arriving: the run at 0 s sends and sets count to 1, the
				// runs up to 14 s bring it to 8 after eight sends, and the run at 16 s sends a
				// message to the handler and posts nothing further.
				if (count < 8) {
					transmit();
					mNativePostThread.postDelayed(postcmdRunnable,
							2000L);
					count++;
				} else {
					AudioUtils.sendMessage(TAG,mHandler, 73, 255, 255,
							"终端无响应，结束本次检测");
				}
			}
		}
	};

	public void release() {
		stop();
		mInstance = null;
	}

	public void start() {
		stop();
		prepare();
		init();
	}

	public void start(int cmdType) {
		stop();
		prepare();
		init(cmdType);
	}

	/**
	 * Clearing isRunning first makes any runnable still queued on a handler thread return without
	 * sending; each reference is nulled so a later start() builds new threads.
	 */
	public void stop() {
		isRunning = false;
		if (mNativePostThread != null) {
			mNativePostThread.stop();
			mNativePostThread = null;
		}

		if(mAcceptDualThread != null){
			mAcceptDualThread.release();
			mAcceptDualThread = null;
		}

		if (mNativeManageThread != null) {
			mNativeManageThread.stop();
			mNativeManageThread = null;
		}

	}

	/**
	 * Rebinds the handler and callback on the running threads without restarting the session.
	 */
	public void resume(Handler handler, DataAnalyzeCallback dataAnalyzeCallback) {

		mHandler = handler;
		mDataAnalyzeCallback = dataAnalyzeCallback;
		if (mAcceptDualThread != null) {
			mAcceptDualThread.resume(mHandler, mDataAnalyzeCallback);
		}
		if (postCMDThread != null) {
			postCMDThread.resume(mHandler);
		}
	}
}
