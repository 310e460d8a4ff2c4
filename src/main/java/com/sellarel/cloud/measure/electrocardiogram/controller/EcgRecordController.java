/*
 * Connects an ECG device's monitor messages, a local record cache and cloud sync tasks for ECG
 * measurement records. Incoming monitor messages pass through handleMessage into the shared
 * RecordDataCache; some of them then trigger uploads of records, reports or ECG segments through
 * RecordUploadTask or EcgSyncTask. A new device record is first sent with a minimal payload, and
 * the cloud record ID in the reply is saved back into the local cache. Segment fetches keep the
 * pending segment id and audio note in fields until the matching end reply arrives. The class also
 * builds month-grouped list data from the cache and orders event groups for display.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.base.task.EcgSyncTask;
import com.sellarel.cloud.base.task.RecordUploadTask;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordCache;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter.TypeAndTime;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.data.bean.java.VRG;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged cache controller over Record items, keyed for paging by each record's measure time.
 */
public class EcgRecordController extends AbstractUsePagingTaskCacheController<Record, LongStepable, RecordCache> {

	public static final String TAG = EcgRecordController.class.getName();
	/**
	 * Shared singleton that collects live device data (states, waves, heart rates, events, slices)
	 * and creates segments from it.
	 */
	private RecordDataCache mDataCache;
	private EcgMonitor mEcgMonitor;

	/**
	 * Audio note set by loadSegment and attached to the next segment uploaded on FETCH_ECG_END,
	 * then cleared.
	 */
	private byte[] mCurAudioNote;
	/**
	 * Segment id of the pending fetch; -1 means no fetch is pending, so an end reply uploads
	 * nothing.
	 */
	private short mCurSegmentId = -1;

	public EcgRecordController() {
		super();
		mDataCache = RecordDataCache.getInstance();
		mEcgMonitor = EcgMonitor.getInstance();
	}

	@Override
	protected BaseGetControllerDataTask<Record> createGetDataTask(Object... params) {
		Integer endTime = params[1] != null ? ((Integer) params[1]) : null;
		Integer startTime = 0;

		Account currentAccount = AccountProxy.getInstance().getCurrentAccount();
		String token = currentAccount != null ? currentAccount.getAccessToken() : null;

		String packedIDs_activating = getCache().getSourcePacked(1001);
		String packedIDs_deactivate = getCache().getSourcePacked(1201);

		return new SynchronizationCacheTask<Record>(null, token, this, "ecg", packedIDs_activating, packedIDs_deactivate, null, startTime, endTime);
	}

	@Override
	protected RecordCache createCache() {
		return new RecordCache();
	}

	public RecordDataCache getEcgDataProvider() {
		return RecordDataCache.getInstance();
	}

	@Override
	protected LongStepable getStepable(Record t) {
		return new LongStepable(t.getMeasureTime());
	}

	public Record getMeasureEcg(String uid) {
		return getCache().read(uid);
	}

	/**
	 * @return 产生的国标的检测ID长度是20位.
	 */
	private String generateMeasureID(long tmMeasureStart, String deviceID) {
		SimpleDateFormat formator = new SimpleDateFormat("yyyyMMddHHmmss");
		Date startTime = new Date(tmMeasureStart);
		String strStart = formator.format(startTime);
		String uid = strStart + deviceID.substring(0, 6);
		return uid;
	}

	/**
	 * @return 返回当前账号的accessToken。
	 */
	public String getAccessToken() {
		Account mAccount = AccountProxy.getInstance().getCurrentAccount();
		return mAccount.getAccessToken();
	}

	public boolean isPasswordSaved(String deviceID) {
		String deviceKey = RecordDataCache.getDeviceKey(deviceID);
		return isPasswordValid(deviceID, deviceKey);
	}

	/**
	 * The result depends only on deviceKey, which EcgMonitor checks; deviceID does not take part.
	 */
	public boolean isPasswordValid(String deviceID, String deviceKey) {
		return mEcgMonitor.validateID(deviceKey);
	}

	public void savePassword(String deviceID, String password) {
		RecordDataCache.setDeviceKey(deviceID, password);
	}

