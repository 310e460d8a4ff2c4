/*
 * Manages the fetal heart history: it builds the list fragment and a cache bound to the current
 * account, and syncs records with the server. Before each paged load, if no measurement is
 * running, it first resolves leftover unfinished records by queuing them or deleting them. The
 * sync task sends the packed UID strings of cache sources 1001 and 1201. The upload and download
 * hooks match server items to local rows by measure UID. fillExpandData rebuilds month-grouped
 * statistics and per-month record lists for one year, newest month first, then notifies listeners
 * through cacheChanged.
 */
package com.sellarel.cloud.measure.fetalheart.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.controller.module.inf.measure.IMonthlyStatInterface;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.fetalheart.FetalHeartFragment;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.uselog.UseLogCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.Progress;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.data.bean.dbtable.UploadEntity;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.mcloud.upload.UploadCache;
import com.sellarel.mcloud.upload.UploadManager;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class FetalHeartController extends AbstractUsePagingTaskCacheController<FetalHeart, LongStepable, FetalHeartCache>
		implements IMonthlyStatInterface {

	public static final int MEASURE_TYPE_FETALHEART_LIST_HISTORY = 1001;

	public FetalHeartController() {
		// Every construction restarts pending attachment uploads for whichever account is current
		// at that moment.
		checkInCompleteTag();
	}

	/**
	 * Restarts the upload of attachments that were not completely uploaded.
	 */
	private void checkInCompleteTag() {
		Log.i(getClass().getSimpleName(), "--->\u521d\u59cb\u5316\u80ce\u5fc3\u63a7\u5236\u5668\uff0c\u68c0\u67e5\u672a\u4e0a\u4f20\u5b8c\u6210\u7684\u9644\u4ef6");
		// Each returned attachment is passed to UploadManager one at a time; a null or empty
		// result only logs.
		List<UploadEntity> entity = UploadCache.retrieveAttachment(AccountProxy.getInstance().getCurrentAccount(), 0, 1);

		if (entity != null && entity.size() > 0) {
			Log.d(getClass().getSimpleName(), "\u53d1\u73b0\u53ef\u4e0a\u4f20\u6587\u4ef6" + entity.size() + "\u4e2a");
			for (int i = 0; i < entity.size(); i++) {
				UploadManager.startUpload(entity.get(i));
			}
		} else
			Log.i(getClass().getSimpleName(), "--->\u672a\u53d1\u73b0\u9700\u8981\u4e0a\u4f20\u7684\u6587\u4ef6");
	}

	@Override
	protected Fragment createFragment(int fragmentId) {
		Fragment fragment = null;
		switch (fragmentId) {
		// Id 4097 produces a FetalHeartFragment wired back to this controller; any other id is
		// left to the base controller.
		case 4097:
			fragment = new FetalHeartFragment();
			((FetalHeartFragment) fragment).setController(this);
			break;
		default:
			fragment = super.createFragment(fragmentId);
			break;
		}
		return fragment;
	}

	@Override
	protected FetalHeartCache createCache() {
		FetalHeartCache instance = new FetalHeartCache();
		// The cache is bound to the account current at creation; onAccountChanged reloads local
		// data through firstReadLocalData.
		instance.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return instance;
	}

	@Override
	protected LongStepable getStepable(FetalHeart dataItem) {
		// Paging steps are keyed by each record's measure time.
		return new LongStepable(dataItem.getMeasureTime());
	}

	@Override
	protected boolean executeDataLoadingTask(int lastPage, Progress progress, final PullToRefreshBase<?> ptr, final TaskHost cloudTaskHost, Paging<LongStepable> currentPaging,
			FetalHeart data) {
		if (!CloudApplication.isFetalHeartMeasuring) {
			// Only tidy up unfinished records while no measurement is running
			checkFetalHeartInCompleteTag();
		}
		// The cleanup finishes before the base loading continues, so the rest of the load sees the
		// updated flags and the deletions.
		return super.executeDataLoadingTask(lastPage, progress, ptr, cloudTaskHost, currentPaging, data);
	}

	/**
	 * Marks unfinished records with heart rate data for upload and deletes the ones without data.
	 */
	protected synchronized void checkFetalHeartInCompleteTag() {
		int clearCount = 0, markCount = 0;
		// 1002 is the action flag that FetalHeartMeasureController.createFirstFetalHeart gives a
		// newly started record.
		List<FetalHeart> nullData = getCache().getSource(1002);
		if (nullData != null && nullData.size() > 0) {
			for (FetalHeart fetalHeart : nullData) {
				try {
					// A record counts as having data only if both the heart-rate list and the time
					// list are non-null and non-empty; for example, hr [140] with an empty time
					// list goes to the delete branch.
					if (fetalHeart.getHrArray() != null && fetalHeart.getHrArray().size() > 0 && fetalHeart.getHrTimeArray() != null && fetalHeart.getHrTimeArray().size() > 0) {
						fetalHeart.setStateFlag(1);
						// 1001 is also the flag appendFetalHeart sets on a finished measurement;
						// invalidate runs before flush so the changed fields are stored.
						fetalHeart.setActionFlag(1001);
						fetalHeart.invalidate();
						getCache().flush(fetalHeart);
					} else {
						fetalHeart.setStateFlag(2);
						fetalHeart.setActionFlag(1201);
						Log.d(getClass().getSimpleName(), ">>>#\u68c0\u67e5\u5230\u4e0d\u5408\u6cd5\u7684\u6570\u636e\uff1a" + fetalHeart.toString());

						UseLogCache useLogCache = new UseLogCache();
						// The record's use-log entry (type 5, looked up by account id and record
						// id) is removed before the record itself is deleted.
						useLogCache.delete(UseLogCache.queryForUseLog(AccountProxy.getInstance().getCurrentAccount().getId(), fetalHeart.getId().intValue(), 5));
						getCache().delete(fetalHeart);
						clearCount++;
					}
					// markCount counts both branches; if a record throws, its count is skipped and
					// the loop moves on to the next record.
					markCount++;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.d(getClass().getSimpleName(), ">>>#\u80ce\u5fc3\u672a\u5b8c\u6210\u72b6\u6001\u6709\uff1a" + nullData.size() + "--\u72b6\u6001\u8fc7\u6ee4\u6210\u529f\uff1a" + markCount + "\u4e2a,\u5176\u4e2d\u6570\u636e\u4e3a\u7a7a\uff0c\u4e0d\u9009\u62e9\u4e0a\u4f20\u7684\u4e2a\u6570\uff1a" + clearCount + "\u4e2a");
		}
	}

	@Override
	protected BaseGetControllerDataTask<FetalHeart> createGetDataTask(Object... paramsBeforeOnStartRefresh) {
		Integer stepableDirection = null;
		// The array must have at least two elements, because index 1 is read even when the
		// direction is absent.
		if (paramsBeforeOnStartRefresh[1] != null)
			stepableDirection = (Integer) (paramsBeforeOnStartRefresh[1]);
		Account account = AccountProxy.getInstance().getCurrentAccount();

		String access_token = null;
		// With no current account, the task gets a null token.
		if (account != null)
			access_token = account.getAccessToken();
		// Sources 1001 and 1201 match the action flags this controller sets on finished records
		// and on records to delete from the cloud.
		String measureUIDs = getCache().getSourcePacked(1001);
		String errorUIDs = getCache().getSourcePacked(1201);
		return new SynchronizationCacheTask<FetalHeart>(null, access_token, this, "fh", measureUIDs, errorUIDs, null, null, stepableDirection);
	}

	/**
	 * @param year
	 * @return [{month=6, all_count=4, exception_count=0},{month=5, all_count=5, exception_count=0}]
	 */
	public List<HashMap<String, String>> getFetalHeartRecord(Integer year) {
		return getCache().readStatListByYear(year);
	}

	public Long getFirstMeasureTime() {
		return getCache().readFirstMeasureTime();
	}

	@Override
	protected void onAccountChanged(Account account) {
		super.onAccountChanged(account);
		firstReadLocalData();
	}

	@Override
	protected FetalHeart checkNecessaryParamsUploadBackground(FetalHeart target) {
		// The base check runs first; its return value is ignored, so only its side effects on
		// target count.
		super.checkNecessaryParamsUploadBackground(target);

		String uid = target.getMeasureUID();
		// The record id is read before target may be swapped for the local row, so the server's id
		// ends up on whichever object is returned.
		int recordId = target.getRecordID();

		// Continue with the locally stored record when there is one, keeping the record id from the server
		FetalHeart localItem = getCache().queryForMeasureUID(uid);
		if (localItem != null)
			target = localItem;
		target.setRecordID(recordId);

		Integer abnormalState = target.getAbnormal();
		// The abnormal state is recomputed only if it is null or 0; when no rule matches, it stays
		// 0.
		if (abnormalState == null || abnormalState == 0) {
			Rule rule = RuleController.getInstance().getRulebyData(target);
			abnormalState = rule == null ? 0 : rule.getState().intValue();
			target.setAbnormal(abnormalState);
		}
		target.setStateFlag(2);
		// ACTION_UPLOAD is 1000, together with state flag 2.
		target.setActionFlag(ACTION_UPLOAD);

		return target;
	}

	@Override
	protected FetalHeart checkNecessaryParamsDownloadBackground(FetalHeart target) {
		Log.d("esspresso", "checkNecessaryParamsDownloadBackground++++++++++++");
		Log.d("esspresso", "[id:"+ target.getId() + " ,recordId:"+ target.getRecordID() + " ,addr:"+ target.getWavAddress()+ " ]");
		
		FetalHeart localItem = getCache().queryForMeasureUID(target.getMeasureUID());
		if (localItem == null) {
			Log.d("esspresso", "\u672c\u5730\u672a\u5b58\u5728\u6570\u636e");
		} else {
			Log.d("esspresso", "local [id:"+ localItem.getId() + " ,recordId:"+ localItem.getRecordID() + " ,addr:"+ localItem.getWavAddress()+ " ]");
			// Keep the local wav file address
			target.setWavAddress(localItem.getWavAddress());
		}
		
		FetalHeart result = super.checkNecessaryParamsDownloadBackground(target);
		Log.d("esspresso", "[id:"+ target.getId() + " ,recordId:"+ target.getRecordID() + " ,addr:"+ target.getWavAddress()+ " ]");
		Log.d("esspresso", "-----checkNecessaryParamsDownloadBackground-----");
		return result;
	}
	

	@Override
	public int getMonthlyIndicator() {
		return R.drawable.ic_cardiac;
	}

	@Override
	public int getMonthlyAllCounts(Integer year, Integer month) {
		return getCache().readMonthMeasureCounts(year, month);
	}

	@Override
	public int getMonthlyExceptionCounts(Integer year, Integer month) {
		// Returns zero for every year and month.
		return 0;
	}

	@Deprecated
	public List<MeasureStatistical> getGroupData() {
		return getCache().getGroupData();
	}

	@Deprecated
	public List<List<FetalHeart>> getChildData() {
		return getCache().getChildData();
	}

	public void fillExpandData(long limitTime) {
		// Both lists are cleared first, so with no first measure time the result is empty, yet
		// cacheChanged still fires.
		getCache().clearChildData();
		getCache().clearGroupData();

		Calendar limitCalendar = Calendar.getInstance();
		Calendar currentDate = Calendar.getInstance();
		limitCalendar.setTimeInMillis(limitTime);

		int year = limitCalendar.get(Calendar.YEAR);
		int maxMonth = limitCalendar.get(Calendar.MONTH) + 1;

		Integer firstMonthInYear = getFirstMonth(limitTime);
		if (firstMonthInYear != null) {
			List<HashMap<String, String>> stat = getFetalHeartRecord(year);

			if (stat != null && stat.size() > 0) {

				// Earlier years are shown up to December
				if (currentDate.get(Calendar.YEAR) > year) {
					// Example: the limit falls in March of a past year and the first measure was
					// in June of that year; maxMonth becomes 12 and the loop fills months 12 down
					// to 6.
					maxMonth = 12;
				}

				// If the first month comes after maxMonth in the same year, nothing is added.
				for (int i = maxMonth; i >= firstMonthInYear; i--) {
					fillGroupData(stat, year, i);
					// Group and child entries are appended in pairs, so they line up by position
					// for each month.
					fillChildData(i, year);
				}
			}
		}
		cacheChanged();
	}

	private Integer getFirstMonth(long limitTime) {
		Calendar srcCalendar = Calendar.getInstance();
		srcCalendar.setTimeInMillis(limitTime);

		Calendar firstCalendar = Calendar.getInstance();
		Integer result = null;
		if (getFirstMeasureTime() != null) {
			// The stored first measure time is multiplied by 1000 before setTimeInMillis, so it is
			// treated as seconds.
			firstCalendar.setTimeInMillis(getFirstMeasureTime() * 1000l);
			if (firstCalendar.get(Calendar.YEAR) == srcCalendar.get(Calendar.YEAR)) {
				// Calendar.MONTH is zero-based, so 1 is added to give 1 to 12; a first measure in
				// any other year starts at month 1.
				result = firstCalendar.get(Calendar.MONTH) + 1;
			} else {
				result = 1;
			}
		}
		return result;
	}

	private void fillGroupData(List<HashMap<String, String>> stat, int year, int month) {
		MeasureStatistical ms = null;
		ms = new MeasureStatistical();
		ms.setMeasureMonth(TimeUtils.StringConcatenation((month)));
		ms.setMeasureMonthStart(TimeUtils.getFirstdayMonth(year + "-" + month));
		// The month is joined unpadded, for example "Y-6", to get that month's first and last day.
		ms.setMeasureMonthEnd(TimeUtils.getLastdayMonth(year + "-" + month));
		// The index runs from 0 upward, so entries are scanned in list order and a later match
		// overwrites an earlier one; with no match, the counts stay unset.
		for (int i = stat.size() - 1; i >= 0; i--) {
			if (Integer.valueOf(stat.get(stat.size() - 1 - i).get("month")) == month) {
				String count = stat.get(stat.size() - 1 - i).get("all_count");
				String excount = stat.get(stat.size() - 1 - i).get("exception_count");
				ms.setMeasureSumTimes(count);
				ms.setMeasureExceptionTimes(excount);
			}
		}
		getCache().addGroupDataItem(ms);
	}

	private void fillChildData(int month, int year) {
		// The list is added exactly as read, including when it is null.
		List<FetalHeart> fetalHeartsList = getCache().readMonthlyAllData(year, month);
		Log.v(getClass().getSimpleName(), "fillChildData:(" + year + ":" + month + ")" + (fetalHeartsList != null ? fetalHeartsList.size() : 0));
		getCache().addChildDataItem(fetalHeartsList);
	}

	/**
	 * @param measureUid
	 *            measure UID of the record
	 * @return FetalHeart the stored record, or null
	 */
	public FetalHeart getMeasureFetalHeart(String measureUid) {
		return getCache().queryForMeasureUID(measureUid);
	}

	public void deleteCloudFetalHeart(FetalHeart fetalHeart, long lastDataTime, ITaskCallback callback) {
		// A null record does nothing, and the callback is not called.
		if (fetalHeart != null) {
			fetalHeart.setBelongAccount(getAccountAttached());
			// 列表的行可能读于上传之前，记录id以库中的为准
			FetalHeart stored = getCache().queryForMeasureUID(fetalHeart.getMeasureUID());
			if (stored != null)
				fetalHeart.setRecordID(stored.getRecordID());
			// Records known to the server are marked for cloud deletion, others are deleted locally
			if (fetalHeart.getRecordID() != null) {
				fetalHeart.setStateFlag(1);
				// Action 1201 is the source that createGetDataTask packs as errorUIDs, so the
				// cloud copy is deleted on the next sync.
				fetalHeart.setActionFlag(1201);

				fetalHeart.invalidate();

				getCache().flush(fetalHeart);
			} else {
				// A record with no server id is deleted only from local storage.
				getCache().delete(fetalHeart);
			}

			// Both branches remove the record through the cache and then rebuild the expandable
			// data from lastDataTime.
			getCache().remove(fetalHeart);

			fillExpandData(lastDataTime);

			PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, fetalHeart);
			// getId must be non-null here, since it is unboxed with intValue.
			PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", fetalHeart.getId().intValue(), 5);

			if (callback != null)
				callback.onComplete(11403, null);
		}
	}

	private static final int ACTION_UPLOAD = 1000;

	/**
	 * Removes target from the cache and then notifies listeners through the base cacheChanged.
	 */
	public void flushChanged(FetalHeart target) {
		getCache().remove(target);
		super.cacheChanged();

	}
}
