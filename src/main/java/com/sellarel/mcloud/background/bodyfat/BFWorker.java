/*
 * Bluetooth communicator for the body-fat scale that delegates encoding, decoding, expiration and
 * validation to its own BFProtocal. onNextOperation forwards each reply it receives to the
 * supplied handler. Command-3 replies also drive a timeout handler that reports an error reply if
 * no data follows an empty one.
 */
package com.sellarel.mcloud.background.bodyfat;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;

import java.util.HashMap;

public class BFWorker extends BTCommunicator {

	/**
	 * Kept here to post results, since reply messages and the command-3 notice are all sent
	 * through it.
	 */
	private Handler mHandler = null;

	private BFProtocal mBFProtocal = new BFProtocal();

	public BFWorker(Handler mHandler, IChannel channel) {
		super(mHandler, channel);
		this.mHandler = mHandler;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> prevPacket) {

	}

	/**
	 * Posts each reply 100 ms later as message 200, carrying the device number, the reply command
	 * and a map of status and detail decoded as a String; command 3 also posts message 16385.
	 * Returning null means no follow-up request.
	 */
	@Override
	public Request onNextOperation(Reply reply) {

		switch (reply.command) {

			case 3: {
				Message msg = mHandler.obtainMessage();
				msg.what = 16385;
				mHandler.sendMessageDelayed(msg, 100);
				break;
			}
			default:
				break;
		}

		Message msg = mHandler.obtainMessage();
		msg.what = 200;
		msg.arg1 = BFactory.getDeviceNum(getDeviceType());
		msg.arg2 = reply.command;
		HashMap<String, Object> MsgWrapper = new HashMap<String, Object>();
		MsgWrapper.put("status", reply.status);
		MsgWrapper.put("detail", reply.detail == null ? null : new String(reply.detail));
		msg.obj = MsgWrapper;
		mHandler.sendMessageDelayed(msg, 100);

		return null;
	}

	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * constructing BFWorker, which must have one. Message 0 feeds a synthetic command-3 reply with
	 * status -1 and "err time out" through onNextOperation.
	 */
	Handler timeError = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Reply r = new Reply();
				r.command = 0x03;
				r.status = -1;
				r.detail = new String("err time out").getBytes();
				BFWorker.this.onNextOperation(r);
				break;

			default:
				break;
			}
		};
	};

	@Override
	public byte[] pack(Request req) {
		return mBFProtocal.pack(req);
	}

	/**
	 * After delegating the parse, arms a 9-second timeout for each command-3 reply with empty
	 * detail, and removes any pending timeouts once a command-3 reply carries data.
	 */
	@Override
	public Reply[] unpack(int timeoutCmd, byte[] data) {
		Reply[] rlt = mBFProtocal.unpack(timeoutCmd, data);
		for (Reply reply : rlt) {
			if (reply.command == 0x03) {
				if (reply.detail.length == 0)
					timeError.sendEmptyMessageDelayed(0, 9 * 1000);
				else if (timeError.hasMessages(0))
					timeError.removeMessages(0);
			}
		}
        return rlt;
	}

	@Override
	public int getExpiration(int cmd) {
		return mBFProtocal.getExpiration(cmd);
	}

	@Override
	public boolean isValid(int timeoutCmd, int respcmd) {
		return mBFProtocal.isValid(timeoutCmd, respcmd);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BODAY_FAT;
	}

}
