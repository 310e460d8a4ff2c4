/*
 * Decodes one ECG waveform slice from a big-endian byte range. readBody is shared with VRG, which
 * reads its own header and then the same waveform body.
 */
package com.sellarel.mcloud.data.bean.java;

import java.nio.ByteBuffer;

/**
 * 一段心电波形。设备帧（大端）：int timeStamp，byte type（3为电极模式，此时chanel为电极模式），byte chanel（通道数），
 * 其后每个采样一个short。
 */
public class EcgSlice {

	public int timeStamp;
	public int type;
	public byte chanel;
	public short[] ecgChanel;

	public static EcgSlice read(byte[] data, int start, int length) {
		// Six bytes is the least that covers the timestamp plus type and channel. A range past the
		// end of the array gives null instead of an exception.
		if (data == null || length < 6 || start + length > data.length) {
			return null;
		}
		ByteBuffer buffer = ByteBuffer.wrap(data, start, length);
		EcgSlice slice = new EcgSlice();
		slice.timeStamp = buffer.getInt();
		return readBody(slice, buffer);
	}

	/** 读取type、chanel与采样 */
	static EcgSlice readBody(EcgSlice slice, ByteBuffer buffer) {
		slice.type = buffer.get();
		slice.chanel = buffer.get();
		// The sample count is the bytes left divided by two. A 26-byte range leaves 20 bytes, so
		// 10 samples, and an odd last byte is ignored.
		slice.ecgChanel = new short[buffer.remaining() / 2];
		for (int i = 0; i < slice.ecgChanel.length; i++) {
			slice.ecgChanel[i] = buffer.getShort();
		}
		return slice;
	}
}
