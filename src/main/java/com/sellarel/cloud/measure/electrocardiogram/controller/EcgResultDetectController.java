/*
 * Drives the screen that shows one ECG result: it supplies the fragment and a record cache tied to
 * the current account, then picks the record to show. That record comes from the shared
 * RecordDataCache, from a cached record named by measureUID, or from a contact's newest record
 * fetched over the network. init must run before preloadData and unInit, because both use the
 * monitor and the data cache that init fetches; unInit cancels queries, closes both and drops
 * them. After a contact download, segments are fetched and the handler repeats the download every
 * 180000 ms until unInit stops it. handleMessage takes monitor replies and matches them to the
 * current record by the record id packed into arg1.
 */
package com.sellarel.cloud.measure.electrocardiogram.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.GetRecordTask;
import com.sellarel.cloud.measure.electrocardiogram.EcgResultDetectFragment;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordCache;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.utils.IOUtils;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.Event;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.mcloud.data.bean.java.MachineState;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * [心电检测结果解析控制器]<br/>
 * 
 */
public class EcgResultDetectController extends AbstractController<RecordCache> {

	/**
	 * Record being shown; set by preloadData, replaced by refreshRecord and by the download and
	 * monitor callbacks, and cleared in unInit.
	 */
	Record curRecord;

	RecordDataCache mEcgData = null;
	private EcgMonitor mEcgMonitor = null;
	/**
	 * Account id whose records are shown: the current user by default, or the contact id from the
	 * bundle; isContact compares it with the current account, and downloaded segments are tied to
	 * it.
	 */
	int syncId;
	/**
	 * Segments from the last contact download, also copied into mEcgData.mSegments.
	 */
	List<EcgSegment> listsSegment;
	/**
	 * Kept so the timed re-download and the segment fetch can reach the callbacks given to
	 * preloadData.
	 */
	ITaskCallback mOnRecordUpdated;
	ITaskCallback mOnSegmentUpdated;

	public static final int DOWNLOAD_OTHER_DATA = 291;
	/**
	 * A null mEcgData means unInit has run, so a message that arrives late does nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mEcgData != null) {
				switch (msg.what) {
				case DOWNLOAD_OTHER_DATA:
					downloadContactsRecord(syncId, mOnRecordUpdated);
					break;
				default:
					break;
				}
			}
		}
	};

	@Override
	protected Fragment createFragment(int position) {
		super.createFragment(position);
		return new EcgResultDetectFragment();
	}

	@Override
	protected RecordCache createCache() {
		RecordCache cache = new RecordCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return cache;
	}

	public void init(BluetoothFragment ui) {
		mEcgData = RecordDataCache.getInstance();
		mEcgMonitor = EcgMonitor.getInstance();
		mEcgMonitor.addResultListener(ui);
	}

	public void unInit(BluetoothFragment ui) {
		// Pending re-downloads are removed first, so none fires against the fields nulled below.
		handler.removeCallbacksAndMessages(null);
		if (listsSegment != null) {
			listsSegment.clear();
			listsSegment = null;
		}
		curRecord = null;
		// -1 cancels all pending queries
		mEcgMonitor.cancelQuery(-1);
		mEcgMonitor.close();
		mEcgMonitor.removeResultListener(ui);
		mEcgMonitor = null;

		mEcgData.closeRecord();
		mEcgData = null;
	}

	/**
	 * Returns false only when nothing can be shown: there is no current record, or the contact id
	 * is zero. Example: a bundle with measureUID "lastest_measureuid" and contact id 0 returns
	 * false with no download; with a nonzero id it starts the download and returns true before the
	 * record arrives.
	 */
	public boolean preloadData(Bundle bundle, ITaskCallback mOnRecordUpdated, ITaskCallback mOnSegmentUpdated) {

		syncId = AccountProxy.getInstance().getCurrentAccount().getId();
		// 获取当前选中用户
		if (bundle == null || !bundle.containsKey("measureUID")) {
			curRecord = mEcgData.getCurrentRecord();
			if (curRecord == null) {
				return false;
			}
			// A record whose device id is zero or less falls through to return true without
			// opening anything on the device.
			if (curRecord.deviceRecordId > 0) {
				mEcgMonitor.openRecord(curRecord.deviceRecordId);
				return true;
			}
		} else {
			if (TextUtils.equals(bundle.getString("measureUID"), "lastest_measureuid")) {
				syncId = bundle.getInt(TemporaryData.CONTACT_PERSON_ID);
				if (syncId == 0) {
					return false;
				}
				this.mOnRecordUpdated = mOnRecordUpdated;
				this.mOnSegmentUpdated = mOnSegmentUpdated;
				downloadContactsRecord(syncId, this.mOnRecordUpdated);
				return true;
			} else {
				String measureUID = bundle.getString("measureUID");
				// This branch reads the record from the cache, registers and opens it in the
				// shared data cache, then connects to the device named after it.
				curRecord = getMesaureUIDRecord(measureUID);
				mEcgData.addRecord(curRecord);
				mEcgData.openRecord(measureUID);
				connDev();
				return true;
			}
		}
		return true;

	}

