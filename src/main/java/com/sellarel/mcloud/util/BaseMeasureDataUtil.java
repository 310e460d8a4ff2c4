/*
 * Helpers for measurement records. They build a time-based unique id, average readings while
 * skipping zeros, round to one decimal and convert mmHg to kPa. They also pack sample lists into
 * byte arrays, either four bytes or one byte per value.
 */
package com.sellarel.mcloud.util;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * 测量数据的换算与打包。
 */
public class BaseMeasureDataUtil {

	private static final Random random = new Random();

	/**
	 * 测量唯一标识：测量时刻 yyyyMMddHHmmss 加 6 位随机数。
	 */
	public static String createUID(long millis) {
		// Fourteen date digits plus a zero-padded random number give 20 characters; for example,
		// random 42 becomes 000042. The date uses the device's default time zone.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(millis))
				+ String.format(Locale.CHINA, "%06d", random.nextInt(1000000));
	}

	public static String createUID() {
		return createUID(System.currentTimeMillis());
	}

	public static long getCurrentSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 平均值，0 不计入；全为 0 或为空时为 0。
	 */
	public static float getAverage(List<Integer> values) {
		int sum = 0, count = 0;
		if (values != null)
			for (Integer v : values)
				if (v != null && v != 0) {
					sum += v;
					count++;
				}
		return count == 0 ? 0 : (float) sum / count;
	}

	/**
	 * 保留一位小数。
	 */
	public static Float convertAccuracy(float value) {
		// Math.round on the value times ten rounds half up, so 1.25 gives 1.3 and -1.25 gives
		// -1.2.
		return Math.round(value * 10) / 10f;
	}

	/**
	 * mmHg 换算为 kPa，保留一位小数。
	 */
	public static float convertmmHg2Kpa(float mmHg) {
		// For example, 120 mmHg gives 15.998688 before rounding and 16.0 kPa after.
		return convertAccuracy(mmHg * 0.1333224f);
	}

	/**
	 * 每个整数 4 字节，大端。
	 */
	public static byte[] convertIntegerList2ByteArray(List<Integer> list) {
		// ByteBuffer is big-endian by default, so 258 becomes 00 00 01 02. A null element throws
		// when it is unboxed.
		ByteBuffer buffer = ByteBuffer.allocate(list.size() * 4);
		for (Integer v : list)
			buffer.putInt(v);
		return buffer.array();
	}

	/**
	 * 长期血氧：每个采样一字节。
	 */
	public static byte[] convertOXYLList2ByteArr(List<Integer> oxygens) {
		return toBytes(oxygens);
	}

	/**
	 * 长期脉率：每个采样一字节（0-255）。
	 */
	public static byte[] convertRATELList2ByteArr(List<Integer> rates) {
		return toBytes(rates);
	}

	private static byte[] toBytes(List<Integer> values) {
		byte[] bytes = new byte[values.size()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) values.get(i).intValue();
		return bytes;
	}
}
