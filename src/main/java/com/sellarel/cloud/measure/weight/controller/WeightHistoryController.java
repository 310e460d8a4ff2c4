/*
 * Gives a read-and-delete view of weight history over its own WeightCache. fillExpandData rebuilds
 * the cache's month groups and per-month child lists for one year in descending month order. The
 * other methods read yearly or monthly statistics or single entries, or delete one. When the
 * account changes it rebinds its cache as well. After a delete it asks the WeightModule's
 * WeightController to fetch new items from the server.
 */
package com.sellarel.cloud.measure.weight.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class WeightHistoryController extends AbstractController<WeightCache> {

	@Override
	protected WeightCache createCache() {
		return new WeightCache();
	}

	public WeightHistoryController() {
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * The cache is given the new account too, so later reads follow the switch.
	 */
	@Override
	protected void onAccountChanged(Account who) {
		super.onAccountChanged(who);
		getCache().setAccountAttached(who);
	}

	public List<MeasureStatistical> getGroupData() {
		return getCache().getGroupData();
	}

	public List<List<WeightEntity>> getChildData() {
		return getCache().getChildData();
	}

	/**
	 * Same month walk as WeightController.fillExpandData: it starts from the month of time, or
	 * from 12 for a past year, and goes down to the first measured month. Each month adds one
	 * group and one child list, and cacheChanged fires even when nothing is filled.
	 */
	public void fillExpandData(long time) {
		getCache().clearChildData();
		getCache().clearGroupData();

		Calendar currentDate = Calendar.getInstance();
		Calendar param = Calendar.getInstance();

		param.setTimeInMillis(time);
		int fillYear = param.get(Calendar.YEAR);
		int realStartMonth = param.get(Calendar.MONTH) + 1;
		Integer startMonth = getFirstMonth(time);

		if (startMonth != null) {
			List<HashMap<String, String>> malumiks = getBloodOxygenRecord(fillYear);

			if (malumiks != null && malumiks.size() > 0) {

				// 所填充的年份早于当前年份时，从12月开始倒序填充
				if (currentDate.get(Calendar.YEAR) > fillYear) {
					realStartMonth = 12;
				}
				Log.d(getClass().getSimpleName(), ">>>realStartMonth:" + realStartMonth);

				for (int currentMonth = realStartMonth; currentMonth >= startMonth; currentMonth--) {
					fillGroupData(malumiks, fillYear, currentMonth);
					fillChildData(currentMonth, fillYear);
				}
			}
		}

		cacheChanged();
	}

	/**
	 * Null when no first measure time is cached. The cached value is scaled by 1000 before use,
	 * and any year other than that of time starts at month 1.
	 */
	private Integer getFirstMonth(long time) {

		Calendar current = Calendar.getInstance();
		current.setTimeInMillis(time);

		Calendar firstMeasureCal = Calendar.getInstance();
		Integer firstMonth = null;

		if (getFirstMeasureTime() == null) {
			firstMonth = null;
		} else {
			firstMeasureCal.setTimeInMillis(getFirstMeasureTime() * 1000);
			if (firstMeasureCal.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
				firstMonth = firstMeasureCal.get(Calendar.MONTH) + 1;
			} else {
				firstMonth = 1;
			}
		}
		return firstMonth;
	}

	/**
	 * 填充分组Group的数据
	 * 
	 * @param monthly
	 * @param fillYear
	 * @param currentMonth
	 */
	private void fillGroupData(List<HashMap<String, String>> monthly, int fillYear, int currentMonth) {
		MeasureStatistical bpGroup = new MeasureStatistical();
		bpGroup.setMeasureMonth(TimeUtils.StringConcatenation(currentMonth));

		bpGroup.setMeasureMonthStart(TimeUtils.getFirstdayMonth(fillYear + "-" + currentMonth));
		bpGroup.setMeasureMonthEnd(TimeUtils.getLastdayMonth(fillYear + "-" + currentMonth));

		// Reads rows from first to last through size-1-i; the last row whose "month" equals
		// currentMonth supplies both counts.
		for (int i = monthly.size() - 1; i >= 0; i--) {
			if (Integer.valueOf(monthly.get(monthly.size() - 1 - i).get("month")) == currentMonth) {
				bpGroup.setMeasureSumTimes(monthly.get(monthly.size() - 1 - i).get("all_count"));
				bpGroup.setMeasureExceptionTimes(monthly.get(monthly.size() - 1 - i).get("exception_count"));
			}
		}

		getCache().addGroupDataItem(bpGroup);
	}

	/**
	 * 填充分组Child的数据
	 * 
	 * @param currentMonth
	 * @param fillYear
	 */
	private void fillChildData(int currentMonth, int fillYear) {
		List<WeightEntity> bloodoxygenThisMonth = new ArrayList<WeightEntity>();
		// 取一个月的所有记录
		bloodoxygenThisMonth = getMonthlyAllData(fillYear, currentMonth);
		getCache().addChildDataItem(bloodoxygenThisMonth);
	}

	public Long getFirstMeasureTime() {
		return getCache().readFirstMeasureTime();
	}

	/***
	 * 返回一年中按月的体重测量统计记录
	 */
	public List<HashMap<String, String>> getBloodOxygenRecord(Integer fillYear) {
		List<HashMap<String, String>> bloodoxygenRecord = getCache().readStatListByYear(fillYear);

		return bloodoxygenRecord;
	}

	/**
	 * 获取一个月中所有体重数据（异常+正常）
	 */
	public List<WeightEntity> getMonthlyAllData(Integer fillYear, Integer fillMonth) {
		List<WeightEntity> bloodoxygenThisMonth = getCache().readMonthlyAllData(fillYear, fillMonth);
		return bloodoxygenThisMonth;
	}

	/**
	 * 获得体重测量统计信息
	 * 
	 * @param fillYear
	 * @param fillMonth
	 * @return
	 */
	public List<HashMap<String, String>> getYearMonthAbnormal(Integer fillYear, Integer fillMonth) {
		// Returns the cache's per-month statistics rows as they are, with no filtering here.
		List<HashMap<String, String>> bloodoxygenList = getCache().readStatListByMonth(fillYear, fillMonth);
		return bloodoxygenList;
	}

	/**
	 * 获得某条体重测量数据
	 * 
	 * @param measureUID
	 *            测量唯一标识符
	 * @return
	 */
	public WeightEntity getMeasureBloodOxygen(String measureUID) {
		return getCache().queryForMeasureUID(measureUID);
	}

	/**
	 * 删除线上的指定体重测量记录。
	 */
	public void deleteCloudWeight(WeightEntity weight, long time, ITaskCallback callback) {
		// A null weight does nothing and skips the callback. The record id checked is the one on
		// the passed entry; no stored row is looked up first.
		if (weight != null) {

			weight.setBelongAccount(getAccountAttached());

			// Without a record id the entry is deleted. With one, it gets action flag 1201 and is
			// flushed; in both cases it is then removed from the cache.
			if (weight.getRecordID() == null) {// 本地保存的
				getCache().delete(weight);
			} else {
				weight.setStateFlag(1);
				weight.setActionFlag(1201);
				weight.invalidate();

				getCache().flush(weight);
			}
			getCache().remove(weight);

			fillExpandData(time);

			// The module is created for the attached account, and its pull runs with a null host,
			// so no result is handled here.
			WeightModule module = (WeightModule) CloudMeasureModuleCentreRoot.getInstance().create(getAccountAttached(), WeightModule.class.getCanonicalName(), true);
			WeightController controller = module.getCacheController();
			controller.getNewItemsFromServer(null, null, null);

			PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, weight);

			if (callback != null) {
				callback.onComplete(11403, null);
			}
		}
	}
}