	/**
	 * 查看是否联系人
	 * 
	 * @return
	 */
	public boolean isContact() {
		int userId = AccountProxy.getInstance().getCurrentAccount().getId();
		if (syncId != userId) {
			return true;
		}
		return false;
	}

	public Record getRecord() {
		return curRecord;
	}

	/**
	 * 刷新record
	 */
	public void refreshRecord() {
		if (curRecord != null) {
			short deviceRecordId = curRecord.deviceRecordId;
			// The record is reread from the cache, and its device record id is copied from the old
			// object so the link to the device record survives the reload.
			curRecord = getMesaureUIDRecord(curRecord.getMeasureUID());
			curRecord.deviceRecordId = deviceRecordId;
		}
	}

	public Record getMesaureUIDRecord(String measureUID) {
		return getCache().read(measureUID);
	}

	/**
	 * 连接设备
	 */
	public void connDev() {
		if (curRecord != null) {
			// The device name is the fixed prefix plus the measureUID from index 14 onward, so the
			// UID needs at least 14 characters.
			String deviceName = "mCloud-E-" + curRecord.getMeasureUID().substring(14);
			mEcgMonitor.open(deviceName);
		}
	}

	/**
	 * 检测连接状态
	 * 
	 * @return
	 */
	public int getStatus() {
		return mEcgMonitor.getStatus();
	}

	public void queryHeartRateSec(int pageId) {
		// Command id 57 is the one whose reply handleMessage stores as heart rates.
		mEcgMonitor.queryDetail(57, pageId);
	}

	final void downloadContactsRecord(int syncId, final ITaskCallback mOnRecordUpdated) {
		downloadRecord(syncId, new ITaskCallback() {

			@Override
			public void onComplete(int errorCode, Object data) {
				if (mEcgData != null) {
					// On success the record is stored, updated and opened in the data cache, the
					// caller is told, and segments are requested. A repeat of this download is
					// then scheduled 180000 ms (three minutes) later, so the contact record keeps
					// refreshing while the screen lives. A missing record gives code 10005.
					if (data != null && data instanceof Record) {
						Record entity = (Record) data;
						mEcgData.addRecord(entity);
						mEcgData.updateRecord(entity.getMeasureUID());
						mEcgData.openLocalRecordDetail(entity);
						curRecord = mEcgData.getRecord(entity.getMeasureUID());
						mOnRecordUpdated.onComplete(0, entity);
						// 拉取心率详图轮廓图
						downloadContactsSegments(entity, mOnSegmentUpdated);
						handler.sendEmptyMessageDelayed(DOWNLOAD_OTHER_DATA, 180000);
					} else
						mOnRecordUpdated.onComplete(10005, null);
				}
			}
		});
	}

	/**
	 * Fetches the newest ecg record of the given account using the current user's token. The
	 * callback gets the first record of the "down" array, or null with code 0 when that array is
	 * absent or empty; only a JSON error gives 10005.
	 */
	public static void downloadRecord(final int syncId, final ITaskCallback callback) {

		GetRecordTask task = new GetRecordTask(
				AccountProxy.getInstance().getCurrentAccount().getAccessToken(),
				"ecg",
				null,
				null,
				null,
				1,
				null,
				"desc",
				/*联系人id*/syncId);
		task.setTaskHost(new TaskHost() {

			@Override
			public final void onPostExecute(int status, BaseResult result) {
				super.onPostExecute(status, result);

				if (callback != null) {
					NetworkClientResult mResult = (NetworkClientResult) result;
					try {
						if (mResult.getResponseResult() != null && mResult.getResponseResult().has("down")) {
							List<Record> recordList = Record.createRecordList(mResult.getResponseResult().getJSONArray("down"), AccountProxy
									.getInstance().getCurrentAccount());
							if (recordList != null && recordList.size() > 0)
								callback.onComplete(0, recordList.get(0));
							else
								callback.onComplete(0, null);
						} else
							callback.onComplete(0, null);
					} catch (JSONException e) {
						// A parse failure is logged and reported to the callback with code 10005.
						e.printStackTrace();
						callback.onComplete(10005, null);
					}
				}
			}

		});
		task.execute();
	}

	public List<EcgSegment> getListsSegment() {
		return listsSegment;
	}

