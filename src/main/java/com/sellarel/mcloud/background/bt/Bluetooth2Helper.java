/*
 * Finds classic Bluetooth devices whose names start with a prefix chosen per device type, then
 * opens an RFCOMM socket to a chosen address and reports progress through a Handler the caller
 * supplies. init registers a broadcast receiver. search posts a delayed discovery start and a
 * later cancel to an internal Handler. The receiver collects matching devices and posts found and
 * finished messages. open sets the target, then connect optionally bonds, waits, builds a socket
 * from BluetoothConfig flags and connects it on the calling thread. The receiver, the handler and
 * the caller's thread all change the shared status, device list, failure flags and last-close
 * timestamp.
 */
package com.sellarel.mcloud.background.bt;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.test.Performance;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 传统蓝牙模块
 */
@SuppressLint("HandlerLeak")
public class Bluetooth2Helper implements IChannel, IDiscovery {
	private static final String TAG = "BT2_Discovery";
	/**
	 * Private codes that only the internal mHandler sees; results go to mResultNotifier with other
	 * codes.
	 */
	private static final int ACTION_SEARCH = 0x2000;
	private static final int ACTION_CANCEL_SEARCH = 0x2001;

	private static final int BT_CLOSE_PERIOD = 6000; // 6s
	/**
	 * Part of the scheduled cancel time: start delay plus this plus 4000 ms, e.g. 5000 + 8000 +
	 * 4000 = 17000 ms after search().
	 */
	private static final int BT_SEARCH_PERIOD = 8000; // 8sec
	/**
	 * Looked up once by reflection when the class loads; null when the lookup fails, because
	 * getMethod logs the error and returns null.
	 */
	private static final Method _createInsecureRfcommSocket = getMethod(BluetoothDevice.class, "createInsecureRfcommSocket", new Class[] { int.class });
	/**
	 * Static, so every instance shares it; written by closeBt2Device and when discovery finishes,
	 * and read by search only for its log line.
	 */
	private static long mLastSocketCloseTS;

	BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * 0 once search() has posted its messages, 1 after a valid discovery-started broadcast, 2
	 * after discovery finished; cancel() and the scheduled cancel branch on it.
	 */
	int mStatus;

	private Context mContext;
	private BluetoothSocket socket;
	private String mNameTag;
	/**
	 * Value from BFactory.getDeviceNum, placed in arg1 of every message posted to the notifier.
	 */
	int mDeviceType;
	/**
	 * Guarded by locking on the list itself, because the receiver, the handler and connect() all
	 * read or change it; getDevices hands out this same list.
	 */
	private List<BluetoothDevice> mBlueToothDevices = new ArrayList<BluetoothDevice>();
	private BluetoothReceiver mBlueToothReceiver;
	/**
	 * Set by open(); also a monitor: connect() waits on it while bonding and the bond-state
	 * receiver branch notifies it.
	 */
	private BluetoothDevice serverDevice;
	// 配对请求是否发出
	private boolean mBondRequested = false;
	private long mStartTime = 0;

	private String mAddress = null;
	/**
	 * Set by close(); connect() clears it on entry and on failure, and closes again when it is
	 * still set after a successful connect.
	 */
	private boolean exit = false;
	/**
	 * Receiver discovery branches return early unless this is set, so discoveries this class did
	 * not start are ignored; searchEx sets it, and the finished branch and cancel() clear it.
	 */
	private boolean mValidSearch = false;
	/**
	 * Set by a failed connect(); the next search() may then disable the adapter, depending on
	 * BluetoothConfig.
	 */
	private boolean mConnectFailed = false;
	/**
	 * Counts discoveries in a row that ended with no match; any match resets it, and the third
	 * empty run disables the adapter.
	 */
	private int mSearchFailedTimes = 0;
	/**
	 * Address of the last failed connect, cleared on success; isProbable rejects exactly this
	 * string.
	 */
	private String mConnectFailedAddr = null;
	/**
	 * Set when the delayed search fires while the adapter is off; the STATE_ON broadcast then runs
	 * searchEx once and clears it.
	 */
	boolean mPenddingSearch = false;
	Handler mResultNotifier;

