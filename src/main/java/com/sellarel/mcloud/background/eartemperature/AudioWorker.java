/*
 * Queues numeric command codes and sends them one at a time through an EarTemperatureCommunicater,
 * forwarding each reply to the parent handler. sendTo and init enqueue codes and schedule a
 * CMD_SEND on the shared static handler, keeping about 2000 ms between sends. A reply that arrives
 * on that handler schedules the next send, and CMD_TIME_OUT resends the last command until a third
 * timeout reports an error. The handler reaches the worker only through mInstance, so the most
 * recently constructed worker receives every message, and uninit silences them.
 */
package com.sellarel.mcloud.background.eartemperature;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalravik.common.AudioUtils;
import com.dalravik.communicate.AudioCommunicater;
import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IWorker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class AudioWorker implements IWorker {

	private static final String TAG = "EarTemperatureWorker";

	private static final int CMD_SEND = 1000;
	private static final int CMD_TIME_OUT = 1001;

	private static final int TIME_SEND_GAP = 2000;
	private static final int TIME_RECV_GAP = 500;

	private static final int TIME_OUT = 4000;
	private static final int TIME_OUT_MEASURE = 8000; // time out for the measure command (2)

	static AudioWorker mInstance = null;

	/**
	 * This handler is built with the no-argument constructor in a static initializer, so it runs
	 * on the looper of the thread that first loads this class; every case does nothing once
	 * mInstance is null.
	 */
	static Handler mTryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mInstance != null) {
				switch (msg.what) {
				case 1013:
					Log.v(TAG, "audiow MSG msg_socket_connect_failed");
					mInstance.onReplyed(msg);
					break;
				case 200:
				case 1012: {
					// A reply whose two integer arguments are both zero is dropped without being
					// forwarded and without cancelling the timeout.
					if (msg.arg1 == 0 && msg.arg2 == 0) // ignore empty replies
						return;
					Log.v(TAG, "audiow MSG REPLY" + mInstance.mLastCmd
							+ "what=" + msg.what + "arg1=" + msg.arg1);
					mInstance.onReplyed(msg);

					// Only the first reply after a 500 ms quiet spell schedules the next queued
					// command, so a burst of packets for one command advances the queue once. The
					// delay fills out the 2000 ms send gap: a reply 1200 ms after the send waits
					// 800 ms, and one 2500 ms after it goes at once.
					if (System.currentTimeMillis() - mInstance.mLastRecvTS > TIME_RECV_GAP) {
						Log.v(TAG, "audiow MSG send");
						mInstance.mLastRecvTS = System.currentTimeMillis();
						long time = TIME_SEND_GAP
								- (mInstance.mLastRecvTS - mInstance.mLastSendTS);
						if (time <= 0)
							time = 0;
						if (!mTryHandler.hasMessages(CMD_SEND))
							mTryHandler.sendEmptyMessageDelayed(CMD_SEND, time);
					}

				}
					break;

				case CMD_SEND: {
					Log.v(TAG, "audiow send CMD_SEND come");
					int lastcmd = 0;

					synchronized (mInstance.mCommandList) {
						if (!mInstance.mCommandList.isEmpty()) {
							lastcmd = mInstance.mCommandList.remove();
						}
					}
					// Zero means the queue was empty, so nothing is sent; the retry counter resets
					// only here, when a new command goes out.
					if (lastcmd > 0) {
						mInstance.mTimeout = 0;
						mInstance.mLastCmd = lastcmd;
						mInstance.send(lastcmd);
						Log.v(TAG, "audiow send CMD_SEND");
						int delay = TIME_OUT;
						if (lastcmd == 2)
							delay = TIME_OUT_MEASURE;
						mTryHandler.sendEmptyMessageDelayed(CMD_TIME_OUT, delay);
					}
				}
					break;
				case CMD_TIME_OUT: {

					mInstance.mTimeout++;
					Log.v(TAG, "audiow send CMD_TIME_OUT" + mInstance.mTimeout);
					// Two resends are allowed. The third timeout reports failure, using the second
					// code if any reply was ever seen, and schedules nothing further, so the rest
					// of the queue waits for a later sendTo.
					if (mInstance.mTimeout > 2) {
						Log.v(TAG, "audiow send CMD_TIME_OUT failed");
						int errorCode = 1013;
						if (mInstance.mHadReceived)
							errorCode = 1014;
						AudioUtils.sendMessage(TAG, mInstance.mParentHandler, errorCode,
								BFactory.getDeviceNum(DeviceType.TEMPERATURE), 0, null);
					} else {
						Log.v(TAG, "audiow send CMD_TIME_OUT resend");
						mInstance.send(mInstance.mLastCmd);
						int delay = TIME_OUT;
						if (mInstance.mLastCmd == 2)
							delay = TIME_OUT_MEASURE;
						mTryHandler.sendEmptyMessageDelayed(CMD_TIME_OUT, delay);
					}
				}
					break;
				}
				super.handleMessage(msg);
			}
		}
	};

	Handler mParentHandler = null;

	private AudioCommunicater mCommunicater = null;
	Queue<Integer> mCommandList = new LinkedList<Integer>();
	int mLastCmd = 0;
	int mTimeout = 0;
	long mLastSendTS = 0;
	long mLastRecvTS = 0;
	boolean mHadReceived = false;

	public AudioWorker(Context context, Handler parentHandler) {
		Log.v(TAG, "audiow worker create+ ");
		mInstance = this;
		mParentHandler = parentHandler;
		mCommunicater = new EarTemperatureCommunicater(context, mTryHandler);
		Log.v(TAG, "audiow worker create - ");
	}

	@Override
	public int init(String mac, int type) {
		Log.v(TAG, "audiow init + ");
		int cmd = 1;
		// The mac and type arguments are ignored; initialisation only queues command 1.
		sendTo(cmd, null);
		Log.v(TAG, "audiow init - ");
		return 0;
	}

	@Override
	public int sendTo(int function, HashMap<?, ?> param) {
		synchronized (mCommandList) {
			mCommandList.add(function);
		}
		// The delay is whatever remains of the 2000 ms gap since the last send, clamped at zero.
		// No second CMD_SEND is queued while one is pending, because each CMD_SEND sends just one
		// command.
		long time = TIME_SEND_GAP - (System.currentTimeMillis() - mLastSendTS);
		if (time <= 0)
			time = 0;
		if (!mTryHandler.hasMessages(CMD_SEND))
			mTryHandler.sendEmptyMessageDelayed(CMD_SEND, time);
		return 0;
	}

	@Override
	public int sendRelayTo(int function, HashMap<?, ?> param) {
		return 0;
	}

	@Override
	public int cancelRelay(int function) {
		return 0;
	}

	@Override
	public int uninit() {
		Log.v(TAG, "audiow uninit +");
		// Pending sends and timeouts are dropped before the communicater is released and the queue
		// is emptied.
		mTryHandler.removeMessages(CMD_SEND);
		mTryHandler.removeMessages(CMD_TIME_OUT);
		mCommunicater.release();
		mCommunicater = null;
		synchronized (mCommandList) {
			mCommandList.clear();
			mCommandList = null;
		}
		mInstance = null;
		Log.v(TAG, "audiow uninit - ");
		return 0;
	}

	final void send(int function) {
		Log.v(TAG, "audiow send + = " + function);
		mLastSendTS = System.currentTimeMillis();
		mCommunicater.start(function);
		Log.v(TAG, "audiow send - = " + function);
	}

	/**
	 * Any forwarded reply, including a relayed 1013, cancels the pending timeout and so stops
	 * retries of the current command.
	 */
	final void onReplyed(Message msg) {
		mHadReceived = true;
		AudioUtils.sendMessage(TAG, mInstance.mParentHandler, msg.what,
				msg.arg1, msg.arg2, msg.obj);
		mTryHandler.removeMessages(CMD_TIME_OUT);
	}
}
