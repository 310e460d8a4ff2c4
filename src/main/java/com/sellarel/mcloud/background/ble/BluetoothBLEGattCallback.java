/*
 * Turns GATT events from the Android Bluetooth stack into state changes on the shared
 * BluetoothBLEHelper and into delayed messages for its internal handler. After a connect, message
 * 2 (start service discovery) is scheduled 2000 ms later. A successful discovery schedules message
 * 4, which resolves the characteristics and builds the streams. On a disconnect from the tracked
 * address, a report is sent to the context handler based on how far the link had got, and then the
 * helper's link state is reset. RX data goes into the helper's input stream, and each TX write
 * completion may wake a writer waiting on the output stream.
 */
package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.ecg.EcgLogReporter;

import java.util.Arrays;

// Implements callback methods for GATT events that the app cares about. For
// example,connection change and services discovered.
class BluetoothBLEGattCallback extends BluetoothGattCallback {

	/**
	 * Shared with the helper, whose package-private fields this callback reads and writes directly
	 * from Bluetooth callback threads.
	 */
	final BluetoothBLEHelper helper;

	BluetoothBLEGattCallback(BluetoothBLEHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

		String strAddr = gatt.getDevice().getAddress();

		if (newState == BluetoothProfile.STATE_CONNECTED) {
			Log.d("BluetoothBLEHelper", "BLE connected, dev addr= " + strAddr);
			EcgLogReporter.getInstance().logConnect("BLE connected, dev addr= " + strAddr);

			helper.mConnectionState = BluetoothBLEHelper.STATE_CONNECTED;
			// Handled by BluetoothBLEMessageHandler, which calls discoverServices on the GATT only
			// if mBluetoothGatt is still non-null when the message runs.
			helper.mHandler.sendEmptyMessageDelayed(2, 2000);
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// Runs for every disconnect, before the address check, so a drop on any device closes
			// the current GATT and cancels a pending deferred disconnect (message 3).
			helper.closeGatt();

			if (status == 133) {
				helper.mBluetoothAdapter.disable();
			}

			EcgLogReporter.getInstance().logConnect("BLE disconnected, dev addr= " + strAddr);
			Log.e("BluetoothBLEHelper", "BLE disconnected!" + strAddr + "state = " + status + ",new state =" + newState
					+ ", connect state =" + helper.mConnectionState + "mAddr=" + helper.mAddr);

			// Only a disconnect from the address passed to the latest connect is reported and
			// resets the state; for other addresses the GATT has still been closed above.
			if (helper.mAddr.equals(strAddr)) {
				Message msg;

				// The state when the link drops picks the report: still CONNECTING sends 1013,
				// CONNECTED sends 1014, and NONE or FOUND return at once without clearing the
				// fields below.
				switch (helper.mConnectionState) {
				case BluetoothBLEHelper.STATE_NONE:
				case BluetoothBLEHelper.STATE_FOUND:
					return;
				case BluetoothBLEHelper.STATE_CONNECTING:
					msg = helper.mContextHandler.obtainMessage();
					msg.what = 1013;
					msg.arg1 = helper.mDeviceType;
					msg.arg2 = 0;
					msg.obj = gatt.getDevice().getAddress();
					helper.mContextHandler.sendMessage(msg);
					break;
				case BluetoothBLEHelper.STATE_CONNECTED:
					msg = helper.mContextHandler.obtainMessage();
					msg.what = 1014;
					msg.arg1 = helper.mDeviceType;
					msg.arg2 = 0;
					msg.obj = gatt.getDevice().getAddress();
					helper.mContextHandler.sendMessage(msg);
					break;
				default:
					break;

				}

				// Clearing these makes the next connect rebuild the characteristics and streams in
				// discoverServices instead of reusing ones bound to the closed GATT.
				helper.mConnectionState = BluetoothBLEHelper.STATE_NONE;

				helper.mWriter = null;
				helper.mReader = null;

				helper.mInputStream = null;
				helper.mOutputStream = null;
			}
		}
	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		System.out.println("0the characteristic is: onServicesDiscovered" + status);
		// Only a successful discovery schedules message 4. On failure nothing wakes connect, so it
		// waits for its full timeout and then reports 1013.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			System.out.println("1 the characteristic is: onServicesDiscovered" + status);
			helper.mHandler.sendEmptyMessageDelayed(4, 1000);
		}
	}

	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		super.onCharacteristicRead(gatt, characteristic, status);
		Log.e("BluetoothBLEHelper", "recv = onCharacteristicRead");
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// Characteristic UUIDs are compared as lowercase strings against Service_RX, which
			// initType set for the current device type.
			if (helper.Service_RX.equals(characteristic.getUuid().toString())) {
				final byte[] data = characteristic.getValue();

				Log.e("BluetoothBLEHelper", "recv =" + Arrays.toString(data));

				// Hands the bytes to the input stream that discoverServices created once both the
				// RX and TX characteristics were found.
				helper.mInputStream.injectData(data);
			}
		}
	}

	@Override
	// Characteristic notification
	public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

		// Notifications on RX are enabled by discoverServices through the client configuration
		// descriptor, so pushed data arrives here.
		if (helper.Service_RX.equals(characteristic.getUuid().toString())) {
			final byte[] data = characteristic.getValue();

			Log.e("recv", Arrays.toString(data));

			helper.mInputStream.injectData(data);
		}
	}

	/**
	 * Counts completed writes to the TX characteristic for the life of this callback. Nothing in
	 * this code resets it between connections.
	 */
	private int mIndex = 0;

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
		if (helper.mOutputStream != null && helper.Service_TX != null) {
			if (characteristic.getUuid().toString().equals(helper.Service_TX)) {
				// notify requires holding the stream's monitor. The incremented count is passed to
				// isWaiting, and the waiting writer is woken only when that call returns true.
				synchronized (helper.mOutputStream) {
					if (helper.mOutputStream.isWaiting(++mIndex))
						helper.mOutputStream.notify();
					Log.d("Service", "notify content index =" + mIndex + "; statue=" + status);
				}
			}
		}
	}
}
