/*
 * Runs a request/reply exchange with a device over an IChannel. init starts a connect thread; if
 * the channel opens, launch starts a send thread and a receive thread over the channel's streams.
 * Requests from sendTo, sendRelayTo and onNextOperation go into two queues. The send thread takes
 * one request at a time, writes the packed bytes, and waits on the receive thread's monitor for a
 * matching reply, writing up to three times. The receive thread polls the input stream and passes
 * raw chunks and unpacked replies to onRecv, which queues follow-up requests and wakes the sender.
 * Subclasses supply packing, unpacking, expirations and reply checks.
 */
package com.sellarel.mcloud.background.abHelper;

import android.os.Handler;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.bt.BluetoothConfig;
import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BTCommunicator implements IWorker {
	protected final static String TAG = "ClientWoker";
	/**
	 * Poll interval of the receive thread, also used as its pause after an exception.
	 */
	private final static int WAITING_SLICE = 20; // wait 20ms

	/**
	 * Size of the read buffer, so one read yields at most this many bytes.
	 */
	private final static int MAX_PACKET_LEN = 2560; // Support data len.
	/**
	 * Code given to onError when a command gets no valid reply within its tries.
	 */
	private final static int ERROR_TRY_TIME_OUT = 1;
	/**
	 * Command of the request the send thread took most recently; unpack parses against it, and
	 * onError reports a timeout under it.
	 */
	private int mLastCmd;

	/**
	 * Opens the channel off the caller's thread so init returns at once; if open fails, no worker
	 * starts and sendTo keeps returning -1.
	 */
	private class ConnectThread extends Thread {
		private String mPath;

		ConnectThread(String address) {
			mPath = address;
		}

		@Override
		public void run() {
			Log.i(TAG, "connect thread +");
			IChannel channel = mChannel;
			if (0 == channel.open(getDeviceType(), mPath)) {
				// cease clears mConnecting, so a connect that completes after uninit does not
				// start workers.
				if (mConnecting) {
					// Stops the pending timeout task so it cannot close a channel that is now in
					// use.
					if (mTimeoutTimer != null) {
						mTimeoutTimer.cancel();
					}
					mInputStream = channel.getInputStream();
					mOutputStream = channel.getOutputStream();
					launch();

					Log.i(TAG, "connect thread -");
				}
			}
		}
	}

	/**
	 * Fires once on the timer thread after init's timeout; null streams mean the connect thread
	 * has not yet got them, so the channel is closed and that thread is joined.
	 */
	class ConnectTimeOutTask extends TimerTask {
		@Override
		public void run() {
			if (mChannel != null) {
				Log.i(TAG, "connect time out task +");
				if (mInputStream == null || mOutputStream == null) {
					// not connected in time: close the channel and wait for the connect thread
					mChannel.close();

					try {
						Log.i(TAG, "connect thread close before");
						mConnectThread.join();
						Log.i(TAG, "connect thread close after");
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.i(TAG, "connect time out task -");
			}
		}
	}

	// send command logic!
	private class SendThread extends Thread {
		private static final int MAX_TRY_TIME = 3;
		/**
		 * Command of the latest reply reported through onReceived; reset to -1 before each
		 * command, so -1 means no reply yet.
		 */
		private int mCmdReceived;
		private short resendCmdTimes = 0;
		private long mLastSendTS = 0;

		/**
		 * Called by onRecv on the receive thread; records the reply's command and wakes run, which
		 * waits on the mRecvThread monitor.
		 */
		public void onReceived(int cmd_received) {
			mCmdReceived = cmd_received;
			synchronized (mRecvThread) {
				Log.v(TAG, "onReceived send command " + cmd_received);
				mRecvThread.notify();
			}
		}

		@Override
		public void run() {
			Log.i(TAG, "send thread +");
			while (mActive) {
				boolean isEmpty = false;
				synchronized (mCommandList) {
					if (mCommandList.isEmpty()
							&& mOverlapCommandList.isEmpty()) {
						isEmpty = true;
					}
				}

				Log.d(TAG, "wait mCommandList begin" + isEmpty);
				// no queued command, wait until one is added or cease() is called.
				if (isEmpty) {
					// Checks again under the mSendThread monitor, where sendTo and onRecv notify,
					// so a request added after the first check is not missed before wait.
					synchronized (mSendThread) {
						try {
							synchronized (mCommandList) {
								isEmpty = mCommandList.isEmpty()
										&& mOverlapCommandList.isEmpty();
							}
							if (isEmpty && mActive) {
								mSendThread.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}

				Log.d(TAG, "wait mCommandList end");

				if (!mActive) {
					break;
				}

				// Restarts the byte count that the receive thread reports as the status of raw
				// replies for this command.
				mReceivedLen = 0;
				Request command;
				synchronized (mCommandList) {
					// The normal queue goes first; the overlap queue holds at most one request and
					// is used only when the normal queue is empty.
					if (!mCommandList.isEmpty()) {
						command = mCommandList.remove();
					} else {
						command = mOverlapCommandList.remove();
					}
				}

				mCmdReceived = -1;
				resendCmdTimes = 0;
				mLastCmd = command.command;
				Log.d(TAG, "send command =  " + command.command + ","
						+ "from command list");
				byte[] content = pack(command);

				if (null != content) {
					boolean shouldSend = true;
					// Post-increment lets counts 0, 1 and 2 through, so a command is tried at most
					// three times; a failed write also uses a try.
					while ((resendCmdTimes++) < MAX_TRY_TIME) {
						long sendTime = System.currentTimeMillis()
								- mLastSendTS;// send time
						long recvTime = mLastRecvTS - mLastSendTS;

						if (shouldSend) {
							try {
								Log.d(TAG, "send command =  " + command.command
										+ "," + "[" + recvTime + "," + sendTime
										+ "]" + "," + "left="
										+ (mCommandList.size() + mOverlapCommandList.size())
										+ ", content ="
										+ IOUtils.bytesToHexString(content));
								mOutputStream.write(content);
								// Clearing this makes the receive thread pass incoming data on
								// again after an earlier timeout.
								isTimeOut = false;
								mLastSendTS = System.currentTimeMillis();
							} catch (IOException e) {
								e.printStackTrace();
								Log.d(TAG, "send command content "
										+ "IOException ");
								continue;
							}
						}

						Log.d(TAG, "send command =  OK" + this);
						int expiration = getExpiration(command.command);
						synchronized (mRecvThread) {
							try {
								Log.d(TAG, "send command = " + "wait before"
										+ expiration);
								// Ends after expiration ms or on any notify, from onReceived or
								// cease, so the reply still has to be checked below.
								mRecvThread.wait(expiration);
								Log.d(TAG, "send command = " + "wait OK");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						Log.d(TAG, "send command wait expiration "
								+ "end for " + command.command);
						if (!mActive)// cease() called while waiting
						{
							Log.i(TAG, "send thread -");
							return;
						}

						// An ignored reply uses a try but waits again without rewriting the
						// command.
						if (isIgnore(command.command, mCmdReceived)) {
							shouldSend = false;
						} else {
							Log.i(TAG, "justtest command.command: " + command.command);
							Log.i(TAG, "justtest mCmdReceived: " + mCmdReceived);
							boolean isValid = isValid(command.command,
									mCmdReceived);
							Log.i(TAG, "VALID: " + String.valueOf(isValid));
							if (isValid) {
								break;
							} else {
								Log.d(TAG, "send command = mProtocal isValid");
								// An invalid reply makes the next try write the command again.
								shouldSend = true;
							}
						}
					}

					// A valid reply on the third try also leaves the count at 3, so isValid is
					// checked again; the error is raised only when the last reply still fails.
					if (resendCmdTimes >= MAX_TRY_TIME) {
						if (!isValid(command.command, mCmdReceived)) {
							Log.v(TAG, "send over time command");
							BTCommunicator.this.onError(ERROR_TRY_TIME_OUT);
							// While set, the receive thread drops incoming data until the next
							// write.
							isTimeOut = true;
						}
					}
				}
			}

			Log.i(TAG, "send thread -");
		}
	}

	private class RecvThread extends Thread {
		@Override
		public void run() {
			Log.i(TAG, "receive thread +");

			byte[] recv_content = new byte[MAX_PACKET_LEN];
			while (mActive) {
				try {
					int available = 0;
					// Polls available() instead of blocking in read, so the thread sees cease
					// within one slice.
					do {
						available = mInputStream.available();
						Thread.sleep(WAITING_SLICE);
						if (!mActive)// cease() called, break
						{
							Log.i(TAG, "receive thread -");
							return;
						}
					} while (available == 0);
					Log.i(TAG, "available len = " + available);
					int recv_len = mInputStream.read(recv_content);
					Log.i(TAG, "read len = " + recv_len);

					byte[] recv_content_copy = new byte[recv_len];
					System.arraycopy(recv_content, 0, recv_content_copy, 0,
							recv_len);
					mReceivedLen = mReceivedLen + recv_len;

					// Raw chunk as a reply: command -1 keeps onRecv from reporting it to the send
					// thread; status is bytes received since the current command was taken; detail
					// is hex text.
					Reply reply = new Reply();
					// if the data is part of one package, the command set to be
					// received command, set the received content to detail .
					reply.command = -1;
					reply.status = mReceivedLen;
					reply.detail = IOUtils.bytesToHexString(recv_content_copy)
							.getBytes();

					if (!isTimeOut) {
						// if 超时，不responce，而是send循环继续，丢弃收到的值。
						onRecv(reply);

						// Each unpacked reply with a command other than -1 wakes the waiting send
						// thread through onRecv.
						Reply reps[] = unpack(mLastCmd, recv_content_copy);

						if (null != reps) {
							mLastRecvTS = System.currentTimeMillis();
							Log.i(TAG, "justtest+ ");
							for (Reply rep : reps) {
								Log.i(TAG, "justtest reply: " + rep.command);
								Log.i(TAG, "justtest- ");
								onRecv(rep);
							}
						}
					}
				} catch (Exception e) {
					// Any failure is logged and the loop goes on; only mActive ends it.
					e.printStackTrace();
					Log.e(TAG, "recv exception occured " + e);
					try {
						Thread.sleep(WAITING_SLICE);
					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
				}
			}

			Log.i(TAG, "receive thread -");
		}
	};

	/**
	 * FIFO of pending requests; its monitor also guards mOverlapCommandList.
	 */
	private Queue<Request> mCommandList;

	private Queue<Request> mOverlapCommandList = new LinkedList<Request>();

	/**
	 * Set by init and cleared by cease; the connect thread launches workers only while it is set.
	 */
	private volatile boolean mConnecting;
	/**
	 * True from launch until cease; both worker loops and the send methods test it.
	 */
	private volatile boolean mActive;

	private Timer mTimeoutTimer;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	private SendThread mSendThread;
	TimerTask mConnectTimeOutTask;
	private ConnectThread mConnectThread;
	private RecvThread mRecvThread;

	private IChannel mChannel;
	private long mLastRecvTS = 0;

	private int mReceivedLen = 0; // Reset it before sendTo.

	private byte[] prevData = null;
	private int STATE_INIT = 0;
	private boolean isTimeOut = false;

	public BTCommunicator(Handler handler, IChannel channel) {
		mCommandList = new LinkedList<Request>();
		mConnecting = false;
		mActive = false;
		mChannel = channel;
	}

	@Override
	public int init(String address, int timeout) {
		Log.v(TAG, "init +" + address);
		if (mChannel == null) {
			return -1;
		}
		mConnecting = true; // use to control close while connect
		mConnectThread = new ConnectThread(address);
		mConnectThread.start();

		if (timeout > 0) {
			if (mConnectTimeOutTask != null) {
				mConnectTimeOutTask.cancel();
			}
			// Daemon timer, so it does not keep the process alive.
			mTimeoutTimer = new Timer(true);
			mConnectTimeOutTask = new ConnectTimeOutTask();
			mTimeoutTimer
					.schedule(mConnectTimeOutTask,
							timeout + BluetoothConfig.getConnectDelay());
		}

		Log.v(TAG, "init -");
		return 0;
	}

	@Override
	public int sendTo(int cmd, HashMap<?, ?> extra) {
		if (!mActive) {
			return -1;
		}
		byte[] content = null;
		if (extra != null) {
			content = (byte[]) extra.get("data");
		}

		Request command = new Request(cmd, content);
		synchronized (mCommandList) {
			mCommandList.add(command);
		}

		Log.d(TAG, "send command " + " " + "add" + command.command);
		// notify needs the monitor it wakes; the send thread waits on itself.
		synchronized (mSendThread) {
			mSendThread.notify();
		}

		onPrevOperatrion(extra);
		return 0;
	}

	@Override
	public int sendRelayTo(int cmd, HashMap<?, ?> extra) {
		if (!mActive) {
			return -1;
		}

		byte[] content = null;
		if (extra != null) {
			content = (byte[]) extra.get("data");
		}
		Request command = new Request(cmd, content);
		synchronized (mCommandList) {
			mCommandList.add(command);
		}
		synchronized (mSendThread) {
			mSendThread.notify();
		}

		onPrevOperatrion(extra);
		return 0;
	}

	@Override
	public int cancelRelay(int cmd) {
		HashMap<String, Integer> extra = new HashMap<String, Integer>();
		extra.put("cancelRelay", cmd);
		onPrevOperatrion(extra);
		return 0;
	}

	abstract public byte[] pack(Request command);

	/**
	 * <h3>handle Received data.</h3>
	 * 
	 * @param lastCmd
	 *            last command sent
	 * @param recv_content
	 *            received bytes
	 */
	abstract public Reply[] unpack(int lastCmd, byte[] recv_content);
	/**
	 * Handle before send command.
	 * 
	 * @param extra
	 *            extra has two parameters: default: //context null: //whether
	 *            you need cancel the special command, if you need, you can give
	 *            a special command to cancel the command. int
	 *            command_should_cancel;
	 */
	abstract public void onPrevOperatrion(HashMap<?, ?> extra);

	/**
	 * handle next operation by received data commond Next the result of
	 * onNextOperation. if is null, mean not need send new command else return
	 * Command, then new command should send!
	 * 
	 * @param r
	 *            recv reply
	 * @return next operation command
	 */
	abstract public Request onNextOperation(Reply r);

	/**
	 * Milliseconds the send thread waits for a reply after each try of this command.
	 */
	abstract public int getExpiration(int command);

	/**
	 * Tells whether a reply with command mCmdReceived ends the tries for command.
	 */
	abstract public boolean isValid(int command, int mCmdReceived);

	abstract public DeviceType getDeviceType();

	public boolean isIgnore(int command, int mCmdReceived) {
		// default command don't have ignore data;
		return false;
	}

	/**
	 * Returns -1 before launch and -2 on null. A follow-up from onNextOperation is queued; an
	 * overlap request replaces any pending overlap request.
	 */
	protected int onRecv(Reply r) {
		if (mSendThread == null) {
			return -1;
		}

		if (r == null) {
			return -2;
		}

		Log.v(TAG, "on Recv +" + r);
		Request request = onNextOperation(r);
		Log.v(TAG, "on Recv " + request);
		if (request != null) {
			synchronized (mCommandList) {
				if (request.overlap) {
					mOverlapCommandList.clear();
					mOverlapCommandList.add(request);
				} else {
					mCommandList.add(request);
				}
			}
			// Checked again, since cease may null the send thread meanwhile.
			if (mSendThread == null) {
				return -1;
			}
			// notify
			synchronized (mSendThread) {
				mSendThread.notify();
			}
		}
		if (mSendThread == null) {
			return -1;
		}

		if (r.command != -1) {
			mSendThread.onReceived(r.command);
		}
		Log.v(TAG, "on Recv -" + mCommandList.size());
		return 0;
	}

	@Override
	public int uninit() {
		Log.v(TAG, "uninit +");
		int flag = cease();
		mChannel.close(); // close
		mChannel = null;
		mCommandList.clear();
		mCommandList = null;
		Log.v(TAG, "uninit -");
		return flag;
	}

	private int launch() {
		if (mInputStream == null || mOutputStream == null) {
			return -1;
		}
		mActive = true;
		mSendThread = new SendThread();
		mRecvThread = new RecvThread();
		mSendThread.start();
		mRecvThread.start();
		return 0;
	}

	/**
	 * Clears both flags first so the loops exit, notifies both monitors to end any wait, then
	 * joins each thread for a bounded time.
	 */
	private int cease() {
		Log.v(TAG, "cease +");
		try {
			mConnecting = false;
			mActive = false;

			Log.v(TAG, "cease mRecvThread");

			Log.v(TAG, "cease mSendThread");
			if (mSendThread != null && mSendThread.isAlive()) {
				// interput new operations and detail-detach worker thread
				if (mRecvThread != null) {
					synchronized (mSendThread) {
						mSendThread.notify();
					}
					synchronized (mRecvThread) {
						Log.v(TAG, "cease mRecvThread\ufffd\ufffdsend command");
						mRecvThread.notify();
					}
					mSendThread.join(3000);
					mSendThread = null;
				}
			}

			if (mRecvThread != null && mRecvThread.isAlive()) {
				mRecvThread.join(1000);
				mRecvThread = null;
			}

			Log.v(TAG, "cease mConnectThread");
			if (mConnectThread != null && mConnectThread.isAlive()) {
				{
					// Interrupt and a short join; open may not answer the interrupt, so the thread
					// is dropped either way.
					mConnectThread.interrupt();
					mConnectThread.join(100);
				}
				mConnectThread = null;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		Log.v(TAG, "cease -");
		return 0;
	}

	/**
	 * Reports a timeout as a reply for the last command with status -1, so onNextOperation sees
	 * the failure.
	 */
	private int onError(int arg) {
		switch (arg) {
		case ERROR_TRY_TIME_OUT: {
			Reply reply = new Reply();
			reply.command = mLastCmd;
			reply.status = -1;
			reply.detail = new String("err time out").getBytes();
			onRecv(reply);
			break;
		}
		default:
			break;
		}
		return 0;
	}

}
