/*
 * Turns blood-oxygen commands into fixed byte sequences and decodes incoming bytes into BOInfo
 * replies. unpack gathers bytes into a 2560-slot buffer and waits until
 * BluetoothUtils.isFrameComplete reports a whole frame. It then walks frames one after another
 * with decodeDataFrame. The replies are command 1 (device ID), 2 (reading or status), 3 and 6
 * (waveform text), and getBytes fills each reply's detail text. The buffer and the last packet
 * serial number are shared state across calls, so one instance should serve one byte stream.
 */
package com.sellarel.mcloud.background.bloodoxygen;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class BOProtocal implements IProtocal {

	public class BOInfo extends Reply {
		public int oxygen;
		public int heartRate;
		public int perfusion;

		/**
		 * Only command 2 gets new text here. For example, status 0 with oxygen 98 and heart rate
		 * 72 gives "98;72"; status 2 gives the finger prompt; 1 and 3 give the battery warning;
		 * any other status gives its number. Other commands keep the detail they already had.
		 */
		public void getBytes() {
			String details = null;
			switch (command) {
			case 2:
				switch (status) {
				case 0:
					details = Integer.toString(oxygen) + ";" + Integer.toString(heartRate);
					break;

				case 2:
					details = "请将手指插入血氧仪";
					break;

				case 1:
				case 3:
					details = "电池电量不足，请更换电池";
					break;
				default:
					details = Integer.toString(status);
					break;
				}
				break;
			}
			Log.v(TAG, "ret cmd = " + command + "details =" + details);

			if (details != null) {
				this.detail = details.getBytes();
			}
		}
	}

	private static final String SEPARATOR = " ";
	private static final String TAG = null;

	/** 接收到的解码数据 */
	private short[] decodeBufferArray = new short[2560];
	private String deviceTypeAndID;
	// 记录实际的缓存
	private int lastPos = 0;
	/**
	 * Serial number of the last measurement packet accepted, so a packet that repeats it is not
	 * parsed again.
	 */
	private short receivedPackageSerialNumber = 0;

	@Override
	public byte[] pack(Request request) {
		int[] data = null;
		// Commands 1, 2, 3 and 5 map to fixed command arrays; any other command packs to null.
		switch (request.command) {
		case 0x01:
			data = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
		case 0x02:
			data = BluetoothUtils.MEASURE_CMD_START;
			break;
		case 0x03:
			data = BluetoothUtils.MEASURE_CMD_STOP;
			break;
		case 0x05:
			data = BluetoothUtils.MEASURE_CMD_RESEND_LAST_DATA;
			break;
		}

		if (data != null) {
			byte[] dataByte = BluetoothUtils.intArrayToByte(data);
			return dataByte;
		}
		return null;
	}

	@Override
	public Reply[] unpack(int device, byte[] data) {
		short decodeLen;
		BOInfo[] info = null;
		if (data != null) {
			// 输入缓冲区内容越界，解码从头开始
			if (lastPos > 2560) {
				lastPos = 0;
			}

			for (int i = 0; i < data.length; i++) {
				// When the buffer is full, writing wraps to slot 0 and overwrites the oldest
				// bytes.
				if (lastPos >= decodeBufferArray.length) {
					lastPos = 0;
				}
				decodeBufferArray[lastPos++] = BluetoothUtils.signedConvertToUnsigned(data[i]);
			}

			// 最后一个字节是0x7e，那么解码区从头开始
			if (data.length > 0 && data[data.length - 1] == 0x7E) {
				lastPos = 0;
			}

			// 解码区还没有缓存到一个完整的帧
			if (lastPos != 0) {
				int srcpos = 0;
				int cmdlen = 0;
				// An incomplete frame returns null before the buffer is cleared, so the partial
				// bytes stay for the next call.
				if ((decodeLen = BluetoothUtils.isFrameComplete(decodeBufferArray, lastPos)) == 0) {
					// 帧不完整,等待帧完整
					return null;
				}

				// For example, decodeLen 20 gives cmdlen 13; because that is more than 5, every
				// byte moves 13 slots toward the front.
				cmdlen = decodeLen - srcpos - 5 - 2; // 5+2是除了真数据的其他数据长度
				// 切掉前面的垃圾
				if (cmdlen > 5) {
					for (int i = 0; i < lastPos - cmdlen; i++) {
						decodeBufferArray[i] = decodeBufferArray[i + cmdlen];
					}
				}
				// 接下来的数据从头开始
				lastPos = 0;
			}

			// 已经获得了一个完整帧，然后开始解析完整帧
			info = decodeDataFrame(decodeBufferArray);

			// log打包后的消息内容
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					info[i].getBytes();
				}
			}
			// After each decode attempt the whole buffer is zeroed, so bytes that followed the
			// decoded frame are not kept.
			Arrays.fill(decodeBufferArray, (short) 0);
		}
		return info;
	}

	/**
	 * 超时时间为3秒。
	 */
	@Override
	public int getExpiration(int command) {

		// Every command gets the same 3000 ms timeout.
		return 1000 * (3 + 0);
	}

	@Override
	public boolean isValid(int command, int replyCommand) {
		// A reply matches a request only when the two command codes are equal.
		return command == replyCommand;
	}

	@Override
	public boolean isIgnore(int request, int reply) {
		return false;
	}

	/**
	 * Decodes one frame at startIndex into zero, one or two replies, and writes the start of the
	 * next frame into nextIndex[0]. That index is set only when a frame head is found with enough
	 * room after it; every other path returns an empty list, which ends the caller's loop.
	 */
	private ArrayList<BOInfo> decodeDataFrame(short[] frame, int startIndex, int[] nextIndex) {
		// 帧识别
		if (startIndex < 0 || startIndex + 12 >= frame.length) {
			return new ArrayList<BOInfo>();
		}
		int pp = BluetoothUtils.decodeIdentFrameHead(frame, startIndex, startIndex + 12);
		BOInfo boinfo = new BOInfo();
		ArrayList<BOInfo> infos = new ArrayList<BOInfo>();
		BOInfo waveInfo = null;

		if (pp > 0) {
			pp++;
			short pos = (short) pp;
			if (pos + 16 >= frame.length) {
				return infos;
			}
			int datalen = frame[pos];
			nextIndex[0] = pos + datalen + 1;

			// 判断数据帧类型
			if ((frame[pos + 2] & 0x80) == 0x00) {
				pos++;
				// 非RealData数据帧，而是DevData数据帧
				switch (frame[pos] & 0x0f) {
				case 0x01:
					Log.v(TAG, "dev id1=" + frame[pos + 2 + 5] + ", id2 = " + frame[pos + 2 + 6]);
					short[] devArr = new short[6];
					// The six values after the type and length bytes are turned into the device ID
					// string, which is kept in deviceTypeAndID.
					System.arraycopy(frame, pos + 2 + 1, devArr, 0, 6);
					deviceTypeAndID = BluetoothUtils.translateDeviceId(devArr);
					Log.v(TAG, "device id=" + deviceTypeAndID);

					boinfo.command = 1;
					boinfo.status = 0;
					boinfo.detail = deviceTypeAndID.getBytes();
					boinfo.command = 1;
					boinfo.detail = deviceTypeAndID.getBytes();
					Log.v(TAG, "dev =" + deviceTypeAndID);

					break;

				case 0x02:
					if (frame[pos] == (short) 0xa2) {
						boinfo.command = 2;
					}
					// Only 16-long data with a new serial number is parsed; a repeated serial
					// skips the status, values and waveform.
					if (datalen == 16 && receivedPackageSerialNumber != frame[pos + 2]) {
						receivedPackageSerialNumber = frame[pos + 2];
						// Bits 0x30 give the status: 0x30 means status 3 and 0x20 means status 2,
						// and both break out before the values are read. 0x10 sets status 1 but
						// goes on parsing.
						if ((frame[pos + 1] & 0x30) == 0x30) // 0x30
						{ // 电池低电量
							boinfo.command = 2;
							boinfo.status = 3;
							break;
						} else if ((frame[pos + 1] & 0x30) == 0x20) // 0x20
						{ // 将手指插入血氧仪
							boinfo.command = 2;
							boinfo.status = 2;
							break;
						} else if ((frame[pos + 1] & 0x30) == 0x10) // 0x10
						{ // 电池电量严重不足，请更换电池
							boinfo.command = 2;
							boinfo.status = 1;
						}

						// 接收到正确的血氧数据
						if (frame[pos + 1] == 0x41 || frame[pos + 1] == 0x01) {
							boinfo.command = 2;
							boinfo.status = 0;
							/**
							 * 血氧值
							 */
							boinfo.oxygen = frame[pos + 3];
							/**
							 * 心跳值
							 */
							boinfo.heartRate = frame[pos + 4];
							/**
							 * 灌注性指数
							 */
							boinfo.perfusion = frame[pos + 5];
						}
						// Ten waveform samples, masked to 7 bits and separated by spaces, become a
						// separate command-6 reply.
						String str = "";
						for (short i = 1; i <= 10; i++) {
							str += String.valueOf(frame[pos + 5 + i] & 0x7f) + " ";
						}
						waveInfo = new BOInfo();
						waveInfo.command = 6;
						waveInfo.detail = str.getBytes();
					}
					break;
				case 0x03:
					boinfo.command = 3;
					break;

				default:
					break;
				}
			}
		}

		// The status reply, when it has a command, is listed before the waveform reply.
		if (boinfo.command > 0) {
			infos.add(boinfo);
		}
		if (waveInfo != null) infos.add(waveInfo);

		return infos;
	}

	/**
	 * Starts at index 0 and feeds each frame's nextIndex into the next call, stopping at the first
	 * empty result; it returns null when nothing was decoded.
	 */
	private BOInfo[] decodeDataFrame(short[] frame) {
		int index[] = new int[1];
		ArrayList<BOInfo> infos = null;
		/** 索引包中的第n种数据。 */
		int n = 0;

		/** 存放每一包所有的依照测量数据 */
		ArrayList<BOInfo> list = new ArrayList<BOInfo>();

		do {
			infos = decodeDataFrame(frame, n, index);
			n = index[0];
			list.addAll(infos);
		} while (!infos.isEmpty());

		return list.size() == 0 ? null : list.toArray(new BOInfo[] {});
	}
}
