/*
 * Controller for urinary-production records built on a paging cache controller. It creates the
 * fragment, the sync task and the account-bound cache, and it exposes cache reads by time range,
 * by UID and by year or month. fillExpandData rebuilds the cache's per-month group list and child
 * data, from the newest month back to the first month with data, and then calls cacheChanged.
 * deleteCloudUp flags or deletes a record, rebuilds those statistics and fires refresh events.
 */
package com.sellarel.cloud.measure.urinaproduction.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.controller.module.inf.measure.IMonthlyStatInterface;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionFragment;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

/**
 * 尿量控制器
 */
public class UrinaryProductionController extends
		AbstractUsePagingTaskCacheController<UrinaryProduction, LongStepable, UrinaryProductionCache> implements IMonthlyStatInterface {

	/**
	 * The super call's result is discarded; id 4097 yields a UrinaryProductionFragment bound to
	 * this controller, and any other id falls back to the super result.
	 */
	@Override
	protected Fragment createFragment(int objectId) {
		super.createFragment(objectId);

		Fragment f = null;
		switch (objectId) {
		case 4097:
			f = new UrinaryProductionFragment();
			((UrinaryProductionFragment) f).setController(this);
			break;

		default:
			f = super.createFragment(objectId);
			break;
		}
		return f;
	}

	/**
	 * Steps by measure time, the same per-record value the chart multiplies by 1000 to plot.
	 */
	@Override
	protected LongStepable getStepable(UrinaryProduction t) {
		return new LongStepable(t.getMeasureTime());
	}

	@Override
	protected BaseGetControllerDataTask<UrinaryProduction> createGetDataTask(
			Object... extra) {

		// extra must have at least two elements; extra[1] is the page index and may be null.
		Integer pageIndex = null;

		if (extra[1] != null) {
			pageIndex = (Integer) extra[1];
		}

		// The token stays null when there is no current account.
		String token = null;
		Account account = AccountProxy.getInstance().getCurrentAccount();
		if (account != null) {
			token = account.getAccessToken();
		}

		// The codes 1001 and 1201 are the same action flags set on new records in
		// UrinaryProductionResultController and on deleted ones in deleteCloudUp.
		String packUpdate = getCache()
				.getSourcePacked(1001);
		String packDelete = getCache()
				.getSourcePacked(1201);

		return new SynchronizationCacheTask<UrinaryProduction>(null, token, this,
				"up", packUpdate,
				packDelete, null, null, pageIndex);
	}

	/**
	 * The cache is bound to the account that is current when it is created.
	 */
	@Override
	protected UrinaryProductionCache createCache() {
		UrinaryProductionCache cache = new UrinaryProductionCache();
		cache.setAccountAttached((AccountProxy.getInstance()
				.getCurrentAccount()));
		return cache;
	}

	@Override
	protected void onAccountChanged(Account account) {
		super.onAccountChanged(account);
	}

	/**
	 * start and end go straight to cache.read; the chart passes millisecond values.
	 */
	public List<UrinaryProduction> requireData(long start, long end) {
		UrinaryProductionCache cache = getCache();

		List<UrinaryProduction> tmp = cache.read(start, end);
		return tmp;
	}

	public UrinaryProduction getMeasureUrinaryProduction(String uid) {
		return getCache().queryForMeasureUID(uid);
	}

	/****************************************************** 扩展列表 ******************************************************************/

	/**
	 * 获取最新的统计组数据Collection （完整数据的TreeMap Collection）
	 */
	public List<MeasureStatistical> getGroupData() {
		return getCache().getGroupData();
	}

	/**
	 * 获取统计组关联的统计子数据Collection
	 */
	public List<TreeMap<UrinaryProduction, List<UrinaryProduction>>> getChildYearData() {
		return getCache().getYnearChildData();
	}

	/**
	 * 填充统计数据所有数据
	 */
	public void fillExpandData(long timeStamp) {
		// 清除 childMap and groupList
		getCache().clearChildYearData();
		// Groups and children are both cleared so the two lists are refilled together and keep the
		// same order.
		getCache().clearGroupData();
		Calendar c = Calendar.getInstance();
		Calendar now = Calendar.getInstance();
		c.setTimeInMillis(timeStamp);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;

		Integer firstMonth = getFirstMonth(timeStamp);
		if (firstMonth != null) {
			List<HashMap<String, String>> mStatisticalList = getUrinaryProductionByYear(year);
			if (mStatisticalList != null && mStatisticalList.size() > 0) {
				// For a past year the loop starts at December, otherwise at the month of
				// timeStamp, and runs down to firstMonth. For example, May of the current year
				// with first data in February visits 5, 4, 3, 2, adding one group and one child
				// for each month.
				int indexMonth = (now.get(Calendar.YEAR) > year) ? 12 : month;
				for (int i = indexMonth; i >= firstMonth; i--) {
					fillGroupData(mStatisticalList, year, i);
					fillChildData(i, year);
				}
			}
		}
		// Called even when nothing was filled, so listeners also see the cleared lists.
		cacheChanged();
	}

	/**
	 * @param timeStamp
	 * @return 获取最近有数据的月份
	 */
	private Integer getFirstMonth(long timeStamp) {
		// Returns null when there is no first measure time. Otherwise, if the first measurement
		// falls in the same year as timeStamp, it returns that measurement's 1-based month, and 1
		// for any other year.
		Calendar current = Calendar.getInstance();
		Calendar co = Calendar.getInstance();
		current.setTimeInMillis(timeStamp);
		Integer firstMonth;
		Long timeStampStart = getFirstMeasureTime();
		if (timeStampStart == null) {
			return null;
		} else {
			co.setTimeInMillis(timeStampStart * 1000l);
			if (co.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
				firstMonth = co.get(Calendar.MONTH) + 1;
			} else {
				firstMonth = 1;
			}
		}
		return firstMonth;
	}

	/**
	 * 查询某一年每个有测量数据的月份的起始时间戳与测量次数
	 */
	public List<HashMap<String, String>> getUrinaryProductionByYear(Integer year) {
		return getCache().readStatListByYear(year);
	}

	/**
	 * 填入GroupData
	 */
	private void fillGroupData(List<HashMap<String, String>> mStatisticalList,
			int year, int i) {
		// 计算该月最大最小日期：
		MeasureStatistical statistical = new MeasureStatistical();
		// Month start and end are computed from a "year-month" string such as "2-3"-style year and
		// month joined by a dash.
		statistical.setMeasureMonth(TimeUtils.StringConcatenation(i));
		statistical.setMeasureMonthStart(TimeUtils.getFirstdayMonth(year + "-" + i));
		statistical.setMeasureMonthEnd(TimeUtils.getLastdayMonth(year + "-" + i));
		// 通过遍历该年的月统计数据，统计该月期间的测量次数等信息。
		for (int j = mStatisticalList.size() - 1; j >= 0; j--) {
			// Entries are visited from first to last, and every entry whose "month" equals i
			// overwrites the total count, so the last match wins. Exception times are always "00",
			// and the group is added even when no entry matches.
			if (Integer.valueOf(mStatisticalList.get(mStatisticalList.size() - 1 - j).get("month")) == i) {
				statistical.setMeasureSumTimes(mStatisticalList.get(mStatisticalList.size() - 1 - j).get("all_count"));
				statistical.setMeasureExceptionTimes("00");
			}
		}
		getCache().addGroupDataItem(statistical);
	}

	/**
	 * 填入ChildData
	 */
	private void fillChildData(int i, int year) {
		TreeMap<UrinaryProduction, List<UrinaryProduction>> items = getMonthlyAllData(
				year, i);
		getCache().addChildYearDataItem(items);
	}

	/**
	 * 返回某一时间点后的统计数据，TreeMap<日，List<次，尿量Instance>>:{每一天包含的测量数据时间戳},tree:{日}
	 */
	public TreeMap<UrinaryProduction, List<UrinaryProduction>> getMonthlyAllData(
			Integer year, Integer month) {
		return getCache().readMonthlyAllData(year, month);
	}

	/**
	 * 获取第一条测量数据的时间戳
	 */
	public Long getFirstMeasureTime() {
		return getCache().readFirstMeasureTime();
	}

	/**
	 * All three IMonthlyStatInterface methods return the constant 0 here.
	 */
	@Override
	public int getMonthlyIndicator() {
		return 0;
	}
	
	@Override
	public int getMonthlyAllCounts(Integer year, Integer i) {
		return 0;
	}
	
	@Override
	public int getMonthlyExceptionCounts(Integer year, Integer i) {
		return 0;
	}
	
	/**
	 * 删除尿量
	 */
	public void deleteCloudUp(UrinaryProduction t, long time, final ITaskCallback callback) {
		// A null record does nothing, and the callback is not called.
		if (t != null) {
			t.setBelongAccount(getAccountAttached());
			// 列表的行可能读于上传之前，记录id以库中的为准
			UrinaryProduction stored = getCache().queryForMeasureUID(t.getMeasureUID());
			if (stored != null)
				t.setRecordID(stored.getRecordID());
			// A record with a record id is kept, set to action flag 1201 and flushed, so the sync
			// task can pack it through getSourcePacked(1201). A record without one is deleted from
			// the cache. In both cases it is then passed to cache.remove.
			if (t.getRecordID() != null) {
				t.setStateFlag(1);
				t.setActionFlag(1201);
				t.invalidate();
				getCache().flush(t);
			} else {
				getCache().delete(t);
			}
			getCache().remove(t);

			// 刷新统计列表数据
			fillExpandData(time);

			// 告知主界面区域代理对于数据进行更新
			PropertyCenter.getInstance().firePropertyChange(
					"property_refresh_my_modules", null, t);

			// 通知使用记录更新数据
			PropertyCenter.getInstance().firePropertyChange(
					"property_refresh_uselog_event", t.getId().intValue(),
					14);

			// The callback fires only after the statistics are rebuilt and both refresh events are
			// sent.
			if (callback != null) {
				callback.onComplete(11403, null);
			}
		}

	}

	
}
