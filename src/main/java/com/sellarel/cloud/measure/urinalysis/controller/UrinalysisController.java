/*
 * Controls the cached urinalysis history for the current account. It pages records from local and
 * server sources, builds month groups for an expandable view, and prepares records for upload or
 * deletion. fillExpandData is the hub: it clears the cache's group and child lists, then adds one
 * statistics group and the matching record list per month from the start month down to the first
 * measured month, so group i and child list i describe the same month. Deletion rebuilds these
 * lists and fires refresh events afterwards.
 */
package com.sellarel.cloud.measure.urinalysis.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.controller.module.inf.measure.IMonthlyStatInterface;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.urinalysis.UrinalysisFragment;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.RuleController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class UrinalysisController extends AbstractUsePagingTaskCacheController<Urinalysis, LongStepable, UrinalysisCache>
		implements IMonthlyStatInterface {

	@Override
	protected Fragment createFragment(int fragmentId) {
		// The superclass method runs first for every id. Id 4097 then gets a UrinalysisFragment
		// bound to this controller, while any other id calls the superclass again and returns that
		// result.
		super.createFragment(fragmentId);
		switch (fragmentId) {
		case 4097:
			UrinalysisFragment urinalysisFragment = new UrinalysisFragment();
			urinalysisFragment.setController(this);
			return urinalysisFragment;
		default:
			return super.createFragment(fragmentId);
		}
	}

	@Override
	protected UrinalysisCache createCache() {
		return new UrinalysisCache();
	}

	@Override
	protected LongStepable getStepable(Urinalysis lastData) {
		// Paging continues from the measure time of the last loaded record, so lastData must not
		// be null.
		LongStepable longStepable = new LongStepable(lastData.getMeasureTime());
		return longStepable;
	}

	@Override
	protected BaseGetControllerDataTask<Urinalysis> createGetDataTask(Object... params) {
		// The start index is always 0. params must hold at least two entries, and the second, when
		// present, is the page size; otherwise size stays null.
		Integer from = 0, size = null;
		if (params[1] != null) {
			size = (Integer) params[1];
		}

		Account tmpAccount = AccountProxy.getInstance().getCurrentAccount();

		String accessToken = tmpAccount != null ? tmpAccount.getAccessToken() : null;
		// Codes 1001 and 1201 match the action flags this code gives new records and records
		// awaiting deletion.
		String sourcePackedLocal = getCache().getSourcePacked(1001);
		String sourcePackedDeleted = getCache().getSourcePacked(1201);

		SynchronizationCacheTask<Urinalysis> task = new SynchronizationCacheTask<>(null, accessToken, this, "ua", sourcePackedLocal, sourcePackedDeleted, null, from, size);
		return task;
	}

	@Override
	protected void onAccountChanged(Account account) {
		super.onAccountChanged(account);
		firstReadLocalData();
	}

	// 填充数据相关
	public List<MeasureStatistical> getGroupData() {
		return getCache().getGroupData();
	}

	public List<List<Urinalysis>> getChildData() {
		return getCache().getChildData();
	}

	public void fillExpandData(long measureTime) {
		getCache().clearChildData();
		getCache().clearGroupData();
		List<HashMap<String, String>> mGroupData = null;

		// 获取当前年份和月份
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());

		Calendar selectTime = Calendar.getInstance();
		selectTime.setTimeInMillis(measureTime);

		// Year and month come from the selected time. The current time only decides where the
		// months start.
		int currentYear = selectTime.get(Calendar.YEAR);
		int currentMonth = selectTime.get(Calendar.MONTH) + 1;// get循环应该是从0到11
		Integer mFirstMonth = getFirstMonth(measureTime);

		// mFirstMonth为空表示本年没有数据
		if (mFirstMonth != null) {
			mGroupData = getUrinalysisRecord(currentYear);
			if (mGroupData != null && mGroupData.size() > 0) {
				// A past year starts at December, while the current year starts at the selected
				// month. For example, selected month 5 of this year with a first measurement in
				// month 2 gives groups 5, 4, 3, 2.
				int startMonth = 12;
				if (now.get(Calendar.YEAR) > currentYear) {
					startMonth = 12;
				} else {
					startMonth = currentMonth;
				}
				for (int i = startMonth; i >= mFirstMonth; i--) {
					fillGroupData(mGroupData, currentYear, i);
					fillChildData(i, currentYear);
				}
			}

		}
		// This fires even when nothing was filled, so listeners see the cleared lists.
		cacheChanged();
	}

	/**
	 * Returns null only when there is no first measure time. The stored seconds are scaled to
	 * milliseconds. The result is that measurement's month (1 to 12) if it falls in the selected
	 * year, and 1 for any other year.
	 */
	private Integer getFirstMonth(long measureTime) {
		Calendar selectTime = Calendar.getInstance();
		selectTime.setTimeInMillis(measureTime);

		Calendar firsttime = Calendar.getInstance();
		int firstMonth = -1;
		if (getFirstMeasureTime() == null) {
			return null;
		}
		firsttime.setTimeInMillis(getFirstMeasureTime() * 1000);
		// 是不是第一次测量的时间，如果是：要判断时间是不是和当前时间一致，然后得到月份
		if (firsttime.get(Calendar.YEAR) == selectTime.get(Calendar.YEAR)) {
			firstMonth = firsttime.get(Calendar.MONTH) + 1;
		} else {
			firstMonth = 1;
		}
		return firstMonth;
	}

	/**
	 * Builds one month group with its label and its first and last day. It then copies the all and
	 * exception counts from the yearly statistics row whose month matches; with no match the
	 * counts stay unset.
	 */
	private void fillGroupData(List<HashMap<String, String>> mGroupData, int currentYear, int currentMonth) {
		MeasureStatistical groupItem = new MeasureStatistical();
		groupItem.setMeasureMonth(TimeUtils.StringConcatenation(currentMonth));
		groupItem.setMeasureMonthStart(TimeUtils.getFirstdayMonth(currentYear + "-" + currentMonth));
		groupItem.setMeasureMonthEnd(TimeUtils.getLastdayMonth(currentYear + "-" + currentMonth));

		// The index size - 1 - j walks the rows front to back: with 3 rows, j = 2, 1, 0 reads rows
		// 0, 1, 2, so a later matching row overwrites an earlier one.
		for (int j = mGroupData.size() - 1; j >= 0; j--) {
			// The Integer is unboxed against the int, so months compare by value. A missing or
			// non-numeric month value throws.
			if (Integer.valueOf(mGroupData.get(mGroupData.size() - 1 - j).get("month")) == currentMonth) {

				groupItem.setMeasureSumTimes(mGroupData.get(mGroupData.size() - 1 - j).get("all_count"));
				groupItem.setMeasureExceptionTimes(mGroupData.get(mGroupData.size() - 1 - j).get("exception_count"));
			}
		}
		getCache().addGroupDataItem(groupItem);
	}

	private void fillChildData(int i, int currentYear) {

		List<Urinalysis> temp = new ArrayList<Urinalysis>();

		// The empty list created above is replaced by whatever the cache returns for that month.
		temp = getMonthlyAllData(currentYear, i);

		getCache().addChildDataItem(temp);
	}

	@Override
	public int getMonthlyIndicator() {
		return R.drawable.myxinyunview_ic_bloodpressure;
	}

	@Override
	public int getMonthlyAllCounts(Integer year, Integer month) {
		return getCache().readMonthMeasureCounts(year, month);
	}

	@Override
	public int getMonthlyExceptionCounts(Integer year, Integer month) {
		return getCache().readMonthMeasureExceptionCounts(year, month);
	}

	// 获取本年的月份总数据
	public List<HashMap<String, String>> getUrinalysisRecord(Integer currentYear) {
		return getCache().readStatListByYear(currentYear);
	}

	// 获取本月总数据数据
	public List<Urinalysis> getMonthlyLimitData(Integer year, Integer month) {
		return getCache().readMonthlyLimitData(year, month);
	}

	public List<HashMap<String, String>> getYearMonthAbnormal(Integer year, Integer month) {
		return getCache().readStatListByMonth(year, month);
	}

	// 获取本月最大血压数据
	public Urinalysis getYearMonthMaxPressure(Integer year, Integer month) {
		return getCache().readYearMonthMaxPressure(year, month);
	}

	// 获取本月全部数据
	public List<Urinalysis> getMonthlyAllData(Integer year, Integer month) {
		return getCache().readMonthlyAllData(year, month);
	}

	// 获取尿检仪数据
	public Urinalysis getMeasureUrinalysis(String uid) {
		return getCache().queryForMeasureUID(uid);
	}

	public Long getFirstMeasureTime() {
		return getCache().readFirstMeasureTime();
	}

	/**
	 * 用本地缓存中的记录补全上传所需的数据：记录ID、异常状态、状态标志和操作标志。
	 */
	@Override
	protected Urinalysis checkNecessaryParamsUploadBackground(Urinalysis urinalysis) {
		super.checkNecessaryParamsUploadBackground(urinalysis);
		String mUid = urinalysis.getMeasureUID();
		int mRecordId = urinalysis.getRecordID();
		// Only the record ID is kept from the passed object. All other fields come from the cached
		// row with the same UID, when there is one.
		Urinalysis local = getCache().queryForMeasureUID(mUid);
		if (local != null)
			urinalysis = local;
		// Restored after the swap, so the caller's record ID replaces the cached one.
		urinalysis.setRecordID(mRecordId);

		final Integer mAbNormal = urinalysis.getAbnormal();
		// A missing or zero abnormal state is recomputed by the rule controller from the record's
		// own data.
		if (mAbNormal == null || mAbNormal == 0) {
			urinalysis.setAbnormal(RuleController.getInstance().getRulebyData(urinalysis).getState());
		}

		// These are set after any swap, so the returned object always carries state flag 2 and
		// action flag 1000.
		urinalysis.setStateFlag(2);
		urinalysis.setActionFlag(1000);

		return urinalysis;
	}

	/**
	 * 删除云端尿检数据
	 * 
	 * @param mUrinalysis
	 * @param currentTimeMillis
	 * @param taskhost
	 */
	public void deleteCloudUrinalysis(Urinalysis mUrinalysis, long currentTimeMillis, ITaskCallback taskhost) {
		// Null input does nothing, and the callback is then not called.
		if (mUrinalysis != null) {
			mUrinalysis.setBelongAccount(getAccountAttached());
			// 列表的行可能读于上传之前，记录id以库中的为准
			Urinalysis stored = getCache().queryForMeasureUID(mUrinalysis.getMeasureUID());
			if (stored != null)
				mUrinalysis.setRecordID(stored.getRecordID());
			// 已上传到服务器的数据仅标记为待删除，未上传的数据直接从本地删除。
			if (mUrinalysis.getRecordID() != null) {
				// State 1 with action 1201 is written back through flush so the pending deletion
				// is kept in storage.
				mUrinalysis.setStateFlag(1);
				mUrinalysis.setActionFlag(1201);
				mUrinalysis.invalidate();
				getCache().flush(mUrinalysis);
			} else {
				getCache().delete(mUrinalysis);
			}
			// Both branches also drop the record from the in-memory cache before the month lists
			// are rebuilt for the given time.
			getCache().remove(mUrinalysis);

			fillExpandData(currentTimeMillis);

			// The record's id must be non-null here because intValue is called on it.
			PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event",
					mUrinalysis.getId().intValue(), 12);
			PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null,
					mUrinalysis);
			if (taskhost != null) {
				// Code 11403 is reported only after the cache, the month lists and both events are
				// updated.
				taskhost.onComplete(11403, null);
			}
		}
	}
}
