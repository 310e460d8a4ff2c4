/*
 * Translates between request and reply objects and the body-fat scale's byte commands. pack turns
 * a request code into a command array, reading user settings from the shared BFData for the
 * measurement command. unpack splits raw bytes into replies via Decode.decode and rewrites each
 * reply's detail as text. The family-weighing fields carry state across unpack calls to pair two
 * successive readings. Expiration is fixed, and a reply counts only for the command being waited
 * on.
 */
package com.sellarel.mcloud.background.bodyfat;

import android.util.Log;

import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IProtocal;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;
import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Calendar;

/*
 *
 * 电子体脂秤协议解析层
* BFData.getInstance().setAge();       年龄
* BFData.getInstance().setSex();      性别
* BFData.getInstance().setHeight();     身高
 * 
*/
public class BFProtocal implements IProtocal {
	private final static String TAG = "BFProtocal";
	private static int HISTORY_RESULT_LTN = 8;// 历史测量结果长度
	private int BASAL_BODY_TEMPERATERU = 8;
	private int MEASUREING = 24;
	// 串流
	private short[] decodeBufferArray = new short[HISTORY_RESULT_LTN * 320];
	private int lastPos = 0;
	private String deviceTypeAndID;

	public BFProtocal() {

	}

	/**
	 * Maps request codes 1 to 4 to command arrays; only code 2 is built per call from BFData's
	 * current settings, and any other code leaves cmd null so null is returned instead of bytes.
	 */
	@Override
	public byte[] pack(Request req) {
		byte[] rlt = null;
		int[] cmd = null;
		Log.i(TAG, String.valueOf(req.command));
		switch (req.command) {
		case 0x01:// 获取体重仪型号和ID ID/款式/单位/日期(年月日)/批次
			cmd = BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL;
			break;
		case 0x02:// 连接后获取测量数据
			cmd = BFData.getInstance().getPersonalData();
			// The log line calls getPersonalData again, building a second identical array just for
			// logging.
			Log.i(TAG, "bodyfat order"
					+ IOUtils.bytesToHexString(BFData.getInstance()
							.getPersonalData()));
			break;
		case 0x03:// 亲子同测
			cmd = BluetoothUtils.MEASURE_CMD_MATERNAL_AND_CHILD;
			break;
		case 4:
			cmd = BluetoothUtils.MEASURE_CMD_CLOSE_DEVICE;
			break;
		}

		if (cmd != null) {
			rlt = BluetoothUtils.intArrayToByte(cmd);
		}
		return rlt;
	}

	boolean isMACFirst = false;

	/**
	 * Returns null only when data is null; otherwise each reply's non-null detail is replaced in
	 * place with text chosen by command and status, and replies with null detail pass through
	 * unchanged.
	 */
	@Override
	public Reply[] unpack(int timeoutCmd, byte[] data) {
		Reply[] replys = null;
		if (data == null)
			return null;
		Log.i(TAG, "bodyfat raw" + IOUtils.bytesToHexString(data));
		Log.i(TAG,
				"bodyfat data:组号" + BFData.getInstance().getGroup() + "身体素质"
						+ BFData.getInstance().getPhysicalQuality() + "性别"
						+ BFData.getInstance().getSex() + "年龄 "
						+ BFData.getInstance().getAge() + "身高"
						+ BFData.getInstance().getHeight());
		replys = Decode.decode(data, data.length, 2);// 解析数据流
		for (Reply reply : replys) {
			Log.i(TAG, String.valueOf(reply.command));
			Log.i(TAG, String.valueOf(reply.status));
			Log.i(TAG, reply.detail == null ? "null" : String.valueOf(reply.detail.length));
			if (reply.detail != null)
				switch (reply.command) {
				case 0x01:
					reply.detail = getID(reply.detail);
					break;
				case 0x02:
					// Status 9 with a non-empty detail becomes the colon-separated reading list,
					// status 25 becomes the literal "over weight", and any other status keeps the
					// raw detail bytes.
					if (reply.status == 9) {
						if (reply.detail.length > 0) {
							reply.detail = getMeasureData(reply.detail);

						}
					} else if (reply.status == 25) {
						reply.detail = stringToByteArray("over weight");

					}
					break;
				case 0x03:
					if (reply.status == 9) {
						if (reply.detail.length > 0) {
							// The first reading returns its weight alone; the second returns
							// "second:gap", with the gap rounded half-up to one decimal. For
							// example, 60.5 then 12.3 gives "12.3:48.2", and the counter then
							// resets so the next pair starts fresh.
							StringBuilder str = new StringBuilder();
							getMaternalAndChild(reply.detail);
							str.append(maternalAndChild[maternalAndChildTime - 1]);
							if (maternalAndChildTime == 2) {
								BigDecimal gap = new BigDecimal(Math.abs(maternalAndChild[1]
										- maternalAndChild[0]));
								str.append(":").append(gap.setScale(1,
										BigDecimal.ROUND_HALF_UP)
										.floatValue());
								maternalAndChildTime = 0;
							}
							reply.detail = str.toString().getBytes();
						}

					}
					break;
				case 0x04:
					// Status 9 maps to "close succeed" and any other status to "close fail".
					if (reply.status == 9){
						reply.detail = stringToByteArray("close succeed");
					} else {
						reply.detail = stringToByteArray("close fail");
					}
					break;
			}
		}
		return replys;
	}

