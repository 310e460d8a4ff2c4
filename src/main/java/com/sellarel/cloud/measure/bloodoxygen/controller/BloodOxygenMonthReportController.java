/*
 * Supplies monthly blood-oxygen report data and monthly sharing for the current account. The
 * report fragment is created for view value 4103, and the query methods delegate straight to the
 * cache. doShare stores a ReportEntity plus share settings in TemporaryData before starting the
 * monthly share.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenMonthlyReportFragment;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodoxygen.share.external.BloodOxygenMonthlyShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.HashMap;
import java.util.List;

public class BloodOxygenMonthReportController extends AbstractController<BloodOxygenCache> implements IShareOperator<Integer> {

	@Override
	protected Fragment createFragment(int value) {
		// Only 4103 maps to the monthly report fragment; any other value falls back to the
		// superclass.
		if (value == 4103) {
			return new BloodOxygenMonthlyReportFragment();
		}
		return super.createFragment(value);
	}

	public BloodOxygenMonthReportController() {
		super();
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * Keeps the cache's account in step with the controller's, since createCache here does not set
	 * an account on the new cache.
	 */
	@Override
	protected void onAccountChanged(Account account) {
		super.onAccountChanged(account);
		getCache().setAccountAttached(account);
	}

	@Override
	protected BloodOxygenCache createCache() {
		return new BloodOxygenCache();
	}

	/**
	 * 获取当年月度报告列表
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public List<HashMap<String, String>> getYearMonthAbnormal(Integer year, Integer month) {
		return getCache().readStatListByMonth(year, month);
	}

	/**
	 * 获取第一次测量数据的时间
	 * 
	 * @return
	 */
	public Long getFristMeasureTime() {
		return getCache().readFirstMeasureTime();
	}

	public BloodOxygen getYearMonthMinOxygen(Integer year, Integer month) {
		return getCache().readYearMonthMin(year, month);
	}

	public int getMonthlyAllCounts(Integer year, Integer month) {
		return getCache().readMonthMeasureCounts(year, month);
	}

	public int getMonthlyExceptionCounts(Integer year, Integer month) {
		return getCache().readMonthMeasureExceptionCounts(year, month);
	}

	@Override
	public void doShare(Context context, HashMap<String, Integer> parameters, ITaskCallback callback) {
		// Both values are unboxed below, so the map must hold share_year and share_month.
		Integer year = parameters.get("share_year");
		Integer month = parameters.get("share_month");

		ReportEntity entity = new ReportEntity();
		TemporaryData.save("share_type", 1);
		// Pads single-digit months with a leading zero, so month 7 becomes 07 and month 11 stays
		// 11. Appended to a four-digit year, this gives a six-character year-month string.
		String strMonth = (month < 10 ? "0" : "") + month;
		String curMonth = "" + year + "" + strMonth;
		entity.totalCounts = getMonthlyAllCounts(year, month);
		entity.abnormalCounts = getMonthlyExceptionCounts(year, month);
		entity.curYearMonth = curMonth;
		TemporaryData.save(ReportEntity.class.getName(), entity);
		TemporaryData.save("measure_type", MCloudDevice.OXY.getTag());

		// The entity and settings are already saved at this point. With no measurements in the
		// month, the callback gets 19104 if one is present and no share is started.
		if (entity.totalCounts == 0) {
			if (null != callback)
				callback.onComplete(19104, null);
		} else {
			new BloodOxygenMonthlyShare(context).doShare();
		}

	}
}
