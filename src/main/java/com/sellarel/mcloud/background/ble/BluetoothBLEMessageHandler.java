/*
 * Runs the helper's deferred GATT steps on the Looper the helper was built on, chosen by what: 0
 * ends a scan, 1 writes the configuration bytes, 2 starts service discovery, 3 disconnects, and 4
 * resolves characteristics. The helper and its GATT callback post these with delays, and closeGatt
 * and scanLeDevice remove pending ones by code.
 */
package com.sellarel.mcloud.background.ble;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class BluetoothBLEMessageHandler extends Handler {

	final BluetoothBLEHelper helper;

	BluetoothBLEMessageHandler(BluetoothBLEHelper helper) {
		this.helper = helper;
	}

	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		// Reports only if a scan is still running, so an explicit stop suppresses the report. It
		// sends 12289 when no device matched and 12290 when at least one did.
		case 0: // stop scan message

			if (helper.mScanning) {
				helper.scanLeDevice(false);

				if (!helper.mFound) {
					Message message = helper.mContextHandler.obtainMessage();
					message.arg1 = helper.mDeviceType;
					message.what = 12289;
					helper.mContextHandler.sendMessage(message);
				} else {
					Message message = helper.mContextHandler.obtainMessage();
					message.arg1 = helper.mDeviceType;
					message.what = 12290;
					helper.mContextHandler.sendMessage(message);
				}
			}

			break;

		case 1:

			if (helper.mConfig != null && helper.Service_CONFIG_STR != null) {

				helper.mConfig.setValue(helper.Service_CONFIG_STR);

				helper.mBluetoothGatt.writeCharacteristic(helper.mConfig);

				Log.v("BluetoothBLEHelper", "configure 9600");
			}
			break;

		case 2:
			if (helper.mBluetoothGatt != null) {
				helper.mBluetoothGatt.discoverServices();
			}
			break;

		case 3:
			// No null check here; this relies on closeGatt removing message 3 whenever it clears
			// mBluetoothGatt.
			helper.mBluetoothGatt.disconnect();
			helper.delay(100);
			break;

		case 4:
			helper.discoverServices();
			break;
		default:
			break;
		}

		super.handleMessage(msg);
	}

}