	/**
	 * Reads consecutive big-endian byte pairs with the high byte kept signed and pads each number
	 * to width 5; an odd trailing byte is ignored.
	 */
	private String bytesToString(byte[] decodeBytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < decodeBytes.length / 2; i++) {

			String value = (decodeBytes[i * 2] << 8 | decodeBytes[i * 2 + 1] & 0xff)
					+ "";
			sb.append(value);
			int len = value.length();

			for (int j = 0; j < (5 - len); j++)
				sb.append(" ");

		}
		return sb.toString();
	}

	private byte[] stringToByteArray(String str) {
		return str.getBytes();
	}

	/**
	 * Builds a timestamped command with a two-digit year, a month corrected from Calendar's
	 * zero-based value, then day, hour, minute and second. The checksum at 16 XORs 0xFF with
	 * positions 9 to 15, and position 9 is never set, so it enters as 0.
	 */
	private byte[] getQueryCmd() {
		int[] cmd = new int[6 + BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length];
		System.arraycopy(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, 0, cmd, 0, BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL.length - 1);
		cmd[8] = 7;
		Calendar c = Calendar.getInstance();
		cmd[10] = c.get(Calendar.YEAR) - 2000;
		cmd[11] = c.get(Calendar.MONTH) + 1;
		cmd[12] = c.get(Calendar.DAY_OF_MONTH);
		cmd[13] = c.get(Calendar.HOUR_OF_DAY);
		cmd[14] = c.get(Calendar.MINUTE);
		cmd[15] = c.get(Calendar.SECOND);
		cmd[16] = 255;
		for (int i = 9; i < 16; i++) {
			cmd[16] = cmd[16] ^ cmd[i];
		}
		cmd[17] = 0x7E;

		byte[] rlt = BluetoothUtils.intArrayToByte(cmd);
		Log.d(TAG, "queryCmd = " + IOUtils.bytesToHexString(rlt));
		return rlt;
	}

	/**
	 * Input shorter than six bytes gives null, leaving that reply's detail null for the caller.
	 */
	private byte[] getID(byte[] data) {
		if (data.length >= 6)
			return BluetoothUtils.translateDeviceId(data).getBytes();
		return null;
	}

	/**
	 * 解释体脂秤ID标识
	 *
	 * @param deviceId
	 *            设备标识(ID)
	 * @return 年月号批次号
	 */
	public static String translateDeviceId(byte[] deviceId) {
		// Only exactly six bytes are formatted; null or any other length yields an empty string.
		// Bytes 0 to 3 print as signed values, and the last two form a big-endian unsigned count,
		// e.g. 0x01, 0x02 gives 258.
		StringBuffer type = new StringBuffer("");
		if (deviceId != null && deviceId.length == 6) {
			type.append(String.format("20%02d", deviceId[0])).append("年");
			type.append(String.format("%02d", deviceId[1])).append("月");
			type.append(String.format("%02d", deviceId[2])).append("日");
			type.append("第").append(deviceId[3]).append("批");
			type.append("第").append((deviceId[4] & 0xff) * 256 + (deviceId[5] & 0xff))
					.append("个");
		}
		return type.toString();
	}

	/**
	 * Same field layout as getMeasureData, but each value carries a label and unit instead of a
	 * separator.
	 */
	private byte[] getMeasureData1(byte[] data) {
		DecimalFormat format = new DecimalFormat("###.0");
		StringBuilder sb = new StringBuilder();
		// 体重
		sb.append("体重:").append(getDataFromTwoByte(data, 0, 1)).append("kg");

		// 脂肪率
		sb.append("脂肪率:").append(getDataFromTwoByte(data, 2, 3)).append("%");
		// 肌肉含量
		sb.append("肌肉含量:").append(getDataFromTwoByte(data, 4, 5)).append("kg");
		// 水分含量
		sb.append("水分含量:").append(getDataFromTwoByte(data, 6, 7)).append("%");
		// BMI
		sb.append("BMI:").append(getDataFromTwoByte(data, 8, 9));
		// BRM基础代谢率
		sb.append("BRM:").append(getBRM(data, 10, 11));
		// 骨骼
		sb.append("骨骼:").append(format.format(getInt(data[12]) * 0.1));
		// 内脏脂肪等级
		sb.append("内脏脂肪等级:").append(getInt(data[13]));
		return sb.toString().getBytes();
	}

	/**
	 * Needs at least 14 bytes and emits eight colon-separated values: five big-endian pairs scaled
	 * by 0.1, the sixth pair unscaled, byte 12 scaled by 0.1 and byte 13 unscaled. For example,
	 * bytes 0x02 0x58 give 600, shown as 60.0.
	 */
	private byte[] getMeasureData(byte[] data) {
		DecimalFormat format = new DecimalFormat("###.0");
		StringBuilder sb = new StringBuilder();
		// 体重
		sb.append(getDataFromTwoByte(data, 0, 1)).append(":");
		// 脂肪率
		sb.append(getDataFromTwoByte(data, 2, 3)).append(":");
		// 肌肉含量
		sb.append(getDataFromTwoByte(data, 4, 5)).append(":");
		// 水分含量
		sb.append(getDataFromTwoByte(data, 6, 7)).append(":");
		// BMI
		sb.append(getDataFromTwoByte(data, 8, 9)).append(":");
		// BRM基础代谢率
		sb.append(getBRM(data, 10, 11)).append(":");
		// 骨骼
		sb.append(format.format(getInt(data[12]) * 0.1)).append(":");
		// 内脏脂肪等级
		sb.append(getInt(data[13]));
		Log.i(TAG, "bodyfat detal" + sb.toString());
		Log.i(TAG, "bodyfat data" + BFData.getInstance().getAge() + ","
				+ BFData.getInstance().getSex() + ","
				+ BFData.getInstance().getHeight() + ","
				+ BFData.getInstance().getPhysicalQuality());

		return sb.toString().getBytes();
	}

	/**
	 * Holds the two family-weighing readings across unpack calls; maternalAndChildTime counts the
	 * stored readings (0, 1 or 2) and selects the next slot.
	 */
	private float[] maternalAndChild = { 0, 0 };
	private int maternalAndChildTime = 0;

	/**
	 * Increments the counter before writing, so the first call fills slot 0 and the second fills
	 * slot 1.
	 */
	private void getMaternalAndChild(byte[] data) {
		maternalAndChildTime++;
		maternalAndChild[maternalAndChildTime - 1] = getDataFromTwoByte(data, 0,
				1);
	}

	/**
	 * 从基础代谢率数据中，高八位和低八位里取值
	 *
	 * @param data
	 *            数据
	 * @param h
	 *            高位下标
	 * @param l
	 *            低位下标
	 * @return 基础代谢率
	 */
	private int getBRM(byte[] data, int h, int l) {
		return getInt(data[h]) * 256 + getInt(data[l]);
	}

	/**
	 * 从数据中取出字节再由低八位高八位转化成浮点数在乘以0.1,取精确度为0.1
	 *
	 * @param data
	 * @param h
	 *            高八位的数组下标
	 * @param l
	 *            低八位的数组下标
	 * @return 需要的有效数据
	 */
	private float getDataFromTwoByte(byte[] data, int h, int l) {
		return (float) (getIntFromTwoByte(data, h, l) * 0.1);
	}

	private int getIntFromTwoByte(byte[] data, int h, int l) {
		return getInt(data[h]) * 256 + getInt(data[l]);
	}

	/**
	 * Maps a signed byte to 0..255 by adding 256 to negatives, e.g. -1 becomes 255.
	 */
	private int getInt(byte b) {
		int i = b;
		if (i < 0)
			i += 256;
		return i;
	}

	public native Reply[] decode(byte[] input, int len);

	/**
	 * Every command gets the same expiration of 3000.
	 */
	@Override
	public int getExpiration(int cmd) {
		return 3000;
	}

	/**
	 * A response is valid only if its command equals the one being waited on.
	 */
	@Override
	public boolean isValid(int timeoutCmd, int respcmd) {
		return (timeoutCmd == respcmd);
	}

	/**
	 * No response is ever ignored.
	 */
	@Override
	public boolean isIgnore(int timeoutCmd, int respcmd) {
		return false;
	}

}
