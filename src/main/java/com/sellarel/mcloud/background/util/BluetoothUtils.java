package com.sellarel.mcloud.background.util;

import android.bluetooth.BluetoothDevice;

import com.dalravik.common.AudioUtils;
import com.sellarel.mcloud.background.bodyfat.BFProtocal;

import java.util.UUID;

/**
 * Command frames and frame helpers of the measuring devices. A frame is AA x7, AB, LEN, CMD,
 * DATA.., CHK, 7E: LEN counts CMD to the last data byte and CHK is 0xFF xor those bytes; the
 * command bytes are 0x31 query, 0x32 start, 0x33 stop, 0x34 close, 0x35 resend, 0x36 time, ...
 */
public class BluetoothUtils {

	/** Serial port profile of the classic Bluetooth devices. */
	public static final UUID PRIVATE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	public static final int[] MEASURE_CMD_QUERY_TERMINAL = command(0x31);
	public static final int[] MEASURE_CMD_START = command(0x32);
	public static final int[] MEASURE_CMD_STOP = command(0x33);
	public static final int[] MEASURE_CMD_CLOSE_DEVICE = command(0x34);
	public static final int[] MEASURE_CMD_RESEND_LAST_DATA = command(0x35);
	public static final int[] MEASURE_CMD_MATERNAL_AND_CHILD = command(0x37);
	public static final int[] MEASURE_CMD_UNIT_MMHG = command(0x38);
	public static final int[] MEASURE_CMD_UNIT_KPA = command(0x39);
	public static final int[] MEASURE_CMD_VOICE_OPEN = command(0x3A);
	public static final int[] MEASURE_CMD_VOICE_CLOSE = command(0x3B);
	public static final int[] MEASURE_CMD_TEST_BT = command(0x3C);

	private static int[] command(int cmd) {
		return new int[] { 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAA, 0xAB, 0x01, cmd, 0xFF ^ cmd, 0x7E };
	}

	public static boolean isMacAddr(String addr) {
		return addr.matches("([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}");
	}

	public static byte[] intArrayToByte(int[] data) {
		byte[] bytes = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			bytes[i] = (byte) data[i];
		}
		return bytes;
	}

	public static short signedConvertToUnsigned(byte b) {
		return (short) (b & 0xFF);
	}

	/**
	 * Index of the AB that ends the first header in frame[from, to) (an AA right before it), or
	 * -1 when there is none.
	 */
	public static int decodeIdentFrameHead(short[] frame, int from, int to) {
		for (int i = Math.max(from, 1); i < Math.min(to, frame.length); i++) {
			if (frame[i] == 0xAB && frame[i - 1] == 0xAA) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of the header's AB once the first frame in buf[0, len) is whole up to its 7E, else 0.
	 */
	public static short isFrameComplete(short[] buf, int len) {
		int head = decodeIdentFrameHead(buf, 0, len);
		return (short) (head > 0 && head + 1 < len && head + buf[head + 1] + 3 < len ? head : 0);
	}

	public static String translateDeviceId(short[] id) {
		return AudioUtils.translateDeviceId(id);
	}

	public static String translateDeviceId(byte[] id) {
		return BFProtocal.translateDeviceId(id);
	}

	public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) throws Exception {
		return (Boolean) btClass.getMethod("setPin", byte[].class).invoke(btDevice, str.getBytes());
	}

	public static boolean createBond(BluetoothDevice btDevice) throws Exception {
		return btDevice.createBond();
	}
}
