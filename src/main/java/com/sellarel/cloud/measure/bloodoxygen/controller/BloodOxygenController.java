/*
 * Controls blood-oxygen records: it builds the list fragment, turns each record's measure time
 * into the paging key, creates the sync task for the current account, and exposes the cache's
 * yearly, monthly and per-record queries. fillExpandData rebuilds the grouped month view kept in
 * the cache, adding one statistics group and one record list per month, newest first.
 * deleteCloudBloodOxygen marks or removes a record, rebuilds that grouped data and fires refresh
 * events.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.controller.module.inf.measure.IMonthlyStatInterface;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenFragment;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BloodOxygenController extends
		AbstractUsePagingTaskCacheController<BloodOxygen, LongStepable, BloodOxygenCache> implements IMonthlyStatInterface {

	@Override
	protected Fragment createFragment(int type) {
		Fragment f = null;
		switch (type) {
		// Type 4097 gives the record fragment wired to this controller; other types fall back to
		// the superclass.
		case 4097:
			f = new BloodOxygenFragment();
			((BloodOxygenFragment) f).setController(this);
			break;
		default:
			f = super.createFragment(type);
			break;
		}
		return f;
	}

	/**
	 * 将item转化为分页对应的类型
	 * @param item
	 * @return
	 */
	@Override
	protected LongStepable getStepable(BloodOxygen item) {
		return new LongStepable(item.getMeasureTime());
	}

	@Override
	protected BaseGetControllerDataTask<BloodOxygen> createGetDataTask(Object... params) {
		Integer ContactPersonID = null;
		// params must hold at least two entries; the second is cast to Integer as the contact
		// person id, and null leaves the id unset.
		if(params[1] != null){
			ContactPersonID = (Integer)params[1];
		}
		Account account = AccountProxy.getInstance().getCurrentAccount();
		String accessToken = account != null ? account.getAccessToken() : null;
		// Packed source ids for codes 1001 and 1201 go to the sync task with the "oxy" kind; 1201
		// is also the action flag that deleteCloudBloodOxygen sets on records marked for removal.
		String packedIDsA = getCache().getSourcePacked(1001);
		String packedIDsC = getCache().getSourcePacked(1201);
		SynchronizationCacheTask<BloodOxygen> getDataTask = new SynchronizationCacheTask<BloodOxygen>(
				null, accessToken,
				this, "oxy", packedIDsA, packedIDsC, null, null,ContactPersonID);
		return getDataTask;
	}

	@Override
	protected BloodOxygenCache createCache() {
		return new BloodOxygenCache();
	}
	/**
	 * 获取expanlistview 父view数据
	 * @return
	 */
	public List<MeasureStatistical> getGroupData() {
		return getCache().getGroupData();
	}
	
	/**
	 * 获取expanlistview 子view数据
	 * @return
	 */
	public List<List<BloodOxygen>> getChildData() {
		return getCache().getChildData();
	}
	
	public void fillExpandData(long measureTime) {
			// Both lists are cleared together so the groups and child lists rebuilt below stay
			// index-aligned.
			getCache().clearChildData();
			getCache().clearGroupData();
			// 根据需求获取所需信息。
			Calendar now = Calendar.getInstance();
			// 获取计算时的时间。
			Calendar measureTimeCalendar = Calendar.getInstance();
			measureTimeCalendar.setTimeInMillis(measureTime);
			
			int year = measureTimeCalendar.get(Calendar.YEAR);
			int month = measureTimeCalendar.get(Calendar.MONTH) + 1;
	
			
			Integer firstMonth = getFirstMonth(measureTime);
			if(firstMonth != null){
				List<HashMap<String, String>> list = getBloodOxygenRecord(year);
				if (list != null && list.size() > 0) {
					int endMonth;
					// A past year runs from December down; the current or a later year ends at the
					// measure time's month. Example: measureTime in March 2022 viewed in 2024
					// gives endMonth 12, and a first record in July 2022 gives firstMonth 7, so
					// months 12 down to 7 are filled.
					endMonth = now.get(Calendar.YEAR) > year ? 12 : month;
					// Each pass adds a group and then its child list, so group i and child list i
					// describe the same month.
					for (; endMonth >= firstMonth; endMonth--) {
						fillGroupData(list, year, endMonth);
						fillChildData(endMonth,year);
					}
				}
			}
			// Runs even when nothing was filled, so observers also see the cleared lists.
			cacheChanged();
	}
	
	/**
	 * 获取用户第一条数据是第一个月.
	 * @return
	 */
	private Integer getFirstMonth(long measureTime) {
		// 定义获取时的第一次测量月份
		Integer firstMonth = null;
		// 获取计算时的时间。
		Calendar measureTimeCalendar = Calendar.getInstance();
		measureTimeCalendar.setTimeInMillis(measureTime);
		// 第一条数据的年和月份。
		Calendar scratchCalendar = Calendar.getInstance();
		// No first measure time yields null, which makes fillExpandData skip filling.
		if (getFirstMeasureTime() == null) {
			return firstMonth;
		}
		// 返回的是秒，而Calendar需要毫秒。
		scratchCalendar.setTimeInMillis(getFirstMeasureTime() * 1000);
		// The first record's year decides the start: same year as measureTime starts at its
		// 1-based month, otherwise January. Example: first record May 2023, measureTime 2024 gives
		// 1.
		if (scratchCalendar.get(Calendar.YEAR) == measureTimeCalendar
				.get(Calendar.YEAR)) {
			firstMonth = scratchCalendar.get(Calendar.MONTH) + 1;
		} else {
			firstMonth = 1;
		}
		return firstMonth;
	}
	
	private void fillGroupData(List<HashMap<String, String>> list, int year, int month) {
		MeasureStatistical statistical = new MeasureStatistical();
		statistical.setMeasureMonth(TimeUtils.StringConcatenation(month));
		statistical.setMeasureMonthStart(TimeUtils.getFirstdayMonth(year + "-"
				+ month));
		statistical.setMeasureMonthEnd(TimeUtils.getLastdayMonth(year + "-"
				+ month));
		// The index runs backwards but list.size()-1-i visits rows front to back; if several rows
		// share the month, the last one's counts win, and with no match the counts stay unset.
		for (int i = list.size() - 1; i >= 0; i--) {
			// Integer.valueOf throws when a row's "month" value is missing or not numeric.
			if (Integer.valueOf(list.get(list.size() - 1 - i).get("month"))
					.intValue() == month) {
				statistical.setMeasureSumTimes(list.get(list.size() - 1 - i)
						.get("all_count"));
				statistical.setMeasureExceptionTimes(list
						.get(list.size() - 1 - i).get("exception_count"));
			}
		}
		getCache().addGroupDataItem(statistical);
	}
	
	@Override
	protected void onAccountChanged(Account newAccount) {
		super.onAccountChanged(newAccount);
		// After the superclass switches accounts, local data is read again for the new account.
		firstReadLocalData();
	}
	
	private void fillChildData(int month, int year) {
		List<BloodOxygen> list = new ArrayList<BloodOxygen>();
		list = getMonthlyAllData(year, month);
		getCache().addChildDataItem(list);
	}
	
	
	public Long getFirstMeasureTime() {
		return getCache().readFirstMeasureTime();
	}

	public List<HashMap<String, String>> getBloodOxygenRecord(Integer year) {
		return getCache().readStatListByYear(year);

	}
	public List<BloodOxygen> getMonthlyAllData(Integer year, Integer month) {
		return getCache().readMonthlyAllData(year, month);
	}
	public List<BloodOxygen> getMonthlyLimitData(Integer year, Integer month) {
		return getCache().readMonthlyLimitData(year, month);
	}
	
	public List<HashMap<String, String>> getYearMonthAbnormal(Integer year,Integer month) {
		return getCache().readStatListByMonth(year,month);

	}

	/**
	 * 获取指定年度，月份的最小血氧数据。
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public BloodOxygen getYearMonthMinOxygen(Integer year, Integer month) {
		return getCache().readYearMonthMin(year, month);
	}

	/**
	 * 按测量UID查询血氧数据
	 * 
	 * @param measureUID
	 * @return
	 */
	public BloodOxygen getMeasureBloodOxygen(String measureUID) {
		return getCache().queryForMeasureUID(measureUID);
	}
	
	/**
	 * 删除血氧数据
	 * 
	 * @param bloodOxygen
	 *            准备删除的血氧数据
	 * @param measureTime
	 * @param feedback
	 */
	public void deleteCloudBloodOxygen(BloodOxygen bloodOxygen,long measureTime,
			ITaskCallback feedback) {
		// A null record is ignored and the callback is not called.
		if (bloodOxygen != null) {
			bloodOxygen.setBelongAccount(getAccountAttached());
			// 列表的行可能读于上传之前，记录id以库中的为准
			BloodOxygen stored = getCache().queryForMeasureUID(bloodOxygen.getMeasureUID());
			if (stored != null)
				bloodOxygen.setRecordID(stored.getRecordID());
		    // A record with a server id is kept but set to state 1 and action 1201, invalidated
		    // and flushed; one without an id is deleted from the store directly.
		    if(bloodOxygen.getRecordID() != null){
			    bloodOxygen.setStateFlag(1);//置位1：表示将要删除
			    bloodOxygen.setActionFlag(1201);//置位操作为删除操作
			    bloodOxygen.invalidate();

			    getCache().flush(bloodOxygen);
		    }else{
		    	getCache().delete(bloodOxygen);
		    }

		    // Either way it leaves the in-memory cache before the month data is rebuilt for
		    // measureTime.
		    getCache().remove(bloodOxygen);
			
			fillExpandData(measureTime);

			// 删除需要将首页状态图标更新
			PropertyCenter.getInstance().firePropertyChange(
					"property_refresh_my_modules", null,
					bloodOxygen);
			// 需要将健康任务计算状态更新
			PropertyCenter.getInstance().firePropertyChange(
					"property_refresh_uselog_event",
					bloodOxygen.getId().intValue(), 2);

			if (feedback != null) {
				// The callback gets code 11403 with no data once every step has run.
				feedback.onComplete(11403, null);
			}
		}
	}

	/**
	 * 返回该种数据的第一条测量时间.
	 */
	public Long getFristMeasureTime() {
		// Returns the same value as getFirstMeasureTime.
		return getCache().readFirstMeasureTime();
	}

	@Override
	public int getMonthlyIndicator() {
		return R.drawable.myxinyunview_ic_oxygen;
	}

	@Override
	public int getMonthlyAllCounts(Integer year, Integer month) {
		// Monthly totals and exception counts come directly from cache queries.
		return getCache().readMonthMeasureCounts( year, month);
	}

	@Override
	public int getMonthlyExceptionCounts(Integer year, Integer month) {
		return getCache().readMonthMeasureExceptionCounts( year, month);
	}
}
