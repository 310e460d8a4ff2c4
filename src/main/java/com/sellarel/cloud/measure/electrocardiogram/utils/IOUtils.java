package com.sellarel.cloud.measure.electrocardiogram.utils;

import java.util.Date;

/**
 * Byte conversions of the measuring devices' frames: big-endian, except byteArrayToInt2, which
 * reads little-endian (the Holter's id).
 */
public class IOUtils {

	public static String bytesToHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** Each value as one byte. */
	public static String bytesToHexString(int[] values) {
		return bytesToHexString(com.sellarel.mcloud.background.util.BluetoothUtils.intArrayToByte(values));
	}

	public static byte[] intToByteArray(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
	}

	public static byte[] shortToByteArray(short value) {
		return shortToByteArray(value, new byte[2], 0);
	}

	public static byte[] shortToByteArray(short value, byte[] out, int offset) {
		out[offset] = (byte) (value >> 8);
		out[offset + 1] = (byte) value;
		return out;
	}

	public static byte[] byteToByteArray(byte value) {
		return new byte[] { value };
	}

	public static short byteArrayToShort(byte[] b, int offset) {
		return (short) ((b[offset] & 0xFF) << 8 | b[offset + 1] & 0xFF);
	}

	public static int byteArrayToInt(byte[] b, int offset) {
		return (b[offset] & 0xFF) << 24 | (b[offset + 1] & 0xFF) << 16 | (b[offset + 2] & 0xFF) << 8 | b[offset + 3] & 0xFF;
	}

	public static int byteArrayToInt2(byte[] b, int offset) {
		return (b[offset + 3] & 0xFF) << 24 | (b[offset + 2] & 0xFF) << 16 | (b[offset + 1] & 0xFF) << 8 | b[offset] & 0xFF;
	}

	/** count signed 3-byte samples from b[offset] on into out. */
	public static void byte3ArrayToIntArray(byte[] b, int offset, int count, int[] out) {
		for (int i = 0; i < count; i++) {
			int p = offset + 3 * i;
			out[i] = b[p] << 16 | (b[p + 1] & 0xFF) << 8 | b[p + 2] & 0xFF;
		}
	}

	/** count signed 2-byte samples from b[offset] on into out. */
	public static void byte2ArrayToIntArray(byte[] b, int offset, int count, int[] out) {
		for (int i = 0; i < count; i++) {
			out[i] = byteArrayToShort(b, offset + 2 * i);
		}
	}

	/** A device date: seconds since 1970-01-01 UTC. */
	public static Date intToDate(int seconds) {
		return new Date(seconds * 1000L);
	}
}
