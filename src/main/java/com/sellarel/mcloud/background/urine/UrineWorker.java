package com.sellarel.mcloud.background.urine;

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

/**
 * Urine analyser on BLE ("EMP"), frames as in BluetoothUtils with a status byte after CMD.
 * Command 1 asks its state, 2 starts a strip test. Each reply goes to the handler as what 200,
 * arg2 the command, obj {status, detail}: 1 status 0 idle or 1 testing, detail the device id;
 * 2 status 1 testing, then status 0 with the 11 levels "LEU,NIT,UBG,PRO,PH,BLD,SG,KET,BIL,GLU,VC".
 */
public class UrineWorker extends BTCommunicator {
	private Handler mHandler;

	public UrineWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
	}

	@Override
	public byte[] pack(Request request) {
		switch (request.command) {
		case 1:
			return BluetoothUtils.intArrayToByte(BluetoothUtils.MEASURE_CMD_QUERY_TERMINAL);
		case 2:
			return BluetoothUtils.intArrayToByte(BluetoothUtils.MEASURE_CMD_START);
		default:
			return null;
		}
	}

	@Override
	public Reply[] unpack(int command, byte[] data) {
		Reply[] replies = Decode.decode(data, data.length, BFactory.getDeviceNum(getDeviceType()));
		for (Reply reply : replies) {
			if (reply.command == 1) {
				reply.detail = BluetoothUtils.translateDeviceId(reply.detail).getBytes();
			} else if (reply.command == 2 && reply.status == 0) {
				StringBuilder levels = new StringBuilder();
				for (byte level : reply.detail) {
					levels.append(levels.length() == 0 ? "" : ",").append(level);
				}
				reply.detail = levels.toString().getBytes();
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
		return DeviceType.URINE_ANALYSIS;
	}
}