	/**
	 * 下载联系人记录的心电片段
	 * 
	 * @param record
	 * @param callback
	 */
	public void downloadContactsSegments(final Record record, final ITaskCallback callback) {
		// 处理子数据
		EcgRecordController eCon = (EcgRecordController) CloudMeasureModuleCentreRoot.getInstance()
				.obtainCurrent(MCloudDevice.ECG).getCacheController();
		eCon.ecgDownloadSegment(record.getMeasureUID(), record.getRecordID(), null, new TaskHost() {
			@Override
			public void onPostExecute(int status, BaseResult result) {
				switch (status) {
				case 0:
					NetworkClientResult mResult = (NetworkClientResult) result;
					if (mResult != null)
						try {
							JSONArray segmentArray = mResult.getResponseResult().getJSONArray("root");
							Account tmp = new Account();
							tmp.setId(syncId);// 确保关联到对方关联的用户UID，而不是自己用户UID
							listsSegment = EcgSegment.createEcgSegment(segmentArray, tmp);

							// The shared segment map is emptied before refilling, so it holds only
							// this record's segments, keyed by segment id; if an id repeats, the
							// last segment wins.
							mEcgData.mSegments.clear();
							for (EcgSegment segment : listsSegment) {
								segment.setMeasureUID(record.getMeasureUID());
								mEcgData.mSegments.put(segment.getSegmentId(), segment);
							}
							// The callback gets code 0 only on status 0 and a parse without
							// exceptions; otherwise it gets an error code.
							callback.onComplete(0, mEcgData.mSegments);
						} catch (Exception e) {
							e.printStackTrace();
							callback.onComplete(10005, null);
						}
					break;
				default:
					// A nonzero task status is passed to the callback unchanged.
					callback.onComplete(status, null);
					break;
				}
			}
		});
	}

	public void handleMessage(Message msg) {
		int commandId = 0;
		int recordId = 0;
		// Both the command id and the record id are packed into arg1 and read back through
		// EcgMonitor.
		commandId = EcgMonitor.getCommandId(msg.arg1);
		recordId = EcgMonitor.getRecordId(msg.arg1);

		switch (msg.what) {
		case 514:
			switch (EcgMonitor.getCommandId(msg.arg1)) {
			case EcgMonitor.MONITORING_INFO: {
				MachineState state = (MachineState) msg.obj;
				// The device start time is turned into milliseconds and divided by 1000 to compare
				// with the record's measure time; for example, 5000 ms becomes 5. Only on a match
				// does the record take the device record id.
				long startTime = IOUtils.intToDate(state.startTime).getTime();
				startTime = startTime / 1000;

				Record record = mEcgData.getCurrentRecord();

				if (startTime == record.getMeasureTime()) {
					record.deviceRecordId = (short) state.currentRecord;
				}

			}
				break;

			case 15:
				if (msg.obj instanceof Record[]) {
					mEcgData.addRecords((Record[]) msg.obj);
				}
				break;

			case 57: {
				// A reply is kept only when its record id matches the current record's device id,
				// so data for another record is dropped.
				if (msg.obj != null && mEcgData.getCurrentRecord().deviceRecordId == recordId) {
					HeartRate[] data = (HeartRate[]) msg.obj;
					mEcgData.addHeartRates(data);
				}
			}
				break;

			case 56: {
				if (msg.obj != null && mEcgData.getCurrentRecord().deviceRecordId == recordId) {
					Event[] list = (Event[]) msg.obj;
					mEcgData.addEvents(list, true);

				}
			}
				break;
			}

			break;

		case 515:
			switch (commandId) {
			case EcgMonitor.FETCH_FILE_LIST_END:
				curRecord = mEcgData.getCurrentRecord();
				if (curRecord != null && curRecord.deviceRecordId > 0) {
					int state = mEcgMonitor.getStatus();
					// This runs only in the monitored state. A record that is not dirty and
					// already has a heart-rate thumbnail is opened directly; otherwise its
					// abstract is queried first, and the end of that query updates the record in
					// the case below.
					if (state == EcgMonitor.STATE_MONITORED) {
						if (!curRecord.isDirty() && curRecord.heartRateThumbnail != null) {
							mEcgMonitor.openRecord(curRecord.deviceRecordId);
						} else {
							mEcgMonitor.queryAbstract(curRecord.deviceRecordId);
						}
					}
				}
				break;

			case EcgMonitor.FETCH_HEART_RATE_ABSTRACT_END: {
				Record currentRecord = mEcgData.getCurrentRecord();
				if (currentRecord != null) {
					mEcgData.updateRecord(currentRecord.getMeasureUID());
				}
			}

				break;
			}
			break;
		default:
			break;
		}
	}
}
