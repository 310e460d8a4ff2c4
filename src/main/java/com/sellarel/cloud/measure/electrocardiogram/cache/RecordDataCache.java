/*
 * Holds, through one lazily created instance, the in-memory state of ECG measurement records: a
 * map of records keyed by measure UID, plus per-record heart rates, events, ECG segments and two
 * wave caches (real-time and history). Records are loaded from storage, merged with records the
 * device reports, or created when a measurement starts. Opening a record clears the per-record
 * caches and refills them from the record's stored events, heart rates and segments. Live samples
 * arrive through addVRG, which feeds events, per-minute heart rates and real-time slices and
 * writes the current record back to storage. The current measure UID and the start and end times
 * are static state shared by these paths.
 */
package com.sellarel.cloud.measure.electrocardiogram.cache;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.measure.electrocardiogram.EcgConfig;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.mcloud.data.bean.dbtable.DeviceKeyInfo;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RecordDataCache {

	private final static String TAG = "RecordDataCache";

	/**
	 * Timestamps below this value are hidden: heart rates there are stored as 0 and events there
	 * are dropped. addVRG also adds it as an offset to the event key of samples whose bits 8–15
	 * are set.
	 */
	private final static int HEART_RATE_HIDE_TS = 0x10000;
	/**
	 * generateMeasureID takes the first six characters of this value, so it must hold at least six
	 * characters.
	 */
	public static String mDeviceID = "AABBCC";

	// 当前Record的measureUID
	private static String mCurMeasureUId = null;
	/**
	 * Start of the open or running measurement in milliseconds. openRecord derives it from the
	 * record's measure time in seconds, addMachineState from the device start time, and
	 * closeRecord resets it to 0.
	 */
	public static long tmMeasureStart = 0;// 开始是time
	/**
	 * End in milliseconds; openRecord sets it only when the record's duration is positive, and
	 * addStop sets it from the wall clock.
	 */
	public static long tmMeasureEnd = 0;// 结束时间

	private static RecordDataCache mInstance = null;
	private RecordDataCache() {}
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static RecordDataCache getInstance() {
		if (null == mInstance) {
			mInstance = new RecordDataCache();
		}
		return mInstance;
	}

	public static void setDeviceID(String deviceID) {
		mDeviceID = deviceID;
		// Keeps the Record class's device ID in step with the one used here.
		Record.setDeviceID(deviceID);
	}

	/**
	 * 用设备deviceKey和devAddr更新DeviceKey
	 */
	public static void setDeviceKey(String key, String addr) {
		String oldDeviceAddr = DeviceKeyCache.getAddress(key);
		// A new key/address pair is flushed only when addr is non-empty and differs, ignoring
		// case, from the stored address, so repeating the same address writes nothing.
		if (!TextUtils.isEmpty(addr) && (null == oldDeviceAddr || 
				!TextUtils.equals(oldDeviceAddr.toLowerCase(), addr.toLowerCase()))) {
			DeviceKeyInfo keyInfo = new DeviceKeyInfo();
			keyInfo.setDevKey(key);
			keyInfo.setDeviceAddr(addr);
			DeviceKeyCache.flush(keyInfo);
		}
	}

	/**
	 * 根据DeviceKey获取对应的设备地址
	 */
	public static String getDeviceKey(String addr) {
		return DeviceKeyCache.getAddress(addr);
	}

	/**
	 * Used to look up and flush single records in storage.
	 */
	private RecordCache mRecordCache = new RecordCache();
	/**
	 * measureUID - Record 数据缓存
	 */
	public HashMap<String, Record> mRecords = new HashMap<String, Record>();
	/**
	 * 心率数据缓存
	 */
	public SparseArray<HeartRate> mHeartRates = new SparseArray<HeartRate>();
	/**
	 * 行为事件数据缓存
	 */
    public SparseArray<Event> mEvents = new SparseArray<Event>();
	/**
	 * 历史Record ECG片段缓存.
	 * 
	 * 保存有本地数据库中已产生的EcgSegment数据，在打开recordMeasureUID以后，
	 * 通过EcgSegmentCache读入该RecordUID对应的所有EcgSegment数据.
	 */
	public SparseArray<EcgSegment> mSegments = new SparseArray<EcgSegment>();
	/**
	 * 实时测量波形数据缓存.
	 * 由addVRG添加测量数据，回传时从WaveCache读取数据.
	 */
	private WaveCache mRtWaveCache = new WaveCache();
	/**
	 * 历史Record ECG数据缓存.
	 * 打开segment时会将EcgSegment的切片数据装入本cache中.
	 */
	private WaveCache mHisWaveCache = new WaveCache();

	/**
	 * 初始化所有Records
	 * 【Step.0】从数据库读入所有Record.
	 * @return <br>所有的records obj
	 */
	public List<Record> loadRecords() {

		RecordCache cache = new RecordCache();
		List<Record> recordList = cache.read();
		// A null read returns null and leaves mRecords untouched.
		if (null == recordList) {
			return null;
		}

		// 将数据库读入的Records存入缓存            
		for (Record record : recordList) {            
            
            Log.v(TAG, "record["+record.getMeasureUID()+"] duation ="+record.getDuration()+", obj=obj="+record);
            
			if (record == null) {
				continue;
			}
		    
			// A record already in mRecords is kept, so a loaded copy never replaces one added
			// earlier.
			if (null == mRecords.get(record.getMeasureUID())) {                            
				mRecords.put(record.getMeasureUID(), 
						record);
			}
		}

		// 对record排序
		Collections.sort(recordList, new Comparator<Record>() {

			@Override
			public int compare(Record l, Record r) {
				if (l == null || l.getMeasureTime() == null) {
					return -1;
				}
				if (r == null || r.getMeasureTime() == null) {
					return 1;
				}

				// Orders by measure time ascending, with null records or times placed first; e.g.
				// times 100 and 160 give -60, so the first sorts earlier.
				return (int) (l.getMeasureTime() - r.getMeasureTime());
			}
		});
		
		return recordList;
	}

	public void addRecord(Record record) {
        if (record != null) {
    		mRecords.put(record.getMeasureUID(), record);
        }
	}

	/**
	 * 【Step.1】添加新的records，如果已经存在则只更新相应字段
	 * 
	 * @param records 设备上存储的records信息
	 */
	public void addRecords(Record[] records) {
		// Each device record gets a measure UID from its measure time and mDeviceID; cached
		// records with that UID are updated in place, and the others are added as they are.
		for (int i = 0; i < records.length; i++) {
		    Record recordDevice = records[i];
			Log.v(TAG, " Record["+i+"] = " + recordDevice.deviceRecordId + ", duration ="+ recordDevice.getRecordDuration());
			
	        // Measure time is in seconds and is scaled to milliseconds; the UID is that instant
	        // formatted as yyyyMMddHHmmss followed by the first six characters of mDeviceID.
	        String measureUID = generateMeasureID(recordDevice.getMeasureTime() * 1000, mDeviceID);
	        recordDevice.setMeasureUID(measureUID);
	        
	        if (mRecords.get(measureUID) != null) {
                // 如果record已经存在，并不更新record建立时间
                Record mRecord = mRecords.get(measureUID);
                mRecord.setRecordUId(recordDevice.deviceRecordId);
                mRecord.setRecordDuration(recordDevice.getRecordDuration());
                // 如果record recordDuation大于当前设备duration，则更新录像时间
                if (mRecord.getDuration() < recordDevice.getRecordDuration()) {
                    mRecord.setDuration();
                    mRecord.invalidate();
                    mRecordCache.flush(mRecord);
                }

                Log.v(TAG, "update record " + measureUID + ", record id =" + mRecord.deviceRecordId
                        + ", to duration" + mRecord.getRecordDuration() +"record="+mRecord);
            } else {
                // 新增record
                if (recordDevice != null) {
                    Log.v(TAG, "add record to mRecords " + measureUID + ", record id =" + measureUID
                            + ", id =" + recordDevice.deviceRecordId);

                    mRecords.put(measureUID, recordDevice);
                }
            }
		}
	}

	/**
	 * Reuses a stored record with the same measure UID, changing only its device record id in
	 * memory. Otherwise it builds, caches and persists a new one. It returns null in the reuse
	 * case, so callers get a record only when one was newly created.
	 */
	private Record createRecord(short recordUId, long startTime) {
		// startTime goes through IOUtils.intToDate, whereas addRecords multiplies seconds by 1000.
		String measureUID = generateMeasureID(IOUtils.intToDate((int) startTime).getTime(), mDeviceID);

        Record newRecord = null;
		// 如果数据库已经包含这个record，直接加入到mRecords
		Record existRecord = mRecordCache.readByMeasureUID(measureUID);
		if (existRecord != null) {
			existRecord.deviceRecordId = recordUId;
			mRecords.put(measureUID, existRecord);
        } else {
			newRecord = new Record();
            newRecord.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
			newRecord.setActionFlag(1000);
			newRecord.setStateFlag(2);
			newRecord.deviceRecordId = recordUId;
			newRecord.setMeasureUID(measureUID);
			newRecord.invalidate();

			addRecord(newRecord);
			RecordCache.persist(newRecord);
			
			Log.v(TAG, "create record " + measureUID + ", record id =" + recordUId);
		}
		return newRecord;
	}

	/**
	 * 生成测量指定的uid
	 * @param time : 【系统当前时间】或【record启动时间】 
	 * @return 时间字符串加设备ID前6位
	 */
	private String generateMeasureID(long time, String deviceID) {
		// Second precision means two measurements on the same device that start within the same
		// second get the same UID.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String prefix = sdf.format(new Date(time));
		// A deviceID shorter than six characters makes substring throw
		// StringIndexOutOfBoundsException.
		String suffix = deviceID.substring(0, 6);
		return prefix + suffix;
	}

	/**
	 * 【Step.3】
	 * 更新record表项的 eventList和heartThumbnail，
	 * 无论record读取是否完成，都从cache中读取并update数据库。
	 */
	public synchronized Record updateRecord(String measureUID) {

		Log.v(TAG, "RelayEnd updateRecord" + mCurMeasureUId);
		Record record = mRecords.get(measureUID);
		if (null == record) {
			return null;
		}
		// update event array
		Log.v(TAG, "RelayEnd generateEventBytes" + mCurMeasureUId);
		// Events and heart rates come from the shared caches whatever measureUID is passed, so
		// they reflect the record that is currently loaded.
		byte[] eventArray = Event.writeSparseArray(mEvents);
		// update heart rate array
		byte[] heartRateArray = null;
		heartRateArray = generateHeartRateBytes();
		if (null == heartRateArray) {
			return null;
		}

		// These are the same flag and account values that createRecord gives a new record.
		record.setStateFlag(2);
		record.setActionFlag(1000);
		record.setBelongAccount(AccountProxy.getInstance().getCurrentAccount());
		record.setEventList(eventArray);
		record.setHeartThumbnail(heartRateArray);
		// 修改record 的duration
		record.setDuration();
		Log.e(TAG, "0605 [2] heartBytes duration= " + record.getDuration());
		// The record is persisted through the static RecordCache.updateRecord after its duration
		// is recomputed.
		RecordCache.updateRecord(record);
		return record;
	}

	public Record getRecord(String measureUID) {
		// A null UID returns null without touching the map.
		return null != measureUID ? mRecords.get(measureUID) : null;
	}
	
	/**
	 * Collects records known to the device (nonzero device record id) whose stored duration has
	 * not yet reached the device-reported duration, sorted by measure time ascending.
	 */
	public List<Record> getIncompleteRecord() {
        List<Record> incompleteList = new ArrayList<Record>();
        Collection<Record> recordList = mRecords.values();
        for (Record record : recordList) {
            if (record.deviceRecordId != 0 && isComplete(record) == false) {
                incompleteList.add(record);
            }
        }
        Collections.sort(incompleteList, new Comparator<Record>() {
            @Override
            public int compare(Record l, Record r) {
                return (int) (l.getMeasureTime() - r.getMeasureTime());
            }
        });
        return incompleteList;
	}
	
	public Record getCurrentRecord() {
		return getRecord(mCurMeasureUId);
	}

	/**
	 * A record whose device duration is 0 is never complete; e.g. duration 120 against
	 * recordDuration 100 is complete, and 90 against 100 is not.
	 */
	public boolean isComplete(final Record record) {
        if (record.getRecordDuration() != 0l && record.getDuration() >= record.getRecordDuration()) {
            return true;
        }
        return false;
	}

	/**
	 * 打开某个record，在此功能的调用之前Record必须已经从
	 * 数据库读取出来.
	 * <Steps>:
	 * 		【Step.1】读取历史数据
	 * 			首先读取已发生的所有History类型事件 
	 * 			然后读取心率数据
	 */
	public Record openRecord(String measureUID) {
		Log.v(TAG, "[record] open record +"+measureUID);
		Record record = mRecords.get(measureUID);
		if (null == record) {
			return null;
		}

		// Clearing first resets the UID, the times and every per-record cache, so nothing from the
		// previous record mixes with the new one.
		closeRecord();

		mCurMeasureUId = measureUID;
		// Measure time in seconds: 1000 s gives a start of 1,000,000 ms, and a duration of 60
		// gives an end of 1,060,000 ms. With a duration of 0, the end stays 0.
		tmMeasureStart = record.getMeasureTime() * 1000;
        if (record.getDuration() > 0) {
            tmMeasureEnd = tmMeasureStart + 1000*record.getDuration();
        }
		// 【Step.1】将数据库录像回调信息读出，装入record
		openLocalRecordDetail(record);

		return record;
	}

	/**
	 * Also called at the start of openRecord; it resets the static UID and times together with all
	 * instance caches.
	 */
	public synchronized void closeRecord() {
		// 清空当前record缓存内容
		mCurMeasureUId = null;
		mCurMeasureUId = null;
		tmMeasureStart = 0;
		tmMeasureEnd = 0;

		mHeartRates.clear();
		mEvents.clear();
		mSegments.clear();

		mRtWaveCache.clear();
		mHisWaveCache.clear();
	}

	/**
	 * 【Step.2】
	 *   从用户打开的record记录 record中取出已发生的
	 *   入缓存的events数据.
	 */
	public int openLocalRecordDetail(Record record) {
		// Returns -1 only for a null record and 0 otherwise, even when no segments are stored.
		if (null == record) {
			return -1;
		}
		// 将record表记录中的eventArray和heartRate Array的thumbNail读入mEvents、mHeartRates缓存，以填充人机界面上的历史记忆事件.
		addEvents(record.getEvents(), false);
		addHeartRates(record.getHeartRates());

		// 读入历史Segment
		EcgSegmentCache cache = new EcgSegmentCache();
		List<EcgSegment> settleSegs = cache.read(record.getMeasureUID());
		if (settleSegs != null) {
			for (EcgSegment segment : settleSegs) {
				// SparseArray.append is cheapest when segment ids arrive in ascending order and
				// still inserts correctly otherwise.
				mSegments.append(segment.getSegmentId(), segment);
			}
		}

		return 0;
	}

	/**
	 * Entries are keyed by timestamp, so a later call at the same timestamp replaces the earlier
	 * one. Below HEART_RATE_HIDE_TS the rate becomes 0, but the entry is still kept.
	 */
	public void addHeartRate(int timeStamp, short heartRate) {
		HeartRate heartRateData = new HeartRate();
		heartRateData.timeStamp = timeStamp;
		if (timeStamp < HEART_RATE_HIDE_TS) {
			heartRate = 0;
		}
		heartRateData.heartRate = heartRate;
		mHeartRates.put(timeStamp, heartRateData);
	}

	        
	public void addHeartRates(HeartRate[] heartRates) {
		if (null != heartRates) {
            synchronized (RecordDataCache.this) {
                for (HeartRate heartRate : heartRates) {
				    // This zeroes the rate on the caller's HeartRate objects themselves.
				    if (heartRate.timeStamp < HEART_RATE_HIDE_TS) {
					    heartRate.heartRate = 0;
				    }
				    mHeartRates.put(heartRate.timeStamp, heartRate);
			    }            
            }            
		}
	}

	/**
	 * Bytes Array saved in Record Table of SQL DB
	 */
	private byte[] generateHeartRateBytes() {
		// Serialises one big-endian 16-bit rate per minute, looking each minute up by
		// EcgTimeStamp.getTimeStampByGap(i * MINUTE) and stopping at the first missing minute.
		// E.g. three entries with minutes 0 and 1 present but minute 2 absent give realLen 2, and
		// the 6-byte buffer is trimmed to 4 bytes. With no entries, an empty array results.
		final int MINUTE = 60 * 1000;
		int heartRateList = mHeartRates.size();
		final byte[] data = new byte[heartRateList * 2];
		int p = 0;
		int realLen =0;
		for (int i = 0; i < heartRateList; i++) {
			int ts = EcgTimeStamp.getTimeStampByGap(i * MINUTE);
			HeartRate heartRate = mHeartRates.get(ts);
			if (null==heartRate){
				break;
			}
			// A rate of 72 is written as 0x00 then 0x48.
			data[p] = (byte) (heartRate.heartRate >> 8);
			p++;

			data[p] = (byte) heartRate.heartRate;
			p++;
			realLen++;
		}
		Log.v(TAG, "<<>>#heartrate real len= "+realLen);
		if (realLen!=heartRateList){
			byte[] realData=new byte[realLen*2];
			System.arraycopy(data, 0, realData, 0, realLen*2);
			return realData;
		}
		return data;
	}

	public synchronized Event getEvent(int index) {
		// index is a position in timestamp order, not a timestamp; an out-of-range index gives
		// null.
		return index >= 0 && index < mEvents.size()?mEvents.valueAt(index):null;
	}
	
	/**
	 *  添加新的identifier事件，用于人-机交互v
	 */
	public synchronized void addEvent(int timestamp, int eventType, int eventFeel) {

        // Events with neither a type nor a feel are ignored.
        if (eventType == 0 && eventFeel == 0) {
            return;
        }

		if (timestamp < HEART_RATE_HIDE_TS) {
			return;
		}
		// A second event at the same timestamp is merged by OR-ing type and feel bits into a new
		// object; e.g. type 1 followed by type 4 gives 5.
		Event oldEvent = mEvents.get(timestamp);
		Event event = new Event();
		event.timeStamp = timestamp;
		if (null == oldEvent) {
			event.type = eventType;
			event.feel = (byte) eventFeel;
		} else {
			event.type = (eventType | oldEvent.type);
			event.feel = (byte) (eventFeel | oldEvent.feel);
		}
		mEvents.put(event.timeStamp, event);
	}

	/**
	 * 【2】.打开已有的record数据，从数据库读入eventArray
	 *      填充mEvents
	 */
	public void addEvents(Event[] eventArr, boolean feelClear) {
		if (null != eventArr) {
			synchronized (RecordDataCache.this) {
				Log.d("RecordDataCache", "[device] Event length ="+eventArr.length);
				for (Event event : eventArr) {
					Log.d("RecordDataCache", "[device] Event event ="+event.timeStamp);
					// Only timestamps at or above HEART_RATE_HIDE_TS are kept. Incoming events
					// replace any at the same timestamp without merging.
					if (event.timeStamp >= HEART_RATE_HIDE_TS) {
						mEvents.put(event.timeStamp, event);
					}
				}
			}            
		}
	}

	/**
	 * Only heart rates and events are cleared; segments and wave caches stay.
	 */
	public void clearReport() {
        synchronized (RecordDataCache.this) {
            synchronized (RecordDataCache.this) {
                mHeartRates.clear();
                mEvents.clear();
            }
        }
	}
	
	public EcgSegment createSegment(short segmentID, byte[] history) {
		Log.v(TAG, "RelayEnd createSegment" + segmentID);

		// 生成当前的ecgSegment的切片数据 
		byte[] ecgSegmentArray = generateEcgSegmentBytes(segmentID);
		if (null == ecgSegmentArray) {
			return null; 
		}

		EcgSegmentCache cache = new EcgSegmentCache();

		// Segments are 30 s long, so id 2 maps to the timestamp for a gap of 60,000 ms; the event
		// found there supplies the segment's type and feel, or 0 when there is none.
		int segmentTS = EcgTimeStamp.getTimeStampByGap(segmentID * 30 * 1000);
		Event event = mEvents.get(segmentTS);

		EcgSegment segment = new EcgSegment();
		// Uses the current measure UID, so a record must be open or started first.
		segment.setMeasureUID(mCurMeasureUId);
		segment.setSegmentId(segmentID);
		segment.setEventType(null != event ? event.type : 0);
		segment.setFeelType(null != event ? event.feel : 0);
		segment.setEcgSegments(ecgSegmentArray);
		segment.setNote(history);
		segment.invalidate();

		// 将新的segment更新到SegmentCache以持久化到数据库
		cache.persist(segment);
		// put replaces any cached segment with the same id.
		mSegments.put(segmentID, segment);

		return segment;
	}

	/**
	 * 从mSegments 中取得指定时间所在的segment，
	 * 将其切片数据放入到mHisWaveCache缓存中
	 * @param startMS：要打开的坐标点
	 */
	public boolean openSegment(int startMS) {
		// startMS 75,000 gives segment 2, covering 60–90 s.
		int segmentID = (short) (startMS / (30 * 1000));
		EcgSegment seg = mSegments.get(segmentID);
		if (null != seg) {
			// Returns false without loading anything when no segment with that id is cached.
			injectSlice(seg);
			return true;
		}
		return false;
	}

	public void addSlice(EcgSlice slice) {
		synchronized (RecordDataCache.this) {
            mHisWaveCache.addData2Cache(slice.timeStamp, slice);
        }
	}

	/**
	 * 将segment切分成slice，填入mHisWaveCache.                    
	 * @param segment
	 */
	public void injectSlice(EcgSegment segment) {
		// The slice-size argument depends on the channel mode.
		int sliceCount = EcgConfig.bShortChannel ? 90 : 120;
		for (EcgSlice s : segment.toSlice(segment.getChanel(), sliceCount)) {
			mHisWaveCache.addData2Cache(s.timeStamp, s);
		}
	}

	/**
	 * 根据指定时间，从当前打开的Record中读入波形数据，
	 * 以用于显示心跳波形.
	 * @param timeKey 时间键
	 * @param type 1：实时测量数据；3：历史数据
	 */
	public EcgSlice getSlice(Integer timeKey, int type) {
		EcgSlice ecgData = null;
		// Types other than 1 and 3 return null.
		if (1 == type) {
			ecgData = mRtWaveCache.getDataFromCache(timeKey);
		} else if (3 == type) {
			ecgData = mHisWaveCache.getDataFromCache(timeKey);
		}
		return ecgData;
	}


	public void clearWave() {
		synchronized (RecordDataCache.this) {
            mRtWaveCache.clear();
            mHisWaveCache.clear();
        }
	}
	
	/**
	 * 将mHisWaveCache中指定segment的波形数据转换成字节数组
	 * @return 波形字节数据，没有数据时返回null
	 */
	private byte[] generateEcgSegmentBytes(short segmentID) {

		Log.v(TAG, "RelayEnd generateEcgSegmentBytes" + segmentID);
		// The buffer holds 22,500 samples. segmentGap is segmentID × 30 × 250, and each step reads
		// the slice keyed p / 3 past it.
		final int SEGMENT_WAVE_BYTES_LENGTH = 22500;
		short[] ecgSegmentArray = new short[SEGMENT_WAVE_BYTES_LENGTH];
		int segmentGap = segmentID * 30 * 250;

		int p = 0;
		int realLen = 0;
		// Each slice contributes 90 samples in short-channel mode and 120 otherwise.
		int gap_s = ((EcgConfig.bShortChannel) ? 180 : 240) / 2;// 短通90/长通120
		// Copies slice by slice until the buffer is full or a key has no slice. E.g. long channel,
		// segment 1: p = 0 reads key 7500, and p = 120 reads key 7540.
		while (p < SEGMENT_WAVE_BYTES_LENGTH) {
			int ts = p / 3 + segmentGap;
			
			EcgSlice slice = mHisWaveCache.getDataFromCache(ts);
			if (null == slice) {
			    break;
			}
			// copyLen keeps the last copy inside the buffer; realLen can still overshoot and is
			// capped below.
			int copyLen = Math.min(gap_s, SEGMENT_WAVE_BYTES_LENGTH - p);
			System.arraycopy(slice.ecgChanel, 0, ecgSegmentArray, p, copyLen);
			p += gap_s;
			realLen += gap_s;
		}

		Log.v(TAG, "RelayEnd generateEcgSegmentBytes result = " + realLen);

		byte[] ecgSegmentBytes = null;

		// realLen is 0 when the first key has no slice, and then null is returned.
		if (realLen != 0) {

			if (realLen > SEGMENT_WAVE_BYTES_LENGTH) {
				realLen = SEGMENT_WAVE_BYTES_LENGTH;
			}

			ecgSegmentBytes = new byte[realLen * 2];
			for (int i = 0; i < realLen; i++) {
				// Each sample is written low byte first, so 0x1234 becomes 0x34, 0x12.
				ecgSegmentBytes[2 * i] = (byte) (ecgSegmentArray[i]);
				ecgSegmentBytes[2 * i + 1] = (byte) (ecgSegmentArray[i] >> 8);
			}

		}

		Log.v(TAG, "RelayEnd generateEcgSegmentBytes result = " + IOUtils.bytesToHexString(ecgSegmentBytes));
		return ecgSegmentBytes;
	}
	   
	/**
	 * 【测量开始】
	 * 
	 * create record then refresh related fields 
	 *		【Step.0】生成record measuredUID
	 *		【Step.1】保存MachineState::startTime
	 *		【Step.2】创建record并添加到record列表
	 * 
	 * @param machineState
	 */
	public Record addMachineState(MachineState machineState) {

        // 生成record measureUID
        String measureUID = generateMeasureID(IOUtils.intToDate(machineState.startTime).getTime(), mDeviceID);

		// 设置本次测量的开始时间
		tmMeasureStart = IOUtils.intToDate(machineState.startTime).getTime();

		// 设置本次测量的measureUID
		mCurMeasureUId = measureUID;
		// The UID and start time are set before createRecord, which returns null when a record
		// with this UID already exists in storage.
		Record record = createRecord((short )machineState.currentRecord, machineState.startTime);          
        return record;
	}
	 
	public void addVRG(VRG vrg) {
	    // The event key is the timestamp's high 16 bits, plus HEART_RATE_HIDE_TS when bits 8–15
	    // are nonzero. E.g. 0x00030100 gives 0x30000 + 0x10000 = 0x40000. A zero event is dropped
	    // by addEvent because feel is 0.
	    addEvent(((vrg.timeStamp&0xFF00) > 0 ? HEART_RATE_HIDE_TS:0)+(vrg.timeStamp&0xFFFF0000), vrg.event, 0);

        // Only timestamps whose low 17 bits are zero carry a heart rate; e.g. 0x20000 qualifies
        // and 0x30000 does not. Each such sample also rewrites the current record to storage.
        if ((vrg.timeStamp & 0x1FFFF) == 0) {
			addHeartRate(vrg.timeStamp, vrg.heartRate);
			
			// 当前心率实时更新数据库
			updateRecord(mCurMeasureUId);
        }

		synchronized (RecordDataCache.this) {
            mRtWaveCache.addData2Cache(vrg.timeStamp, vrg.slice);
		}
	}
	
	public void addStop() {
       // Wall-clock milliseconds, the same unit as tmMeasureStart.
       tmMeasureEnd = System.currentTimeMillis();
    }
}
