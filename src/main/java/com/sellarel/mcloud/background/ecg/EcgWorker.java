/*
 * Runs paged data fetches from a HOLTER device. onPrevOperatrion first sets the active relay mode
 * and its deadlines from a params map. Each reply then goes to onNextOperation, which forwards it
 * to the handler (what 200), parses it by mode and either builds the next paged Request or closes
 * the relay with a delayed what 300 message through relayEnd. A finished event relay leads
 * straight into the abstract heart-rate relay. Packing, unpacking, expirations and command checks
 * are passed to one EcgProtocal instance.
 */
package com.sellarel.mcloud.background.ecg;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sellarel.mcloud.background.DeviceType;
import com.sellarel.mcloud.background.abHelper.BFactory;
import com.sellarel.mcloud.background.abHelper.BTCommunicator;
import com.sellarel.mcloud.background.abHelper.IChannel;
import com.sellarel.mcloud.background.abHelper.Reply;
import com.sellarel.mcloud.background.abHelper.Request;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;

import java.util.HashMap;

public class EcgWorker extends BTCommunicator {
	private static final String TAG=null;
	private static final int RELAY_LIST = 1;
	private static final int RELAY_EVENT = 2;
	private static final int RELAY_ABSTRACT_HEARTRATE = 3;
	private static final int RELAY_DETAIL_HEARTRATE = 4;
	private static final int RELAY_ECG = 5;
	private Handler mHandler = null;

	private boolean mVRGRefetch = false;
	private int mCurrentRelay = 0;
	private int mVRGIndex = 0;
	private long mVRGDeadLine = 0;
	private long mHrDeadline = 0;
	private long mECGDeadLine = 0;
	private long mECGCurrent = 0;
	/**
	 * Equals 540000. A detail heart-rate page must end no more than this far before mHrDeadline,
	 * or the page is ignored.
	 */
	private static final int ECG_RELAY_LEN = 9 * 60 * 1000;
	private EcgProtocal mEcgProtocal = new EcgProtocal();

	public EcgWorker(Handler handler, IChannel channel) {
		super(handler, channel);
		mHandler = handler;
	}

	/**
	 * Posts what=300 to the handler 100 ms later, with the device number, the finished command and
	 * a boxed long payload.
	 */
	private void relayEnd(int command, long data) {
		Log.v(TAG,"relayEnd "+command);
		Message msg = this.mHandler.obtainMessage();
		msg.what = 300;
		msg.arg1 = BFactory.getDeviceNum(getDeviceType());
		msg.arg2 = command;
		msg.obj = data;
		this.mHandler.sendMessageDelayed(msg, 100);
	}

	/**
	 * A page of 18 or more records means more may follow, so the last record id becomes the
	 * cursor. A shorter or null page returns -1, which ends the list relay.
	 */
	private short getListNext(Record[] list) {
		short next = -1;
		if (list != null && list.length >= 18)
			next = list[list.length - 1].getRecordId();
		return next;
	}
	
	/**
	 * Returns -1 to end the relay, -2 to drop the reply without sending a request, or the end gap
	 * where the next page starts. A page with fewer than 90 entries returns -1. Example: step 60,
	 * 90 entries, start gap 0 gives end = 60*1000*90 = 5400000.
	 */
	private int getHeartRateNext(HeartRate[] result) {
		int next = -1;
		if (result != null && result.length >= 90) {
			byte step = result[0].step;
			if (step == 0)
				return -2;
			if (step == 1 && mCurrentRelay != RELAY_DETAIL_HEARTRATE)
				return -2;
			if (step == 60 && mCurrentRelay != RELAY_ABSTRACT_HEARTRATE)
				return -2;
			long start = EcgTimeStamp.getGapByTimeStamp(result[0].timeStamp);
			long end = start + step * 1000 * result.length;
			// detail relay has reached the deadline
			if (step == 1 && end == mHrDeadline)
				return -1;
			if (step == 1 && (end < mHrDeadline - ECG_RELAY_LEN || end > mHrDeadline))
				return -2;
			next = (int) end;
		}
		return next;
	}

	/**
	 * Returns 0 (fetch again) when the page holds 25 or more events. A null or shorter page
	 * returns -1.
	 */
	private int getEventNext(Event[] result) {
		int next = -1;
		Log.v(TAG,"result="+result);
		if (result != null) {
			Log.v(TAG,"result="+result.length);
			if (result.length >= 25) {
				next = 0;
			}
		}
		return next;
	}

