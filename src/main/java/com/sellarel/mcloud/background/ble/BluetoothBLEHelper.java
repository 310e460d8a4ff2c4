/*
 * Runs the BLE side of a device channel: scanning for devices by name prefix, connecting over
 * GATT, finding the TX, RX and configuration characteristics for the chosen DeviceType, and
 * exposing them as input and output streams. initType picks the prefix and UUIDs, and both search
 * and open call it first. connect blocks its caller for up to SCAN_PERIOD while the GATT callback
 * and BluetoothBLEMessageHandler drive discovery, and discoverServices wakes it once both streams
 * exist. Progress goes to the caller's Handler as Message what codes, with the numeric device type
 * in arg1. The scan callback, GATT callback and message handler all share this object's
 * package-private fields.
 */
package com.sellarel.mcloud.background.ble;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.IDiscovery;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

@TargetApi(18)
public class BluetoothBLEHelper implements IChannel, IDiscovery {

	private final static String TAG = "BluetoothBLEHelper";
	/**
	 * Matched against UUID.toString(), which yields lowercase hex, so these strings must stay
	 * lowercase to compare equal.
	 */
	public static String BDE_SPP_SERVICE = "0000ffb0-0000-1000-8000-00805f9b34fb";
	public static String SULONG_SPP_SERVICE = "0000fc00-0000-1000-8000-00805f9b34fb";
	public static String LEFU_SPP_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";

	public static String BDE_SPP_SERVICE_TX = "0000ffb2-0000-1000-8000-00805f9b34fb";
	/**
	 * TX and RX are the same UUID here, so for types using this pair a single characteristic
	 * matches both checks in discoverServices and becomes both mReader and mWriter.
	 */
	public static String BDE_SPP_SERVICE_RX = "0000ffb2-0000-1000-8000-00805f9b34fb";
	public static String SULONG_SPP_SERVICE_TX = "00013165-6e6f-7a64-654d-676e6f6c7553";
	public static String SULONG_SPP_SERVICE_RX = "00023165-6e6f-7a64-654d-676e6f6c7553";
	public static String LEFU_SPP_SERVICE_TX = "0000fff1-0000-1000-8000-00805f9b34fb";
	public static String LEFU_SPP_SERVICE_RX = "0000fff4-0000-1000-8000-00805f9b34fb";
	public static String BED_SPP_SERVICE_CON = "";
	public static String SULONG_SPP_SERVICE_CON = "0000fca2-0000-1000-8000-00805f9b34fb";
	public static String LEFU_SPP_SERVICE_CON = "0000fca2-0000-1000-8000-00805f9b34fb";
	/**
	 * Descriptor that discoverServices sets to ENABLE_NOTIFICATION_VALUE on the RX characteristic.
	 */
	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Written unchanged to the configuration characteristic by handler message 1. initType chooses
	 * which array is used.
	 */
	public static byte[] SULONG_CONFIG_BYTE = { (byte) 0x96, (byte) 0xad, (byte) 0x7b, (byte) 0x4c, 0x0f, 0x01,
			0x05, 0x00, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x68 };
	public static byte[] LEFU_CONFIG_BYTE = { (byte) 0x96, (byte) 0xad, (byte) 0x7b, (byte) 0x4c, 0x0f, 0x01,
			0x05, 0x00, 0x05, 0x00, 0x00, 0x00, 0x00, 0x00, 0x68 };

	// Stops scanning after 8 seconds.
	private static final long SCAN_PERIOD = 8000;

	BluetoothAdapter mBluetoothAdapter;
	private String mBluetoothDeviceAddress;
	BluetoothGatt mBluetoothGatt;
	boolean mScanning = false;
	Context mContext;

	BluetoothBLEInputStream mInputStream = null;
	BluetoothBLEOutputStream mOutputStream = null;

	/**
	 * mConfig is the characteristic matching Service_CON, set by discoverServices and written by
	 * handler message 1.
	 */
	BluetoothGattCharacteristic mWriter, mReader, mConfig;

	public static final int STATE_NONE = 0;
	public static final int STATE_FOUND = 1;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	boolean mFound = false;
	/**
	 * Moves NONE to FOUND (scan match), then CONNECTING (connect), then CONNECTED (GATT callback),
	 * and back to NONE on a tracked disconnect. The GATT callback uses it to choose its disconnect
	 * report.
	 */
	int mConnectionState = STATE_NONE;

	/**
	 * Receives every status report this class and its callbacks send.
	 */
	Handler mContextHandler;

