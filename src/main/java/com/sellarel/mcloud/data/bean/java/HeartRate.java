/*
 * Decodes a byte range into heart-rate samples of seven big-endian bytes each.
 */
package com.sellarel.mcloud.data.bean.java;

import java.nio.ByteBuffer;

/**
 * 心率。设备帧（大端）每项7字节：int timeStamp，short heartRate，byte step（1为逐秒明细，60为逐分钟摘要）。
 */
public class HeartRate {

	public int timeStamp;
	public short heartRate;
	public byte step;

	public static HeartRate[] readArray(byte[] data, int start, int length) {
		ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
		// The count is length / 7 and leftover bytes are ignored, so 15 bytes give two samples.
		HeartRate[] rates = new HeartRate[length / 7];
		for (int i = 0; i < rates.length; i++) {
			rates[i] = new HeartRate();
			rates[i].timeStamp = buffer.getInt();
			rates[i].heartRate = buffer.getShort();
			rates[i].step = buffer.get();
		}
		return rates;
	}
}