	/**
	 * A null slice retries from the unchanged mECGCurrent. A call outside ECG mode returns -1.
	 * Otherwise mECGCurrent moves to the slice start gap plus ecgChanel.length*4/chanel (500
	 * values on 2 channels add 1000), and passing mECGDeadLine returns -1.
	 */
	private int getEcgNext(EcgSlice result) {
		int next = -1;
		if (result == null) {
			Log.e("ecgOP", "slice is null");
			next = (int) mECGCurrent;
		} else if (mCurrentRelay != RELAY_ECG) {
			Log.e("ecgOP", "mFetchEcgNext is false");
		} else {
			mECGCurrent = EcgTimeStamp.getGapByTimeStamp(result.timeStamp)+result.ecgChanel.length * 4 / result.chanel;
			if (mECGCurrent > mECGDeadLine)
			{
				Log.e("ecgOP", "mECGDeadLine is "+mECGCurrent);
				return -1;
			}
			next = (int) mECGCurrent;
		}
		return next;
	}

	/**
	 * The index is multiplied by 1000 before it becomes a device timestamp, so it counts in
	 * thousands of gap units.
	 */
	private Request relayVrg(int index) {
		int startTime = EcgTimeStamp.getTimeStampByGap(index * 1000);
		byte[] data = IOUtils.intToByteArray(startTime);
		return new Request(0x36, data, true);
	}

	private Request relayEvent() {
		byte[] data = IOUtils.intToByteArray(0x10000);
		return new Request(0x38, data);
	}

	private Request relayFileList(short next) {
		byte[] data = IOUtils.shortToByteArray(next);
		return new Request(0x0F, data);
	}

	private Request relayAbstactHeartRate(int index) {
		byte[] start = IOUtils.intToByteArray(EcgTimeStamp.getTimeStampByGap(index));
		// Overwrites the last timestamp byte with 60, the step that getHeartRateNext requires
		// while in abstract mode.
		start[3] = 0x3C;
		return new Request(0x39, start);
	}

	private Request relayDetailHeartRate(int next) {
		byte[] start = IOUtils.intToByteArray(EcgTimeStamp.getTimeStampByGap(next));
		// Sets the last byte to 1, the step that detail mode accepts.
		start[3] = 1;
		return new Request(0x39, start);
	}

	private Request relayEcg(int next) {
		Log.v(TAG,"ECG length start index = "+next);
		byte[] start = IOUtils.intToByteArray(EcgTimeStamp.getTimeStampByGap(next));
		return new Request(0x3A, start);
	}

	@Override
	public void onPrevOperatrion(HashMap<?, ?> params) {
		if (params != null) {
			Integer status = (Integer) params.get("cancelRelay");
			if (status != null) {
				mCurrentRelay = 0;
			}
			Integer relay = (Integer) params.get("relay");
			if (relay != null) {
				switch (relay) {
				case 0x0F:
					mCurrentRelay = RELAY_LIST;
					break;
				case 0x38:
					mCurrentRelay = RELAY_EVENT;
					break;
				case 0x39:
					mCurrentRelay = RELAY_DETAIL_HEARTRATE;
					break;
				case 0x3A:
					mCurrentRelay = RELAY_ECG;
					break;
				default:
					break;
				}
			}
			Boolean vrgReFetch = (Boolean) params.get("vrgRefetch");
			if (vrgReFetch != null) {
				mVRGRefetch = vrgReFetch;
			}
			Long VRGDeadLine = (Long) params.get("vrgDeadLine");
			if (VRGDeadLine != null) {
				mVRGDeadLine = VRGDeadLine;
			}
			Integer vrgIndex = (Integer) params.get("vrgIndex");
			if (vrgIndex != null) {
				mVRGIndex = vrgIndex;
			}
			Long HrDeadLine = (Long) params.get("hrDeadLine");
			if (HrDeadLine != null) {
				mHrDeadline = HrDeadLine;
			}
			Long ECGDeadLine = (Long) params.get("ecgDeadLine");
			if (ECGDeadLine != null) {
				// An ECG deadline forces ECG mode, whatever "relay" selected.
				mCurrentRelay = RELAY_ECG;
				mECGDeadLine = ECGDeadLine;
				// The ECG fetch starts 31000 gap units before the deadline.
				mECGCurrent = mECGDeadLine - 31000;
			}
		}
	}

