/*
 * Blood-oxygen communicator that hands packing, unpacking, timeouts and reply matching to a single
 * BOProtocal. Each decoded Reply reaches onNextOperation, which posts a message 200 to the handler
 * after 100 ms with the device number, the reply command and a map of status and detail. Command 3
 * also posts a message 16385. onPrevOperatrion only stores an optional save path.
 */
package com.sellarel.mcloud.background.bloodoxygen;

import android.os.Handler;
import android.os.Message;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.cloud.measure.electrocardiogram.test.LogFile;

import java.util.Date;
import java.util.HashMap;

public class BOWorker extends BTCommunicator {
	private Handler mHandler = null;
	private boolean mbOpened = false;
	private LogFile mFileHelper = new LogFile();
	private String mSavePath = null;
	private long mLastSaveTime = 0;

	/**
	 * One protocol instance keeps its receive buffer across unpack calls, so partial frames from
	 * earlier data are joined with later data.
	 */
	private BOProtocal mBOProtocal = new BOProtocal();

	public BOWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
	}

	private void openRecord() {
	}

	private void writeRecord(Reply reply) {
	}

	private void staticRecord(Reply reply) {

	}

	private String getRecordName() {
		Date date = new Date();
		// The Date getters give years since 1900 and months counted from zero, so March appears as
		// 2 in the name.
		String path = "BO_" + (1900 + date.getYear()) + "_" + date.getMonth() + "_" + date.getDate()
				+ "_" + date.getHours() + "_" + date.getMinutes() + "_" + date.getSeconds()
				+ ".txt";
		return path;
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> optHash) {
		// A null map or a missing "save_path" key keeps the path set before.
		String savePath = optHash == null ? null : (String) optHash.get("save_path");
		if (savePath != null) {
			mSavePath = savePath;
		}
	}

	@Override
	public Request onNextOperation(Reply reply) {
		switch (reply.command) {
		case 1:
			openRecord();
			break;

		case 2:
			if (reply.status == 0) {
				if (!mbOpened) {
					openRecord();
				}
				writeRecord(reply);
				staticRecord(reply);
			}
			break;

		case 3:
			// The stop reply also posts message 16385 after 100 ms, in addition to the message 200
			// below.
			Message msg = mHandler.obtainMessage();
			msg.what = 16385;
			mHandler.sendMessageDelayed(msg, 100);
			break;
		}

		// This report is sent for every reply command, including ones the switch does not handle.
		Message msg = mHandler.obtainMessage();
		msg.what = 200;
		msg.arg1 = BFactory.getDeviceNum(getDeviceType());
		msg.arg2 = reply.command;
		HashMap<String, Object> devData = new HashMap<String, Object>();
		devData.put("status", reply.status);
		// Detail bytes are decoded with the platform default charset; a null detail is stored as
		// null.
		devData.put("detail", (reply.detail == null ? null : new String(reply.detail)));
		msg.obj = devData;
		mHandler.sendMessageDelayed(msg, 100);
		// Returning null means no follow-up request is issued after any reply.
		return null;
	}

	@Override
	public byte[] pack(Request request) {
		return mBOProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int device, byte[] data) {
		return mBOProtocal.unpack(device, data);
	}

	@Override
	public int getExpiration(int command) {
		return mBOProtocal.getExpiration(command);
	}

	@Override
	public boolean isValid(int command, int replyCommand) {
		return mBOProtocal.isValid(command, replyCommand);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.BLOOD_OXYGEN;
	}

}
