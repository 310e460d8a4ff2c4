/*
 * Sends bytes over a BLE characteristic as an OutputStream. Each write is cut into fragments of at
 * most 20 bytes, and each fragment is written in turn. After a fragment, the writer blocks for up
 * to one second unless the confirmed index, set through isWaiting, already equals the count of
 * fragments sent. close drops the Gatt and characteristic, so any later write throws IOException.
 */
package com.sellarel.mcloud.background.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;

import java.io.IOException;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class BluetoothBLEOutputStream extends OutputStream {

	/** 通讯Gatt服务 */
	private BluetoothGatt mBluetoothGatt;
	private BluetoothGattCharacteristic mWriter;
	private int mIndex = 0;
	private int mWriteIndex = 0;
	private boolean mWaiting;

	public BluetoothBLEOutputStream(BluetoothGatt gatt, BluetoothGattCharacteristic writer) {
		this.mBluetoothGatt = gatt;
		this.mWriter = writer;
	}

	@Override
	public void close() {
		mBluetoothGatt = null;
		mWriter = null;
	}

	public void write(int oneByte) throws IOException {
		// A single byte becomes a one-element array and follows the same fragment path.
		write(new byte[] { (byte) oneByte });
	}

	public void write(byte[] buffer) throws IOException {

		if (mWriter == null || mBluetoothGatt == null) {
			throw new IOException("Gatt or writer is null");
		}

		byte[][] fragments = splitPackage(buffer);
		for (int i = 0; i < fragments.length; i++) {
			writeValue(fragments[i]);
		}
	}

	/**
	 * BLE一次最多只能写MTU个字节
	 */
	private static final int MTU = 20;

	public byte[][] splitPackage(byte[] buffer) {
		// This is ceiling division: 45 bytes give (45 + 19) / 20 = 3 fragments of 20, 20 and 5
		// bytes. An empty buffer gives 0 fragments and nothing is written.
		int total = (buffer.length + MTU - 1) / MTU;

		byte[][] buf = new byte[total][];
		for (int i = 0; i < total; i++) {
			int packagePos = MTU * i;
			int byteAmount = Math.min(buffer.length - packagePos, MTU);
			byte[] temp = new byte[byteAmount];
			System.arraycopy(buffer, packagePos, temp, 0, byteAmount);
			buf[i] = temp;
		}
		return buf;
	}

	private void writeValue(byte[] value) {
		mWriter.setValue(value);
		Log.d("Service", "write content ->" + IOUtils.bytesToHexString(value));

		// mIndex counts fragments sent; waitConfirm compares it with the index last reported
		// through isWaiting.
		mIndex++;
		mBluetoothGatt.writeCharacteristic(mWriter);
		waitConfirm();
	}

	public boolean isWaiting(int index) {
		// Records the latest confirmed index and tells the caller whether a writer is currently
		// blocked in waitConfirm.
		mWriteIndex = index;
		return mWaiting;
	}

	private void waitConfirm() {
		// If the confirmation already matches, there is no wait. Otherwise wait(1000) returns when
		// another thread notifies this object or after about a second, and the write goes on
		// either way.
		if (mWriteIndex != mIndex) {
			synchronized (this) {
				try {
					Log.d("Service", "wait content index =" + mIndex);
					mWaiting = true;
					wait(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mWaiting = false;
		}
	}
}