	@Override
	public Request onNextOperation(Reply reply) {
		Request request = null;
		Message msg = this.mHandler.obtainMessage();
		msg.what = 200;
		msg.arg1 = BFactory
				.getDeviceNum(com.sellarel.mcloud.background.DeviceType.HOLTER);
		msg.arg2 = reply.command;
		HashMap<String, Object> replyMap = new HashMap<String, Object>();
		replyMap.put("status", reply.status);
		replyMap.put("detail", reply.detail);
		msg.obj = replyMap;
		this.mHandler.sendMessageDelayed(msg, 100);
		Log.v(TAG,"onNextOperation next command = "+reply.command);
		// Resetting the mode sends the switch below to default, so the method returns null.
		if (reply.command == 10) {
			mCurrentRelay = 0;
			relayVrg(0);
		}
		switch (mCurrentRelay) {
		case RELAY_LIST:
			switch (reply.command) {
			case 0x0F:
				// A positive status counts as failure: the null array gives -1 and ends the list
				// relay.
				short next = getListNext(reply.status > 0 ? null : Record.readArray(reply.detail, 0, reply.detail.length));
				if (next == -1) {
					relayEnd(0x0F, 0);
					mCurrentRelay = 0;
				} else {
					request = relayFileList(next);
					delay();
				}
				break;
			default:
				break;
			}
			break;
		case RELAY_EVENT:
			switch (reply.command) {
			case 0x38:
				Event[] events = reply.status > 0 ? null : Event.readArray(reply.detail, 0, reply.detail.length);
				int nextEvent = getEventNext(events);
				if (nextEvent == -1) {
					relayEnd(0x38, 0);
					// Events and abstract heart rate run as one chain, starting the heart-rate
					// pages at gap 0.
					mCurrentRelay = RELAY_ABSTRACT_HEARTRATE;
					request = relayAbstactHeartRate(0);
				} else {
					request = relayEvent();
					delay();
				}
				break;
			default:
				break;
			}
			break;
		case RELAY_ABSTRACT_HEARTRATE:
			switch (reply.command) {
			case 0x39:
				HeartRate[] result = reply.status > 0 ? null : HeartRate.readArray(reply.detail, 0,reply.detail.length);
				int next = getHeartRateNext(result);
				// The end of the abstract relay is reported, but mCurrentRelay is left as it is.
				if (next == -1) {
					relayEnd(0x39, 0);
				} else if (next != -2) {
					request = relayAbstactHeartRate(next);
					delay();
				}
				break;
			default:
				break;
			}
			break;
		case RELAY_DETAIL_HEARTRATE:
			switch (reply.command) {
			case 0x39:
				HeartRate[] result = reply.status > 0 ? null : HeartRate.readArray(reply.detail, 0,reply.detail.length);
				int next = getHeartRateNext(result);
				if (next == -1) {
					// 发送命令+mHrDeadline
					relayEnd(0x9D, mHrDeadline);
				} else if (next != -2) {
					request = relayDetailHeartRate(next);
					delay();
				}
				break;
			default:
				break;
			}
			break;
		case RELAY_ECG:

			switch (reply.command) {
			case 0x3A:
				Log.v(TAG,"onNextOperation ecg status = "+reply.status);
				EcgSlice ecgSlice = reply.status > 0 ? null : EcgSlice.read(reply.detail, 0, reply.detail.length);
				Log.v(TAG,"onNextOperation ecg slice = "+ecgSlice);
				// A slice that starts before mECGCurrent is treated as stale. It is skipped with
				// no request and without moving the cursor.
				if (ecgSlice != null
						&& EcgTimeStamp.getGapByTimeStamp(ecgSlice.timeStamp)<mECGCurrent)
					break;
				int next = getEcgNext(ecgSlice);
				Log.v(TAG,"onNextOperation ecg next = "+next);
				if (next == -1) {
					relayEnd(0x3A, mECGDeadLine);
				} else {
					request = relayEcg(next);
					delay();
					Log.v(TAG,"onNextOperation ecg next request = "+request);
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		return request;
	}

	/**
	 * Sleeps 10 ms on the calling thread before each follow-up request is returned. An
	 * interruption is printed and then ignored.
	 */
	private void delay() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte[] pack(Request request) {
		if (request.command == 0x36)
		{
			// Converts the request's start timestamp back to gap units divided by 1000; the value
			// is only logged.
			int start = (int) (EcgTimeStamp.getGapByTimeStamp(IOUtils.byteArrayToInt(request.params, 0)) / 1000L);
			Log.v(TAG,"mdVRG send ="+start);
		}
		return mEcgProtocal.pack(request);
	}

	@Override
	public Reply[] unpack(int command, byte[] detail) {
		return mEcgProtocal.unpack(command, detail);
	}

	@Override
	public int getExpiration(int command) {
		return mEcgProtocal.getExpiration(command);
	}

	@Override
	public boolean isValid(int lastCommand, int command) {
		return mEcgProtocal.isValid(lastCommand, command);
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.HOLTER;
	}

	@Override
	public boolean isIgnore(int lastCommand, int command) {
		return mEcgProtocal.isIgnore(lastCommand, command);
	}

}