	/**
	 * init(context) must run before search(), which returns -1 while no receiver is registered.
	 */
	public Bluetooth2Helper(Handler notifier) {
		mResultNotifier = notifier;
		mSearchFailedTimes = 0;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * the delayed search and cancel run there.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			Log.v(TAG, "handleMessage +" + msg.what);
			switch (msg.what) {
			case ACTION_SEARCH: {
				// searchEx still runs below even when the adapter is off; the flag makes the
				// STATE_ON broadcast run it once more.
				if (!mBluetoothAdapter.isEnabled()) {
					// 标记，待蓝牙打开后，重新启动一次查询。
					mPenddingSearch = true;
				}
				searchEx();
				break;
			}
			case ACTION_CANCEL_SEARCH: {
				cancelEx();

				// Status still 0 means no discovery-started broadcast came for this search, so the
				// notifier gets the same code the finished branch sends when nothing matched.
				if (mStatus == 0) {
					Log.v(TAG, "...end ACTION_CANCEL_SEARCH device type=" + mDeviceType);
					Message notify = mResultNotifier.obtainMessage();
					notify.what = 12289;
					notify.arg1 = mDeviceType;
					mResultNotifier.sendMessage(notify);
				}
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public int init(Context context) {
		Log.v(TAG, "init +");
		if (context == null) {
			return -1;
		}

		mContext = context;
		if (mBlueToothReceiver == null) {
			Log.v(TAG, "registerReceiver +");
			mBlueToothReceiver = new BluetoothReceiver();
			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			mFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			mFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			mFilter.addAction(BluetoothDevice.ACTION_FOUND);
			// Literal action strings, matched by the same literals in onReceive.
			mFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED");
			mFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
			mFilter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
			context.registerReceiver(mBlueToothReceiver, mFilter);
			Log.v(TAG, "registerReceiver -");
		}

		if (mBluetoothAdapter == null) {
			return -2;
		}

		BluetoothConfig.initRules(null);
		Log.v(TAG, "init -");

		return 0;
	}

	/**
	 * Chooses the name prefix that discovery matches. SEARCH gets an empty prefix, which every
	 * named device starts with. Types with no case keep the previous prefix, or null on the first
	 * call.
	 */
	private void initDev(DeviceType type) {
		switch (type) {
		case WELFARE_CARD:
			mNameTag = "Sellarel";
			break;
		case WELFARE_CARD2:
			mNameTag = "Sellarel";
			break;
		case BLOOD_PRESSURE:
			mNameTag = "mCloud-P";
			break;
		case BLOOD_OXYGEN:
			mNameTag = "mCloud-O";
			break;
		case HOLTER:
			mNameTag = "BIOCARE";
			break;
		case HOLTER2:
			mNameTag = "BIOCARE";
			break;
		case ID_CARD:
			mNameTag = "CVR-100B";
			break;
		case SEARCH:
			mNameTag = "";
			break;
		default:
			break;
		}

		mDeviceType = BFactory.getDeviceNum(type);
	}

	@Override
	public int search(DeviceType deviceID, String target_mac_addr /* not used */) {
		long delayTime = 5000;
		if (mBlueToothReceiver == null) {
			return -1;
		}
		initDev(deviceID);
		Log.v(TAG, "mDeviceType = " + mDeviceType);
		mHandler.removeMessages(ACTION_SEARCH);
		mHandler.removeMessages(ACTION_CANCEL_SEARCH);

		long timeGap = System.currentTimeMillis() - mLastSocketCloseTS;
		long needWaitingTime = BluetoothConfig.getConnectDelay();

		if (needWaitingTime >= delayTime) {
			delayTime = needWaitingTime;
		}

		Log.v(TAG, "last ts= " + mLastSocketCloseTS + "gap =" + timeGap + "wait =" + delayTime);
		Log.v(TAG, "connect model =" + Build.MODEL);

		// 身份证识别器不能重启蓝牙模块
		if (!mNameTag.equals("CVR-100B")) {
			// After a failed connect, and only if the config asks for it, the adapter is disabled
			// and the caller's thread sleeps 1 s; the enable block below turns it back on.
			if (mConnectFailed && BluetoothConfig.needRestartBluetooth()) {
				mBluetoothAdapter.disable();
				mConnectFailed = false;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		if (!mBluetoothAdapter.isEnabled()) {
			Log.v(TAG, "connect restart bluetooth");
			// Enabling goes either through the system prompt activity (NEW_TASK because the
			// context may not be an Activity) or straight through the adapter.
			if (BluetoothConfig.useActivity()) {
				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			} else {
				mBluetoothAdapter.enable();
			}
		}

		if (mNameTag != null && !mNameTag.equals("CVR-100B")) {
		}

		Message searchMsg = mHandler.obtainMessage();
		searchMsg.what = ACTION_SEARCH;
		mHandler.sendMessageDelayed(searchMsg, delayTime);

		Message cancelMsg = mHandler.obtainMessage();
		cancelMsg.what = ACTION_CANCEL_SEARCH;
		mHandler.sendMessageDelayed(cancelMsg, delayTime + BT_SEARCH_PERIOD + 4000);

		// Reset so the scheduled cancel can tell whether discovery ever reported a start.
		mStatus = 0;

		return 0;
	}

	final void searchEx() {
		Log.v(TAG, "search +" + mDeviceType);
		// Any running discovery is stopped before the restart; mValidSearch is set right after
		// startDiscovery, and the list is cleared under the same lock the receiver uses when
		// adding.
		if (mBluetoothAdapter.isDiscovering()) {
			// 查询状态的状态，和消息交互可能是异步的。此处可能是反复发生？
			// 下面的日志看出，打开蓝牙和查询动作有异步的可能性。
			// 11-23 15:00:45.318: V/BT2_Discovery(32133): cancelDiscovery  called
			// 11-23 15:00:48.802: V/BT2_Discovery(32133): ...end ACTION_CANCEL_SEARCH device type=8
			// 11-23 15:00:48.823: V/BT2_Discovery(32133): begin search...
			// 11-23 15:00:48.822: V/BT2_Discovery(32133): search +8
			Log.v(TAG, "cancelDiscovery  called");
			mBluetoothAdapter.cancelDiscovery();
		}
		mBluetoothAdapter.startDiscovery();

		mValidSearch = true;

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		synchronized (mBlueToothDevices) {
			mBlueToothDevices.clear();
		}

		Log.v(TAG, "search -" + mDeviceType);
	}

	@Override
	public int cancel() {
		Log.v(TAG, "cancel +");
		if (getStatus() == 1) {
			cancelEx();
		} else {
			mHandler.removeMessages(ACTION_SEARCH);
			mHandler.removeMessages(ACTION_CANCEL_SEARCH);
		}
		closeBt2Device();
		mValidSearch = false;
		Log.v(TAG, "cancel -");
		return 0;
	}

	final int cancelEx() {
		Log.v(TAG, "cancel search +");
		if (mBluetoothAdapter.isDiscovering()) {
			mBluetoothAdapter.cancelDiscovery();
			Log.v(TAG, "cancel search");
		}
		Log.v(TAG, "cancel search -");
		return 0;
	}

	@Override
	public int uninit(Context context) {
		Log.v(TAG, "unint +" + mDeviceType);

		int error = 0;
		if (mBlueToothReceiver != null) {
			context.unregisterReceiver(mBlueToothReceiver);
			mBlueToothReceiver = null;
		}
		Log.v(TAG, "unint -" + mDeviceType);
		return error;
	}

	private int getStatus() {
		return mStatus;
	}

	/**
	 * Records the close time and marks BluetoothConfig disconnected; the socket itself is closed
	 * only by closeSocket().
	 */
	public void closeBt2Device() {
		mLastSocketCloseTS = System.currentTimeMillis();
		BluetoothConfig.setDisconnected();
	}

	public List<BluetoothDevice> getDevices() {
		return mBlueToothDevices;
	}

	/**
	 * Matches by address ignoring case; a null device is never found.
	 */
	private boolean hasDevice(BluetoothDevice device) {
		if (device != null) {
			synchronized (mBlueToothDevices) {
				for (BluetoothDevice dev : mBlueToothDevices) {
					if (dev.getAddress().equalsIgnoreCase(device.getAddress())) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * arg1 always carries mDeviceType, and the parameter named arg1 goes into arg2.
	 */
	private void report(int what, int arg1, Object obj) {
		Message notify = mResultNotifier.obtainMessage();
		notify.what = what;
		notify.arg1 = mDeviceType;
		notify.arg2 = arg1;
		notify.obj = obj;
		mResultNotifier.sendMessage(notify);
	}

	/**
	 * 探测的设备无效。 1）被重复探测的设备（已经连接失败）
	 */
	@Override
	public boolean isProbable(String audit) {
		// True only when audit is a MAC address string that differs from the last failed address,
		// e.g. after a connect to X fails, isProbable(X) stays false until some connect succeeds;
		// the comparison is case-sensitive.
		return 0 == ((audit != null && BluetoothUtils.isMacAddr(audit) == true) ? 1 : 0) ? false : (null == mConnectFailedAddr ? true : audit.equals(mConnectFailedAddr) ? false : true);
	}

	/**
	 * Stops discovery first, then sets the PIN (BLOOD_PRESSURE and BLOOD_OXYGEN prefixes get a
	 * different fixed PIN) and starts bonding; does nothing for a null prefix and swallows every
	 * exception.
	 */
	private void startBond(BluetoothDevice device) {
		try {
			if (mNameTag != null) {
				Log.v("CVR-100B", "bond dev come");
				if (mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery();
				}
				String strPin = "1234";
				if (mNameTag.startsWith("mCloud"))
					strPin = "0000";
				BluetoothUtils.setPin(device.getClass(), device, strPin);
				BluetoothUtils.createBond(device);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same PIN choice as startBond, without stopping discovery or starting a bond.
	 */
	private void setPin(BluetoothDevice device) {
		try {
			if (mNameTag != null) {
				Log.v("CVR-100B", "bondIDCard dev come");
				String strPin = "1234";
				if (mNameTag.startsWith("mCloud"))
					strPin = "0000";
				BluetoothUtils.setPin(device.getClass(), device, strPin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class BluetoothReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.v(TAG, "bluetooth action =" + action);

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
				if (state == BluetoothAdapter.STATE_ON) {
					if (mPenddingSearch) {
						searchEx();
						mPenddingSearch = false;
					}

				} else if (state == BluetoothAdapter.STATE_OFF) {
					report(1007, 1, null);
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				Log.v(TAG, "begin search...");
				if (!mValidSearch) {
					return;
				}
				synchronized (mBlueToothDevices) {
					mStatus = 1;
				}
				Message notify = mResultNotifier.obtainMessage();
				notify.what = 1002;
				notify.arg1 = mDeviceType;
				mResultNotifier.sendMessage(notify);
				BluetoothConfig.setDisconnected();
				mStartTime = System.currentTimeMillis();
			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				if (!mValidSearch) {
					return;
				}
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.v(TAG, "search dev Name  =" + device.getName() + "dev addr =" + device.getAddress() + "math=" + BluetoothUtils.isMacAddr(device.getAddress()));

				if (device.getName() != null) {
					device.getName().equals("CVR-100B");
				}

				// A device is kept only when it is not yet listed, has a name, a prefix is set and
				// the name starts with it; unnamed devices are always skipped.
				if (!hasDevice(device) && (device.getName() != null && mNameTag != null)
						&& (mNameTag == null || (device.getName() != null && device.getName().startsWith(mNameTag)))) {

					// During discovery only the ID_CARD prefix bonds unbonded devices
					// automatically.
					if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
						if (mNameTag.equals("CVR-100B")) {
							startBond(device);
						}
					}

					mSearchFailedTimes = 0;
					// 多个回调线程上下文。此处是无关线程。1）搜索回调，消息处理线程，两个线程同时访问。
					synchronized (mBlueToothDevices) {
						mBlueToothDevices.add(device);
						Message notify = mResultNotifier.obtainMessage();
						notify.what = 12288;
						notify.arg1 = mDeviceType;
						notify.arg2 = device.getBondState();
						notify.obj = device.getAddress();
						mResultNotifier.sendMessage(notify);
					}
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				if (!mValidSearch) {
					return;
				}
				Log.v(TAG, "...end search device type=" + mDeviceType);
				synchronized (mBlueToothDevices) {
					// The run is finished: status 2, then one of two codes depending on whether
					// anything matched; empty runs count 1, 2, 3, and the third disables the
					// adapter and resets the count.
					mStatus = 2;
					if (mBlueToothDevices.size() == 0) {
						Message notify = mResultNotifier.obtainMessage();
						notify.what = 12289;
						notify.arg1 = mDeviceType;
						mResultNotifier.sendMessage(notify);
						mSearchFailedTimes++;

						if (mSearchFailedTimes > 2) {
							mBluetoothAdapter.disable();
							mSearchFailedTimes = 0;
						}
					} else {
						Message notify = mResultNotifier.obtainMessage();
						notify.what = 12290;
						notify.arg1 = mDeviceType;
						mResultNotifier.sendMessage(notify);
					}
				}
				mLastSocketCloseTS = System.currentTimeMillis();
				BluetoothConfig.setDisconnected();
				// The scheduled cancel is removed so the handler does not also post its
				// notification for this run.
				mHandler.removeMessages(ACTION_CANCEL_SEARCH);
				mValidSearch = false;
			} else if ("android.bluetooth.device.action.PAIRING_REQUEST".equals(action)) {
				// Pairing requests are handled only under the HOLTER prefixes, and the PIN is set
				// only for the ID_CARD-named device or when BluetoothConfig.autoBind() allows it.
				if (!isBiocareDev()) {
					// 只有诊易通才允许自动配对。
					return;
				}
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if ("CVR-100B".equals(btDevice.getName()) || BluetoothConfig.autoBind()) {
					setPin(btDevice);
				}
			} else if ("android.bluetooth.device.action.BOND_STATE_CHANGED".equals(action)) {
				if (!isBiocareDev() && !"CVR-100B".equals(mNameTag)) {
					// 只有诊易通和身份证读卡器才允许自动配对。
					return;
				}
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				Log.v(TAG, "bluetooth bond state =" + btDevice.getBondState());
				// 11 and 12 are the platform values of BOND_BONDING and BOND_BONDED.
				if (((btDevice.getName() != null && btDevice.getName().equals("CVR-100B")) || BluetoothConfig.autoBind())
						&& 11 == btDevice.getBondState()) {
					mBondRequested = true;
					setPin(btDevice);
				} else if (12 == btDevice.getBondState()) {
					// Wakes connect() if it is waiting for the device it opened.
					if (serverDevice != null && btDevice.getAddress().equals(serverDevice.getAddress())) {
						synchronized (serverDevice) {
							serverDevice.notify();
						}
					}
					mBondRequested = false;
					if ("CVR-100B".equals(btDevice.getName())) {
						Message notify = mResultNotifier.obtainMessage();
						notify.what = 16385;
						notify.arg1 = mDeviceType;
						mResultNotifier.sendMessage(notify);
					}
				}
			} else if ("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED".equals(action)) {
				Log.i(TAG, "ACL_disconnected...");
				mLastSocketCloseTS = System.currentTimeMillis();
				// 目前是通过CLOSE SOCKET 的方式来断开蓝牙的连接，并没有调用 ACL_DISCONNECT的方法。
				// 所以此事件是不存在的
				BluetoothConfig.setDisconnected();
			} else if ("android.bluetooth.device.action.ACL_DISCONNECTED".equals(action)) {
				BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Only a disconnect of the device passed to open() is reported; arg2 is 1 when the
				// adapter is off.
				if (serverDevice == null || !serverDevice.getAddress().equalsIgnoreCase(btDevice.getAddress())) {
					return;
				}
				Message notify = mResultNotifier.obtainMessage();
				notify.what = 1014;
				notify.arg1 = mDeviceType;
				notify.arg2 = mBluetoothAdapter.isEnabled() ? 0 : 1;
				notify.obj = btDevice.getAddress();
				mResultNotifier.sendMessage(notify);
				Log.v(TAG, "disconnected" + mDeviceType);
			}

			BluetoothConfig.setDisconnected();
		}
	}

	@Override
	public int open(DeviceType deviceID, String targetAddr) {
		Log.v(TAG, "open device type = " + mDeviceType + ", addr=" + targetAddr);

		if (!BluetoothUtils.isMacAddr(targetAddr)) {
			return -1;
		}

		initDev(deviceID);
		mAddress = targetAddr;
		Performance.to = mAddress;
		serverDevice = mBluetoothAdapter.getRemoteDevice(mAddress);
		return connect();
	}

	public boolean isDiscovering() {
		return mBluetoothAdapter.isDiscovering();
	}

	@Override
	public InputStream getInputStream() {
		InputStream iS = null;
		if (socket != null) {
			try {
				iS = socket.getInputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return iS;
	}

	@Override
	public OutputStream getOutputStream() {
		OutputStream oS = null;
		if (socket != null)
			try {
				oS = socket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		return oS;
	}

	@Override
	public int close() {
		exit = true;
		closeSocket();
		return 0;
	}

	@TargetApi(10)
	private void createSocket() {

		// The one of four strategies that runs depends on the BluetoothConfig flags, checked in
		// order; device type 6 clears those shared static flags, so it always reaches the
		// service-record socket at the end.
		ImprovedBluetoothDevice improved = new ImprovedBluetoothDevice(serverDevice);

		if (mDeviceType == 6) {
			BluetoothConfig.mbUnsafeMode = false;
			BluetoothConfig.mbUseFixedUnsecureChannel = false;
			BluetoothConfig.mbUseFixedSecureChannel = false;
		}

		// The insecure service-record socket needs API level 10 or later, hence the SDK_INT > 9
		// check.
		if (BluetoothConfig.mbUnsafeMode && Build.VERSION.SDK_INT > 9) {
			try {
				socket = serverDevice.createInsecureRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
				Log.v(TAG, "createInsecureRfcommSocketToServiceRecord ");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		} else if (BluetoothConfig.mbUseFixedUnsecureChannel) {
			try {
				Log.v(TAG, "createRfcommSocket 6 +");
				socket = improved.createRfcommSocket(6);
				Log.v(TAG, "createRfcommSocket 6 -");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (BluetoothConfig.mbUseFixedSecureChannel) {
			try {
				Log.v(TAG, "createRfcommSocket 6 +");
				socket = improved.createInsecureRfcommSocket(6);
				Log.v(TAG, "createRfcommSocket 6 -");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				socket = serverDevice.createRfcommSocketToServiceRecord(BluetoothUtils.PRIVATE_UUID);
				Log.v(TAG, "createRfcommSocketToServiceRecord  ");
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	private BluetoothSocket createRfcommSocket(int channel) throws Exception {
		if (_createInsecureRfcommSocket != null) {
			try {
				return (BluetoothSocket) _createInsecureRfcommSocket.invoke(serverDevice, channel);
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				if (e.getCause() instanceof Exception) {
					throw (Exception) e.getCause();
				} else {
					throw e;
				}
			}
		} else
			throw new NoSuchMethodException("createInsecureRfcommSocket");
	}

	/**
	 * Returns null on any lookup failure after logging it.
	 */
	private static Method getMethod(Class<?> clz, String methodName, Class<?>[] args) {
		Method method = null;
		try {
			method = clz.getMethod(methodName, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return method;
	}

	/**
	 * Bonds first when the HOLTER prefix is set or the device came from the last search, autoBind
	 * allows it and the device is unbonded, then waits up to 12 s for the bonded broadcast. Known
	 * devices get 800 ms before discovery is stopped; others wait the configured connect delay.
	 * Success posts 1012 after 500 ms. Failure records the address, closes the socket, posts 1013,
	 * flags the failure and returns -3.
	 */
	private int connect() {

		Log.i(TAG, "Bluetooth2 Connect +" + mAddress);

		exit = false;
		mConnectFailed = false;
		int result = 0;

		try {

			// 经典蓝牙，如果向开的设备未绑定。需要先做一次绑定。注意先结束搜索动作，不然会影响PIN设置。以及过程中的监控。
			if ((isBiocareDev() || hasDevice(serverDevice)) && BluetoothConfig.autoBind()) {
				if (serverDevice.getBondState() == BluetoothDevice.BOND_NONE) {
					Log.i(TAG, "connect start bond...");
					startBond(serverDevice);

					// 设备未配对，进入配对等待状态。。
					synchronized (serverDevice) {
						serverDevice.wait(12 * 1000);
					}
				}
			}

			Log.i(TAG, "connect state" + serverDevice.getBondState());

			if (hasDevice(serverDevice)) {
				Log.i(TAG, "cancelDiscovery");
				Thread.sleep(800);
				if (mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery();
				}
			} else {
				Log.i(TAG, "connect sleep" + BluetoothConfig.getConnectDelay());
				Thread.sleep(BluetoothConfig.getConnectDelay());
			}
			Thread.sleep(100);
			Message notify = mResultNotifier.obtainMessage(1011);
			notify.arg1 = mDeviceType;
			notify.sendToTarget();

			// socket 只有连接时，才能创建。
			createSocket();

			if (socket == null) {
				throw new Exception("socket null");
			}

			Performance.tsConnectStart = System.currentTimeMillis();
			Log.i(TAG, "connect+");
			socket.connect();
			Log.i(TAG, "connect-");
			Performance.tsConnectSucceed = System.currentTimeMillis();

			Message msg = mResultNotifier.obtainMessage(1012);
			msg.arg1 = mDeviceType;
			msg.obj = mAddress;
			mResultNotifier.sendMessageDelayed(msg, 500);
			// 连接成功，可以清空标记。
			mConnectFailedAddr = null;

		} catch (Exception e) {
			e.printStackTrace();
			mConnectFailedAddr = mAddress; // 最近一次连接失败设备
			closeSocket();
			if (Performance.tsQueryFailed == 0) {
				Performance.tsConnectedFailed = System.currentTimeMillis();
				Performance.save();
			}

			Message msg = mResultNotifier.obtainMessage(1013);
			msg.arg1 = mDeviceType;
			msg.obj = mAddress;
			msg.sendToTarget();
			mConnectFailed = true;
			exit = false;
			result = -3;
		}

		if (exit) {
			close();
			exit = false;
		}

		Log.i(TAG, "Bluetooth2 Connect -");

		return result;
	}

	/**
	 * Synchronized so close() and connect() do not close the same socket at once; the field is
	 * nulled only when close() does not throw.
	 */
	private synchronized void closeSocket() {
		Log.i(TAG, "closeSocket+");

		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.i(TAG, "closeSocket-");
	}

	private boolean isConnected() {
		return Build.VERSION.SDK_INT < 14 ? true : socket.isConnected();
	}

	/**
	 * True for the HOLTER and HOLTER2 prefixes.
	 */
	private boolean isBiocareDev() {
		return mNameTag != null && mNameTag.startsWith("BIOCARE");
	}
}
