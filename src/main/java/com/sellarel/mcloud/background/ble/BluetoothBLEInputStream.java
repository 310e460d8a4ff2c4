package com.sellarel.mcloud.background.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.io.InputStream;
import java.util.Arrays;

/**
 * Bytes the device notified on its RX characteristic (injectData, from the GATT callback thread),
 * read by the worker's receive thread.
 */
public class BluetoothBLEInputStream extends InputStream {
	private byte[] mBuffer = new byte[0];

	public BluetoothBLEInputStream(BluetoothGatt gatt, BluetoothGattCharacteristic reader) {
	}

	public synchronized void injectData(byte[] data) {
		if (data != null) {
			int old = mBuffer.length;
			mBuffer = Arrays.copyOf(mBuffer, old + data.length);
			System.arraycopy(data, 0, mBuffer, old, data.length);
			notifyAll();
		}
	}

	@Override
	public synchronized int available() {
		return mBuffer.length;
	}

	@Override
	public synchronized int read() {
		byte[] one = new byte[1];
		return read(one, 0, 1) < 1 ? -1 : one[0] & 0xFF;
	}

	/** Waits for data, then takes as much as fits. */
	@Override
	public synchronized int read(byte[] b, int off, int len) {
		while (mBuffer.length == 0) {
			try {
				wait();
			} catch (InterruptedException e) {
				return -1;
			}
		}
		int n = Math.min(len, mBuffer.length);
		System.arraycopy(mBuffer, 0, b, off, n);
		mBuffer = Arrays.copyOfRange(mBuffer, n, mBuffer.length);
		return n;
	}
}
