/*
 * Receives LE scan results and reports each device whose advertised name starts with the helper's
 * mType prefix. A match is broadcast as an ACTION_FOUND_DEVICE intent carrying the device, and is
 * also sent to the context handler as message 12288 with the RSSI in arg2 and "name|address" in
 * obj.
 */
package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Message;
import android.util.Log;

// Device scan callback.
class BluetoothBLELeScanCallback implements BluetoothAdapter.LeScanCallback {

	final BluetoothBLEHelper helper;

	BluetoothBLELeScanCallback(BluetoothBLEHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
		if (device == null)
			return;

		if (device.getName() != null && helper.mType != null) {
			Log.v("BluetoothBLEHelper", "dev name =" + device.getName());
			device.getName();
			if (device.getName().startsWith(helper.mType)) {

				final Intent intent = new Intent("ACTION_FOUND_DEVICE");
				intent.putExtra("DEVICE", device);
				helper.mContext.sendBroadcast(intent);

				Message msg = helper.mContextHandler.obtainMessage();
				msg.what = 12288;
				msg.arg1 = helper.mDeviceType;
				msg.arg2 = rssi;
				msg.obj = device.getName() + "|" + device.getAddress();

				helper.mContextHandler.sendMessage(msg);

				// Read by the message 0 scan timeout to choose between its two end-of-scan
				// reports.
				helper.mFound = true;
				helper.mConnectionState = BluetoothBLEHelper.STATE_FOUND;
			}
		}

	}
}