	/**
	 * 首次创建上报
	 */
	public void ecgFirstUploadReport(Record record, String deviceID, TaskHost host) {
		ContactPerson proxyPerson = getCache().getProxyPerson();
		int accountID = proxyPerson != null ? proxyPerson.getContactPersonID().intValue() : AccountProxy.getInstance().getCurrentAccount().getId();
		Log.v(TAG, "cloud ecgFirstUploadReport");

		String uid = record.getMeasureUID();

		String serverType = "ecg";
		String token = getAccessToken();
		JSONArray data = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("measureuid", uid);
			jsonObject.put("readme", (int) record.deviceRecordId + "");
			data.put(jsonObject);
			int updateFlag = 1;
			RecordUploadTask syncTask = new RecordUploadTask(token, serverType, data.toString(), accountID, 0, updateFlag);
			Log.v(TAG, "cloud ecgFirstUploadReport" + data.toString());
			syncTask.setTaskHost(host);
			syncTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Heart-rate thumbnail and event bytes come from the passed record, but the duration and cloud
	 * ID come from the copy held in RecordDataCache under the same UID. If the cache has no such
	 * record, nothing is sent.
	 */
	public void ecgUploadReport(final Record record, String deviceID, TaskHost host) {
		ContactPerson proxyPerson = getCache().getProxyPerson();
		int accountID = proxyPerson != null ? proxyPerson.getContactPersonID().intValue() : AccountProxy.getInstance().getCurrentAccount().getId();

		String uid = record.getMeasureUID();
		final Record record1 = getEcgDataProvider().getRecord(uid);
		if (record1 == null) {
			Log.v(TAG, "uploadReport post error Record");
			return;
		}
		String token = getAccessToken();

		byte[] eventData = record.getEventList();
		byte[] hrWave = record.getHeartRateThumbnail();
		// Null byte arrays become empty ones so Base64 yields an empty string instead of failing.
		if (eventData == null) {
			eventData = new byte[0];
		}
		if (hrWave == null) {
			hrWave = new byte[0];
		}

		String serverType = "ecg";
		JSONArray data = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("measureuid", uid);
			String hrWaveContent = Base64.encodeToString(hrWave, Base64.DEFAULT);
			String eventContent = Base64.encodeToString(eventData, Base64.DEFAULT);
			jsonObject.put("value1", hrWaveContent);
			jsonObject.put("value2", eventContent);
			// Duration is sent only when positive, so a record still at zero keeps whatever
			// duration the server has.
			if (record1.getDuration() > 0) {
				jsonObject.put("value_duration", record1.getDuration());
			}
			data.put(jsonObject);
			int updateFlag = 1;
			RecordUploadTask syncTask = new RecordUploadTask(token, serverType, data.toString(), accountID, 0, updateFlag);
			syncTask.setTaskHost(new TaskHost() {

				@Override
				public void onPostExecute(int rawStatusCode, BaseResult result) {
					super.onPostExecute(rawStatusCode, result);
					try {
						// 尚未获得云端RecordID时，保存返回的RecordID
						if (record1.getRecordID() == null || record1.getRecordID() <= 0) {
							saveRecordId(result);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});
			syncTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Posts Base64 heart-rate and event bytes as an "append" action for the given UID, but only
	 * when RecordDataCache knows that UID.
	 */
	public void ecgAppendReport(String uid, byte[] hrWave, byte[] eventData, String deviceID, TaskHost host) {
		ContactPerson proxyPerson = getCache().getProxyPerson();
		int accountID = proxyPerson != null ? proxyPerson.getContactPersonID().intValue() : AccountProxy.getInstance().getCurrentAccount().getId();

		Record record = getEcgDataProvider().getRecord(uid);
		if (record == null) {
			Log.v(EcgRecordController.class.getName(), "appendReport post error Record");
			return;
		}

		String token = getAccessToken();
		JSONObject jsonObject = null;
		jsonObject = new JSONObject();
		try {
			String hrWaveContent = Base64.encodeToString(hrWave, Base64.DEFAULT);
			String eventContent = Base64.encodeToString(eventData, Base64.DEFAULT);
			jsonObject.put("value1", hrWaveContent);
			jsonObject.put("value2", eventContent);
			EcgSyncTask syncTask = new EcgSyncTask(token, "append", uid, null, jsonObject.toString());
			syncTask.setTaskHost(host);
			syncTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uploads one segment as {"segments":[{segmentid, event, wave, note?}]} under the record's
	 * measure UID, with the segment id also passed to the task. Nothing is sent when no cached
	 * record matches the segment's UID.
	 */
	public void ecgUploadSegment(EcgSegment segment, String deviceID, TaskHost host) {
		String token = getAccessToken();
		Log.v(EcgRecordController.class.getName(), "uploadSegment post Record=" + segment);
		Record record = getEcgDataProvider().getRecord(segment.getMeasureUID());

		System.err.println("<<>>#uid" + segment.getMeasureUID());

		if (record == null) {
			Log.v(TAG, "uploadSegment post error Record");
			return;
		}
		// 上报目标
		String measureUID = record.getMeasureUID();
		short segmentId = segment.getSegmentId();
		byte[] hrWave = segment.getEcgBytes();

		JSONObject jSegment = new JSONObject();
		JSONArray array = new JSONArray();
		JSONObject object = new JSONObject();
		try {
			String hrWaveContent = Base64.encodeToString(hrWave, Base64.DEFAULT);
			String event = Base64.encodeToString(segment.getEventBytes(), Base64.DEFAULT);
			byte[] note = segment.getNote();
			// The note key is left out when the segment has no note.
			if (note != null) {
				object.put("note", new String(Base64.encode(segment.getNote(), Base64.DEFAULT)));
			}
			object.put("segmentid", segmentId);
			object.put("event", event);
			object.put("wave", hrWaveContent);
			Log.v(TAG, "<<>>#uploadSegment post wave size=" + hrWaveContent.length() + "");
			array.put(object);
			jSegment.put("segments", array);
			EcgSyncTask syncTask = new EcgSyncTask(token, "put-segment", measureUID, String.valueOf(segmentId), jSegment.toString());
			syncTask.setTaskHost(host);
			syncTask.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * <p>
	 * 按段号下载心电片段，结果交给{@link TaskHost}处理。
	 */
	public void ecgDownloadSegment(String measureUID, int segmentId, TaskHost host) {
		String token = getAccessToken();
		Record record = getEcgDataProvider().getRecord(measureUID);
		if (record == null) {
			Log.v(TAG, "uploadSegment post error Record");
			return;
		}
		EcgSyncTask syncTask = new EcgSyncTask(token, "get-segment", measureUID, String.valueOf(segmentId), null);
		syncTask.setTaskHost(host);
		syncTask.execute();
	}

	/**
	 * Unlike the int overload, this skips the local record check and passes the note on to the
	 * task.
	 */
	public void ecgDownloadSegment(String measureUID, Integer segmentId, String note, TaskHost host) {
		String token = getAccessToken();

		EcgSyncTask syncTask = new EcgSyncTask(token, "get-segment", measureUID, segmentId, note, null);
		syncTask.setTaskHost(host);
		syncTask.execute();
	}

	/**
	 * <p>
	 * 获取第一条数据的入库日期
	 */
	public Long getFirstMeasureTime() {
		return getCache().readFristMeasureTime();
	}

	/**
	 * 通过年获取该年12个月的统计信息。
	 */
	public List<HashMap<String, String>> getRecordRecord(Integer year) {
		return getCache().readStatListByYear(year);
	}

	/**
	 * 获取检测时间是最早的检测月份
	 */
	private Integer getFirstMonth(long tmNow) {
		Calendar calendar_now = Calendar.getInstance();
		calendar_now.setTimeInMillis(tmNow);
		Calendar calendar = Calendar.getInstance();
		Integer firstMonth = null;
		if (getFirstMeasureTime() == null) {
			firstMonth = null;
		} else {
			calendar.setTimeInMillis(getFirstMeasureTime() * 1000);
			Log.d(EcgRecordController.class.getSimpleName(), "first time:"+TimeUtils.getTime(getFirstMeasureTime() * 1000));
			if (calendar.get(Calendar.YEAR) == calendar_now.get(Calendar.YEAR)) {
				firstMonth = calendar.get(Calendar.MONTH) + 1;
			} else {
				firstMonth = 1;
			}
		}
		return firstMonth;
	}

	/**
	 * 获取展开列表的数据
	 * 
	 * @param tmNow
	 *            ,当前时间
	 */
	public void fillExpandData(long tmNow) {
		getCache().clearChildData();
		getCache().clearGroupData();
		// 获取当前时间的日历实例
		Calendar calendar_now = Calendar.getInstance();
		// 构建创建时间的日历实例
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(tmNow);
		// 获取创建时间的年份和月份
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		Integer n_first_month = getFirstMonth(tmNow);
		if (n_first_month != null) {
			List<HashMap<String, String>> recordRecord = getRecordRecord(year);
			if (recordRecord != null && recordRecord.size() > 0) {
				// 如果是今年就展开到今天，不是的话，就从12月展开
				if (calendar_now.get(Calendar.YEAR) > year) {
					month = 12;
				}
				for (int i = month; i >= n_first_month; i--) {
					// 填充group数据
					fillGroupData(recordRecord, year, i);
					// 填充child数据
					fillChildData(i, year);
				}
			}
		}
		this.cacheChanged();
	}

	// 根据年份月份获取对应的数据
	public List<Record> getMonthlyAllData(Integer year, Integer month) {
		return getCache().readMonthlyAllData(year, month);
	}

	/**
	 * 获取展开列表child数据
	 */
	private void fillChildData(int i, int year) {
		List<Record> childList1 = getMonthlyAllData(year, i);
		getCache().addChildDataItem(childList1);
	}

	/**
	 * 获取该年份每个月份的统计数据填充group数量
	 */
	private void fillGroupData(List<HashMap<String, String>> recordRecord, int year, int i) {
		MeasureStatistical statistical = new MeasureStatistical();
		// 封装月份
		statistical.setMeasureMonth(TimeUtils.StringConcatenation(i));
		// 封装该月份的起始时间
		statistical.setMeasureMonthStart(TimeUtils.getFirstdayMonth(year + "-" + i));
		// 封装该月份的结束时间
		statistical.setMeasureMonthEnd(TimeUtils.getLastdayMonth(year + "-" + i));
		for (int j = recordRecord.size() - 1; j >= 0; j--) {
			if (Integer.valueOf(recordRecord.get(recordRecord.size() - 1 - j).get("month")).intValue() == i) {
				statistical.setMeasureSumTimes(recordRecord.get(recordRecord.size() - 1 - j).get("all_count"));
				statistical.setMeasureExceptionTimes(recordRecord.get(recordRecord.size() - 1 - j).get("exception_count"));
			}
		}
		getCache().addGroupDataItem(statistical);
	}

	// 获取用于展示的数据model
	public List<MeasureStatistical> getGroupData() {
		return getCache().getGroupData();
	}

	// 获取用于展示的数据model
	public List<List<Record>> getChildData() {
		return getCache().getChildData();
	}

	/**
	 * <p>
	 * 更新Record的数据，但是不更新RecordID。
	 */
	public void saveRecord(Record record) {
		// Marks the record invalid before the cache update so the cache treats it as changed.
		record.invalidate();
		getCache().update(record);
	}

	/**
	 * Expects a NetworkClientResult whose response holds an "up" array. The first server record
	 * supplies the cloud ID, which is written into the local record found by measure UID along
	 * with state flag 2 and the proxy contact. After the flush, the record is re-read and pushed
	 * into RecordDataCache. Returns null when there is no "up" key.
	 */
	final Record saveRecordId(BaseResult result) throws JSONException {
		NetworkClientResult httpResult = (NetworkClientResult) result;
		JSONObject responseResult = httpResult.getResponseResult();
		if (responseResult != null && responseResult.has("up")) {
			ContactPerson proxyPerson = getCache().getProxyPerson();
			List<Record> createRecordList = Record.createRecordList(httpResult.getResponseResult().getJSONArray("up"), getAccountAttached());
			/**
			 * <p>
			 * 采用update
			 */
			Record serverRecord = createRecordList.get(0);
			Record dbRecord = getCache().read(serverRecord.getMeasureUID());
			dbRecord.setStateFlag(2);
			dbRecord.invalidate();
			dbRecord.setRecordID(createRecordList.get(0).getRecordID());
			dbRecord.setBelongContactPerson(proxyPerson);
			getCache().flush(dbRecord);
			Record read = getCache().read(dbRecord.getMeasureUID());
			mDataCache.addRecord(read);
			return read;
		}
		return null;
	}

	/**
	 * <p>
	 * 创建一条新记录，但是不会更新Record的数据
	 */
	private void ecgCreateRecord(final Record newRecord) {
		// Registers a new device record in the cloud, then stores the returned ID. The
		// "property_refresh_my_modules" event fires only when the saved record has a local id.
		ecgFirstUploadReport(newRecord, RecordDataCache.mDeviceID, new TaskHost() {
			public void onPostExecute(int rawStatusCode, BaseResult result) {
				super.onPostExecute(rawStatusCode, result);
				try {
					Record serverRecord = saveRecordId(result);
					if (serverRecord != null && serverRecord.getId() != null) {
						PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		});
	}

	/******************************************************
	 * <p>
	 * 事件讲述，时间轴的整理
	 */

	/**
	 * <p>
	 * 将事件进行时间排序
	 * 
	 * @param data
	 */
	public static synchronized ArrayList<ArrayList<TypeAndTime>> sortEventList(ArrayList<ArrayList<TypeAndTime>> data) {
		if (data.size() > 2) {
			List<TypeAndTime> lastEvent = data.get(data.size() - 1);
			boolean isFakeEvent = false;
			// Only the first entry is checked, because the loop breaks after one pass; an empty
			// last group is never treated this way.
			for (TypeAndTime typeAndTime : lastEvent) {
				boolean canReport = TextUtils.isEmpty(typeAndTime.getFeelString());
				if (canReport) {
					isFakeEvent = true;
				}
				break;
			}
			// 首尾不参与排序
			ArrayList<ArrayList<TypeAndTime>> tmpList = new ArrayList<ArrayList<TypeAndTime>>();
			for (int i = 0; i < data.size(); i++) {
				ArrayList<TypeAndTime> typeAndTimes = data.get(i);
				if (i == 0) {
					continue;
				} else {
					if (i == data.size() - 1 && isFakeEvent) {
						continue;
					} else {
						tmpList.add(typeAndTimes);
					}
				}
			}
			tmpList = sortList(tmpList);
			tmpList.add(0, data.get(0));
			// 未参与排序的最后一项放回到第二位
			if (isFakeEvent) {
				tmpList.add(1, data.get(tmpList.size()));
			}
			return tmpList;
		}
		return data;
	}

	/**
	 * <p>
	 * 进行排序
	 * 
	 * @param data
	 */
	private static ArrayList<ArrayList<TypeAndTime>> sortList(ArrayList<ArrayList<TypeAndTime>> data) {

		ArrayList<ArrayList<TypeAndTime>> tmpList = new ArrayList<ArrayList<TypeAndTime>>();
		for (int i = 0; i < data.size(); i++) {
			ArrayList<TypeAndTime> list = data.get(i);
			TypeAndTime typeAndTime = list.get(0);
			boolean isWarring = typeAndTime.isWarning();
			if (isWarring) {// 如果排序项中含有危险事件则将其放在最前方
				tmpList.add(list);
			}
		}
		for (int i = 0; i < data.size(); i++) {
			ArrayList<TypeAndTime> list = data.get(i);
			TypeAndTime typeAndTime = list.get(0);
			boolean isWarring = typeAndTime.isWarning();
			if (!isWarring) {// 非危险事件放在后方
				tmpList.add(list);
			}
		}
		return tmpList;

	}

	/******************************************************
	 * <p>
	 * 新版协议的内容
	 */

	public boolean openSegment(int aStart) {
		return mDataCache.openSegment(aStart);
	}

	/**
	 * The note is kept until FETCH_ECG_END, when it is attached to the created segment.
	 */
	public void loadSegment(int aStart, byte[] note) {
		mCurAudioNote = note;
		fetchSegment(aStart);
	}

	/**
	 * Rounds aStart down to a 30000 boundary and uses the quotient as the segment id. Example:
	 * aStart 75000 gives calcStart 60000 and segment 2. While monitoring, the query waits until
	 * 15000 ms past the segment start have elapsed. With 70000 ms since measure start, saved is
	 * 10000, so the query is delayed 5000 ms.
	 */
	public void fetchSegment(int aStart) {
		int calcStart = aStart / 30000 * 30000;
		mCurSegmentId = (short) (aStart / 30000);
		boolean measuring = mEcgMonitor.getStatus() == EcgMonitor.STATE_MONITORING;
		if (!measuring) {
			mEcgMonitor.queryDetail(58, calcStart);
		} else {
			// 判断已保存的数据是否足够
			int saved = (int) (System.currentTimeMillis() - RecordDataCache.tmMeasureStart - calcStart);
			if (saved > 15000) {
				mEcgMonitor.queryDetail(58, calcStart);
			} else {
				mEcgMonitor.queryDetailDelayed(58, calcStart, 15000 - saved);
			}
		}
	}

	public void cancelFetchSegment() {
		mEcgMonitor.cancelQuery(58);
	}

	/**
	 * arg1 packs the command id and device record id, which EcgMonitor unpacks. Messages with what
	 * 515 only trigger uploads and then return. Other messages are dispatched on the payload's
	 * type, and afterwards what 514 with command 11 adds a stop marker.
	 */
	public void handleMessage(Message msg) {
		int commandId = EcgMonitor.getCommandId(msg.arg1);
		int recordId = EcgMonitor.getRecordId(msg.arg1);
		Object obj = msg.obj;

		// 处理上传和下载
		if (msg.what == 515) {
			switch (commandId) {
			case EcgMonitor.FETCH_ECG_END:
				// The segment is uploaded only while the id is zero or above. Resetting it to -1
				// means a repeated FETCH_ECG_END reply does not upload the same segment twice.
				if (mCurSegmentId >= 0) {
					EcgSegment segment = mDataCache.createSegment(mCurSegmentId, mCurAudioNote);
					ecgUploadSegment(segment, RecordDataCache.mDeviceID, null);
					mCurSegmentId = -1;
					mCurAudioNote = null;
				}
				break;

			case EcgMonitor.FETCH_HEART_RATE_ABSTRACT_END:
				Record currentRecord = mDataCache.getCurrentRecord();
				if (currentRecord != null) {
					mDataCache.updateRecord(currentRecord.getMeasureUID());
					ecgUploadReport(currentRecord, RecordDataCache.mDeviceID, null);
				}
				break;
			}
			return;
		}
		// 处理数据
		if (obj instanceof MachineState) {
			// Machine states are ignored outside user measure mode; a non-null record returned by
			// the cache is registered in the cloud.
			if (!EcgMonitor.getUserMeasureMode()) {
				return;
			}
			Record record = mDataCache.addMachineState((MachineState) obj);
			if (record != null) {
				ecgCreateRecord(record);
			}
		} else if (obj instanceof VRG) {
			mDataCache.addVRG((VRG) obj);
			// Report upload happens only when the low 17 bits of the timestamp are zero, that is
			// on multiples of 131072 (131072, 262144, ...), and a current record exists.
			if ((((VRG) obj).timeStamp & 0x1ffff) == 0 && mDataCache.getCurrentRecord() != null) {
				ecgUploadReport(mDataCache.getCurrentRecord(), RecordDataCache.mDeviceID, null);
			}
		} else if (obj instanceof Record[]) {
			mDataCache.addRecords((Record[]) obj);
		} else if (obj instanceof HeartRate[]) {
			// Heart rates and events for any record other than the current device record (or
			// before one is open) are dropped.
			if (mDataCache.getCurrentRecord() == null || mDataCache.getCurrentRecord().deviceRecordId != recordId)
				return;
			mDataCache.addHeartRates((HeartRate[]) obj);
		} else if (obj instanceof Event[]) {
			if (mDataCache.getCurrentRecord() == null || mDataCache.getCurrentRecord().deviceRecordId != recordId)
				return;
			mDataCache.addEvents((Event[]) obj, true);
		} else if (obj instanceof Event) {
			Event ev = (Event) obj;
			mDataCache.addEvent(ev.timeStamp, ev.type, ev.feel);
		} else if (obj instanceof EcgSlice) {
			mDataCache.addSlice((EcgSlice) obj);
		}

		if (msg.what == 514) {
			if (11 == commandId) {
				mDataCache.addStop();
			}
		}
	}

	/**
	 * A record that already has a cloud ID is kept, flagged with state 1 and action 1201 (the code
	 * createGetDataTask packs as deactivate), so a later sync can carry the deletion. A record
	 * without one is deleted locally. Either way it leaves the cache list, the month lists are
	 * rebuilt, listeners are notified, and the callback gets 11403.
	 */
	public void deleteCloudRecord(Record record, long measureTime, ITaskCallback callback) {
		if (record == null) {
			return;
		}
		record.setBelongAccount(getAccountAttached());
		Integer recordID = record.getRecordID();
		if (recordID != null) {
			// 需要更新云端的删除请求
			record.setStateFlag(1);
			record.setActionFlag(1201);
			record.invalidate();
			getCache().flush(record);
		} else {
			getCache().delete(record);
		}
		getCache().remove(record);
		fillExpandData(measureTime);
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, record);
		// 更新uselog
		PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", record.getId().intValue(), 6);

		if (null != callback) {
			callback.onComplete(11403, null);
		}

	}
}
