/*
 * Syncs "bp" records with the server through a paging cache task and gives the screens their data.
 * The fragment for type 4097 is created here with this controller attached. fillExpandData
 * rebuilds the cache's month groups and per-month record lists for one year.
 * deleteCloudBloodPressure either marks a record for server deletion or removes it locally, then
 * rebuilds the groups and fires a property change. The group and child lists live in the cache and
 * are read back through getGroupData and getChildData.
 */
package com.sellarel.cloud.measure.bloodpressure.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureFragment;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 血压数据控制器：与服务器同步"bp"记录，提供首页列表与按月分组的历史列表。
 */
public class BloodPressureController extends AbstractUsePagingTaskCacheController<BloodPressure, LongStepable, BloodPressureCache> {

	@Override
	protected Fragment createFragment(int type) {
		// Only type 4097 is built here; every other type goes to the superclass.
		if (type == 4097) {
			BloodPressureFragment fragment = new BloodPressureFragment();
			fragment.setController(this);
			return fragment;
		}
		return super.createFragment(type);
	}

	@Override
	protected LongStepable getStepable(BloodPressure item) {
		// Paging steps are keyed on each record's measure time.
		return new LongStepable(item.getMeasureTime());
	}

	/**
	 * params[1]为分页方向，交给同步任务
	 */
	@Override
	protected BaseGetControllerDataTask<BloodPressure> createGetDataTask(Object... params) {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		// A null token is passed when no account is signed in. Records packed under 1001 and the
		// pending-delete 1201 records go up with the sync. params needs an Integer at index 1.
		return new SynchronizationCacheTask<BloodPressure>(null, account != null ? account.getAccessToken() : null, this, "bp",
				getCache().getSourcePacked(1001), getCache().getSourcePacked(1201), null, null, (Integer) params[1]);
	}

	@Override
	protected BloodPressureCache createCache() {
		return new BloodPressureCache();
	}

	@Override
	protected void onAccountChanged(Account newAccount) {
		super.onAccountChanged(newAccount);
		// Local data is read again after the account switch.
		firstReadLocalData();
	}

	public List<MeasureStatistical> getGroupData() {
		return getCache().getGroupData();
	}

	public List<List<BloodPressure>> getChildData() {
		return getCache().getChildData();
	}

	public Long getFirstMeasureTime() {
		return getCache().readFirstMeasureTime();
	}

	public BloodPressure getMeasureBloodPressure(String measureUID) {
		return getCache().queryForMeasureUID(measureUID);
	}

	/**
	 * 按月重建millis所在年份的分组：从本月（往年为12月）到首次测量的月份，新的在前。
	 */
	public void fillExpandData(long millis) {
		getCache().clearGroupData();
		getCache().clearChildData();
		Calendar selected = Calendar.getInstance();
		selected.setTimeInMillis(millis);
		int year = selected.get(Calendar.YEAR);
		Long first = getFirstMeasureTime();
		if (first != null) {
			Calendar firstTime = Calendar.getInstance();
			// The stored first measure time is in seconds, so it is scaled to milliseconds.
			firstTime.setTimeInMillis(first * 1000);
			// If the first measurement is in March of the selected year, grouping starts at 3; for
			// a later year it starts at 1.
			int from = firstTime.get(Calendar.YEAR) == year ? firstTime.get(Calendar.MONTH) + 1 : 1;
			// For a past year the range ends at December. Otherwise it ends at the selected month,
			// e.g. June gives 6.
			int to = TimeUtils.getCurrentYear() > year ? 12 : selected.get(Calendar.MONTH) + 1;
			List<HashMap<String, String>> stats = getCache().readStatListByYear(year);
			// Newest first: from 3 to 6 adds the groups 6, 5, 4, 3.
			for (int month = to; month >= from; month--) {
				MeasureStatistical group = new MeasureStatistical();
				group.setMeasureMonth(TimeUtils.StringConcatenation(month));
				group.setMeasureMonthStart(TimeUtils.getFirstdayMonth(year + "-" + month));
				group.setMeasureMonthEnd(TimeUtils.getLastdayMonth(year + "-" + month));
				for (HashMap<String, String> stat : stats) {
					// A month with no stat row keeps the group's default counts.
					if (Integer.valueOf(stat.get("month")) == month) {
						group.setMeasureSumTimes(stat.get("all_count"));
						group.setMeasureExceptionTimes(stat.get("exception_count"));
					}
				}
				getCache().addGroupDataItem(group);
				// Each child list is added right after its group, so index i in the children
				// belongs to group i.
				getCache().addChildDataItem(getCache().readMonthlyAllData(year, month));
			}
		}
		// Listeners are notified even when there is no first measure time and the groups stay
		// empty.
		cacheChanged();
	}

	/**
	 * 已上传的记录标记为待删除（1201），下次同步时在服务器删除；未上传的直接删除。
	 */
	public void deleteCloudBloodPressure(BloodPressure item, long millis, ITaskCallback callback) {
		if (item == null)
			return;
		item.setBelongAccount(getAccountAttached());
		// 列表的行可能读于上传之前，记录id以库中的为准
		BloodPressure stored = getCache().queryForMeasureUID(item.getMeasureUID());
		if (stored != null)
			item.setRecordID(stored.getRecordID());
		if (item.getRecordID() != null) {
			item.setStateFlag(1);
			item.setActionFlag(1201);
			item.invalidate();
			getCache().flush(item);
		} else {
			getCache().delete(item);
		}
		// The record leaves the in-memory list in both branches.
		getCache().remove(item);
		fillExpandData(millis);
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, item);
		if (callback != null)
			callback.onComplete(11403, null);
	}
}
