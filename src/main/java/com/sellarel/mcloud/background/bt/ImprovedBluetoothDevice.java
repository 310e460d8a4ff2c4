/*
 * Opens RFCOMM sockets on a given channel by looking up BluetoothDevice's hidden methods by
 * reflection on each call and invoking them on the wrapped device.
 */
package com.sellarel.mcloud.background.bt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/**
 * Opens RFCOMM sockets on a fixed channel through BluetoothDevice's hidden methods.
 */
public class ImprovedBluetoothDevice {
	private final BluetoothDevice mDevice;

	public ImprovedBluetoothDevice(BluetoothDevice device) {
		mDevice = device;
	}

	public BluetoothSocket createRfcommSocket(int channel) throws Exception {
		// A missing method throws NoSuchMethodException. A failure inside the call arrives wrapped
		// in InvocationTargetException.
		return (BluetoothSocket) BluetoothDevice.class.getMethod("createRfcommSocket", int.class).invoke(mDevice, channel);
	}

	public BluetoothSocket createInsecureRfcommSocket(int channel) throws Exception {
		return (BluetoothSocket) BluetoothDevice.class.getMethod("createInsecureRfcommSocket", int.class).invoke(mDevice, channel);
	}
}
