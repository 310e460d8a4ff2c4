package com.sellarel.mcloud.background.temperature;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.Decode;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.background.util.BluetoothUtils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Basal thermometer on BLE ("mCloud-T"), frames as in BluetoothUtils with a status byte after
 * CMD. Command 1 asks its id, 2 reads the readings it holds, 3 clears them. Each reply goes to the
 * handler as what 200, arg2 the command, obj {status, detail}: 1 the device id; 2 the readings
 * (7 bytes each: year - 2000, month, day, hour, minute, hundredths of a degree in 2 bytes) as
 * "yyyy-MM-dd HH:mm,36.52;..."; 3 status 0 once cleared.
 */
public class TWorker extends BTCommunicator {
	private Handler mHandler;

	public TWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
	}

	@Override
	public byte[] pack(Request request) {
		int[][] commands = { null, BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL, BluetoothUtils.MEASURE_CMD_START,
				BluetoothUtils.MEASURE_CMD_STOP };
		return request.command < 1 || request.command > 3 ? null : BluetoothUtils.intArrayToByte(commands[request.command]);
	}

	@Override
	public Reply[] unpack(int command, byte[] data) {
		Reply[] replies = Decode.decode(data, data.length, BFactory.getDeviceNum(getDeviceType()));
		for (Reply reply : replies) {
			if (reply.command == 1) {
				reply.detail = BluetoothUtils.translateDeviceId(reply.detail).getBytes();
			} else if (reply.command == 2) {
				StringBuilder readings = new StringBuilder();
				byte[] d = reply.detail;
				for (int i = 0; i + 7 <= d.length; i += 7) {
					readings.append(String.format(Locale.US, "%s20%02d-%02d-%02d %02d:%02d,%.2f", i == 0 ? "" : ";",
							d[i], d[i + 1], d[i + 2], d[i + 3], d[i + 4], ((d[i + 5] & 0xFF) << 8 | d[i + 6] & 0xFF) / 100.0));
				}
				reply.detail = readings.toString().getBytes();
			}
		}
		return replies;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> extra) {
	}

	@Override
	public Request onNextOperation(Reply reply) {
		Message msg = mHandler.obtainMessage(200, BFactory.getDeviceNum(getDeviceType()), reply.command);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		map.put("detail", reply.detail == null ? null : new String(reply.detail));
		msg.obj = map;
		mHandler.sendMessageDelayed(msg, 100);
		return null;
	}

	@Override
	public int getExpiration(int command) {
		return 3000;
	}

	@Override
	public boolean isValid(int command, int replyCommand) {
		return command == replyCommand;
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BASE_TEMPERATURE;
	}
}
