/*
 * Bluetooth worker for the blood-pressure device. It hands packing, unpacking, timeouts and reply
 * matching to one BPProtocal and reports each decoded reply to the UI handler. onNextOperation
 * posts every reply 100 ms later as message 200, carrying the device number, the command and a
 * status/detail map. A reply to command 3 also posts message 16385, and the method returns null
 * for every reply.
 */
package com.sellarel.mcloud.background.bloodpressure;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;

import java.util.HashMap;

public class BPWorker extends BTCommunicator {
	/**
	 * Keeps the partial-frame buffer across unpack calls, so one protocol instance serves one
	 * worker.
	 */
	private BPProtocal mBPProtocal;
	private Handler mHandler = null;
	
	public BPWorker(Handler handler, IChannel chan) {
		super(handler, chan);
		mBPProtocal = new BPProtocal();
		mHandler = handler;
	}
	@Override
	public void onPrevOperatrion(HashMap<?, ?> args){
		
	}
	@Override
	public Request onNextOperation(Reply reply) {
		
		// Replies to command 3 also schedule message 16385 before the regular report below.
		switch (reply.command) {
		case 3:
			Message msg;
			msg = mHandler.obtainMessage();
			msg.what = 16385;
			mHandler.sendMessageDelayed(msg,100);
			break;
		default:
			break;
		}
		
		Message msg = mHandler.obtainMessage();
		msg.what = 200;
		msg.arg1 = BFactory.getDeviceNum(getDeviceType());
		msg.arg2 = reply.command;
		String detail = null;
		// The detail bytes are turned back into text with the platform default charset, the same
		// one getBytes used to encode them.
		detail = reply.detail == null ? null : new String(reply.detail);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("status", reply.status);
		map.put("detail", detail);
		msg.obj = map;
		mHandler.sendMessageDelayed(msg,100);
		return null;
	}

	@Override
	public byte[] pack(Request req) {
		return mBPProtocal.pack(req);
	}

	@Override
	public Reply[] unpack(int command, byte[] data) {
		return mBPProtocal.unpack(command, data);
	}

	@Override
	public int getExpiration(int command) {
		return mBPProtocal.getExpiration(command);
	}

	@Override
	public boolean isValid(int command, int request) {
		return mBPProtocal.isValid(command, request);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_PRESSURE;
	}
}