	public BluetoothBLEHelper(Handler handler) {
		mContextHandler = handler;
	}

	/**
	 * Returns 0 even when init() fails, so search and connect rely on mBluetoothAdapter being
	 * non-null rather than on this result.
	 */
	@Override
	public int init(Context context) {
		mContext = context;
		init();
		return 0;
	}

	@Override
	public boolean isProbable(String address) {
		return false;
	}

	/**
	 * Resets the state to NONE before scanning. With no adapter it reports 1008 and returns -1
	 * instead of scanning.
	 */
	@Override
	public int search(DeviceType deviceType, String type) {
		initType(deviceType);

		mDeviceType = BFactory.getDeviceNum(deviceType);
		mConnectionState = STATE_NONE;

		if (mBluetoothAdapter == null) {
			Message message = mContextHandler.obtainMessage();
			message.arg1 = mDeviceType;
			message.what = 1008;
			mContextHandler.sendMessage(message);
			return -1;
		} else {
			scanLeDevice(true);
		}

		return 0;
	}

	/**
	 * Stopping the scan also removes the pending timeout, so message 0 sends no end-of-scan report
	 * after a cancel.
	 */
	@Override
	public int cancel() {
		scanLeDevice(false);
		return 0;
	}

	@Override
	public int uninit(Context context) {
		return 0;
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothBLELeScanCallback(this);

	/**
	 * Returns true only if LE is supported, an adapter exists and it is already on. When it is
	 * off, this enables it, blocks the calling thread for 3000 ms, and opens the system enable
	 * request if it is still off; that path returns false either way, so the caller must call
	 * again later. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity
	 * context.
	 */
	@SuppressLint("InlinedApi")
	public boolean init() {
		if (mContext == null || !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference to
		// BluetoothAdapter through
		// BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			return false;
		}

		if (!mBluetoothAdapter.isEnabled()) {

			mBluetoothAdapter.enable();
			this.delay(3000);

			if (!mBluetoothAdapter.isEnabled()) {

				Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				mContext.startActivity(intent);
			}

			return false;
		}

		mConnectionState = STATE_NONE;
		return true;
	}

	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * constructing this helper; that thread must have a Looper.
	 */
	Handler mHandler = new BluetoothBLEMessageHandler(this);

	/**
	 * Starting a scan removes any earlier timeout before posting a new one, so only one message 0
	 * is pending. It resets mFound and reports 1002 with the last address connect used.
	 */
	public void scanLeDevice(final boolean enable) {
		Log.w(TAG, "scanLeDevice " + enable + " +");
		if (mBluetoothAdapter != null) {
			if (enable) {
				mHandler.removeMessages(0);
				mHandler.sendEmptyMessageDelayed(0, SCAN_PERIOD);

				mScanning = true;
				mFound = false;

				Message message = mContextHandler.obtainMessage();
				message.what = 1002;
				message.arg1 = mDeviceType;
				message.obj = mBluetoothDeviceAddress;
				mContextHandler.sendMessage(message);

				Log.w(TAG, "mBluetoothAdapter scanLeDevice + ");
				mBluetoothAdapter.startLeScan(mLeScanCallback);
				Log.w(TAG, "mBluetoothAdapter scanLeDevice - ");

			} else {
				Log.w(TAG, "mBluetoothAdapter xxx33 ");
				mScanning = false;
				mHandler.removeMessages(0);
				Log.w(TAG, "mBluetoothAdapter scanLeDevice + ");
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				Log.w(TAG, "mBluetoothAdapter scanLeDevice - ");
			}

			Log.w(TAG, "scanLeDevice " + enable + " -");
		}
	}

	/**
	 * mType is the name prefix the scan callback matches with startsWith. The empty prefix set for
	 * SEARCH matches every device that has a name.
	 */
	String mType;
	int mDeviceType;

	/**
	 * HOLTER, HOLTER2 and URINE_ANALYSIS leave Service_Id as it was and null out Service_CON and
	 * the configuration bytes, so no configuration write happens for them. SEARCH changes only
	 * mType, and unlisted types change nothing, so the UUIDs of the previous type stay in place.
	 */
	private void initType(DeviceType deviceType) {
		switch (deviceType) {
		case BASE_TEMPERATURE:
			mType = "mCloud-T";
			Service_Id = SULONG_SPP_SERVICE;
			Service_TX = SULONG_SPP_SERVICE_TX;
			Service_RX = SULONG_SPP_SERVICE_RX;
			Service_CON = SULONG_SPP_SERVICE_CON;
			Service_CONFIG_STR = SULONG_CONFIG_BYTE;
			break;
		case BODAY_FAT:
			mType = "mCloud-W";
			Service_Id = LEFU_SPP_SERVICE;
			Service_TX = LEFU_SPP_SERVICE_TX;
			Service_RX = LEFU_SPP_SERVICE_RX;
			Service_CON = LEFU_SPP_SERVICE_CON;
			Service_CONFIG_STR = LEFU_CONFIG_BYTE;
			break;
		case OXYGEN_RING:
			mType = "mCloud-B";
			Service_Id = SULONG_SPP_SERVICE;
			Service_TX = BDE_SPP_SERVICE_TX;
			Service_RX = BDE_SPP_SERVICE_RX;
			Service_CON = SULONG_SPP_SERVICE_CON;
			Service_CONFIG_STR = SULONG_CONFIG_BYTE;
			break;
		case BDE:
			mType = "bde";
			Service_Id = SULONG_SPP_SERVICE;
			Service_TX = BDE_SPP_SERVICE_TX;
			Service_RX = BDE_SPP_SERVICE_RX;
			Service_CON = SULONG_SPP_SERVICE_CON;
			Service_CONFIG_STR = SULONG_CONFIG_BYTE;
			break;

		case HOLTER:
			mType = "mCloud-E";
			Service_TX = BDE_SPP_SERVICE_TX;
			Service_RX = BDE_SPP_SERVICE_RX;
			Service_CON = null;
			Service_CONFIG_STR = null;
			break;

		case HOLTER2:

			// The prefix begins with a space, so only device names starting with that space match
			// it.
			mType = " mCloud-E";

			Service_TX = BDE_SPP_SERVICE_TX;
			Service_RX = BDE_SPP_SERVICE_RX;
			Service_CON = null;
			Service_CONFIG_STR = null;

			break;

		case URINE_ANALYSIS:

			mType = "EMP";

			Service_TX = BDE_SPP_SERVICE_TX;
			Service_RX = BDE_SPP_SERVICE_RX;
			Service_CON = null;
			Service_CONFIG_STR = null;

			break;

		case SEARCH:
			mType = "";
			break;
		default:
			break;
		}
	}

	/**
	 * connect blocks for up to SCAN_PERIOD. Only a false return (no adapter, null or non-MAC
	 * address) triggers the 1013 report here; otherwise connect sends its own 1012 or 1013. The
	 * result is always 0.
	 */
	@Override
	public int open(DeviceType deviceType, String type) {
		initType(deviceType);
		mDeviceType = BFactory.getDeviceNum(deviceType);

		boolean flag = connect(type);

		if (flag == false) {
			Message message = mContextHandler.obtainMessage();
			message.what = 1013;
			message.arg1 = mDeviceType;
			message.obj = mBluetoothDeviceAddress;
			mContextHandler.sendMessageDelayed(message, 100);
		}

		return 0;
	}

	/**
	 * Returns at once, because the actual GATT disconnect is deferred through message 3.
	 */
	@Override
	public int close() {
		disconnect();
		return 0;
	}

	/**
	 * Filled by initType and compared with characteristic UUID strings in discoverServices and the
	 * GATT callback.
	 */
	private String Service_Id = null;
	String Service_TX = null;
	String Service_RX = null;
	private String Service_CON = null;
	byte[] Service_CONFIG_STR = null;
	/**
	 * mAddr is the address of the latest connect; the GATT callback acts only on disconnects from
	 * this address.
	 */
	String mAddr;

	/**
	 * Returns true once a connection attempt has been made, even if it then timed out; the outcome
	 * reaches the context handler as 1012 or 1013 100 ms later. If this runs on the thread that
	 * serves mHandler, messages 2 and 4 cannot run until the wait ends, so the attempt then always
	 * ends in 1013.
	 */
	public boolean connect(final String address) {
		Log.w(TAG, "connect to" + address + " +");
		if (mBluetoothAdapter == null || address == null) {
			Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		if (!BluetoothUtils.isMacAddr(address))
			return false;

		mAddr = address;
		scanLeDevice(false);

		Message message = mContextHandler.obtainMessage();
		message.what = 1011;
		message.arg1 = mDeviceType;
		message.obj = address;
		mContextHandler.sendMessage(message);

		final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
		}
		// We want to directly connect to the device, so we are setting the
		// autoConnect
		// parameter to false.
		closeGatt();
		mInputStream = null;
		mOutputStream = null;
		mReader = null;
		mWriter = null;

		mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
		Log.d(TAG, "Trying to create a new connection.");
		mBluetoothDeviceAddress = address;
		mConnectionState = STATE_CONNECTING;

		// Wait until the read/write characteristics are found or the timeout passes.
		synchronized (this) {
			try {
				wait(SCAN_PERIOD);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Message ms = mContextHandler.obtainMessage();

		// For example, if discovery found both characteristics after 3 s, mInputStream is non-null
		// and 1012 is sent; if 8 s pass without them, 1013 is sent.
		ms.what = mInputStream != null ? 1012 : 1013;

		ms.arg1 = mDeviceType;
		ms.obj = mBluetoothDeviceAddress;
		mContextHandler.sendMessageDelayed(ms, 100);
		Log.w(TAG, "connect to" + address + " -true");
		return true;
	}

	private BluetoothGattCallback mGattCallback = new BluetoothBLEGattCallback(this);

	/**
	 * Defers the GATT disconnect by 1000 ms through message 3. If closeGatt runs first, it removes
	 * that message and the deferred disconnect never runs.
	 */
	public void disconnect() {
		Log.w(TAG, "disconnect to" + mAddr + " +");
		if (mBluetoothGatt != null)
			mHandler.sendEmptyMessageDelayed(3, 1000);

		Log.w(TAG, "disconnect to" + mAddr + " -");
	}

	/**
	 * Called from connect and on every GATT disconnect. Nulling mBluetoothGatt together with
	 * removing message 3 keeps handler message 3 from running against a closed GATT.
	 */
	final void closeGatt() {
		Log.w(TAG, "closeGatt called");
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}

		mHandler.removeMessages(3);
	}

	@Override
	public InputStream getInputStream() {
		return mInputStream;
	}

	@Override
	public OutputStream getOutputStream() {
		return mOutputStream;
	}

	public int getState() {
		return mConnectionState;
	}

	/**
	 * Blocks the calling thread; an interrupt only ends the sleep early.
	 */
	final void delay(int msec) {
		try {
			Thread.sleep(msec);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on mHandler's thread through message 4. It scans the characteristics of every service,
	 * not just Service_Id. Whichever of RX or TX is found second creates both streams and wakes
	 * connect. For a type where TX equals RX, the RX branch sets mReader while mWriter is still
	 * null, and then the TX branch sets mWriter and builds the streams.
	 */
	final void discoverServices() {
		if (mBluetoothGatt == null)
			return;

		List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();

		System.out.println("2 the characteristic is: onServicesDiscovered" + gattServices.size());

		for (BluetoothGattService gattService : gattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

			System.out.println("3 the characteristic is: onServicesDiscovered" + gattCharacteristics.size());

			for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
				String uuid = gattCharacteristic.getUuid().toString();

				System.out.println("the characteristic is:" + uuid);

				if (uuid.equals(Service_RX)) {
					mReader = gattCharacteristic;
					mBluetoothGatt.setCharacteristicNotification(mReader, true);

					BluetoothGattDescriptor descriptor = gattCharacteristic
							.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					mBluetoothGatt.writeDescriptor(descriptor);

					System.out.println("1 the help rd-wd is" + mReader + mWriter);

					if (mWriter != null && mReader != null) {
						mInputStream = new BluetoothBLEInputStream(mBluetoothGatt, mReader);
						mOutputStream = new BluetoothBLEOutputStream(mBluetoothGatt, mWriter);

						synchronized (this) {
							notify();
						}

					}
				}

				if (uuid.equals(Service_TX)) {
					mWriter = gattCharacteristic;

					System.out.println("2 the help rd-wd is" + mReader + mWriter);

					if (mWriter != null && mReader != null) {
						mInputStream = new BluetoothBLEInputStream(mBluetoothGatt, mReader);
						mOutputStream = new BluetoothBLEOutputStream(mBluetoothGatt, mWriter);

						synchronized (this) {
							notify();
						}
					}
				}

				// Service_CON is null for some types, and equals(null) is false, so those types
				// never schedule the configuration write (message 1, 600 ms later).
				if (uuid.equals(Service_CON)) {
					Log.v(TAG, "configure found ");

					mConfig = gattCharacteristic;

					mHandler.sendEmptyMessageDelayed(1, 600);

					Log.v(TAG, "configure write ");
				}
			}

		}
	}
}
