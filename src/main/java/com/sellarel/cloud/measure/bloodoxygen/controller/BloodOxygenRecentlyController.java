/*
 * Builds the recent-trend share for blood-oxygen data. The trend fragment is created for view
 * value 4104. shareTendency turns the caller's normal and abnormal lists into a ReportEntity,
 * stores it in TemporaryData and then launches the recent share.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.ComparatorBaseMeasureDataUtil;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenRecentTrendFragment;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodoxygen.share.external.BloodOxygenRecentlyShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.Collections;
import java.util.List;

public class BloodOxygenRecentlyController extends AbstractController<BloodOxygenCache> {

	@Override
	protected Fragment createFragment(int value) {
		if (value == 4104) {
			return new BloodOxygenRecentTrendFragment();
		}
		return super.createFragment(value);
	}

	public BloodOxygenRecentlyController() {
		super();
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	/**
	 * Passes account changes on to the cache, since createCache does not attach an account.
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
	 * 分享
	 * 
	 * @param measureDatas
	 * @param measureExceptionDatas
	 * @param callback
	 */
	public void shareTendency(Context context, List<BaseMeasureData> measureDatas, List<BaseMeasureData> measureExceptionDatas, ITaskCallback callback) {
		ReportEntity entity = new ReportEntity();
		// A null list counts as zero, so a totalCounts of 0 covers both null and empty input.
		entity.totalCounts = measureDatas != null ? measureDatas.size() : 0;
		entity.abnormalCounts = measureExceptionDatas != null ? measureExceptionDatas.size() : 0;
		// 设置UID和startdate
		if (measureDatas != null && measureDatas.size() > 0) {
			// Sorts the caller's list in place. After sorting, the first element supplies the
			// start date and measure UID, so which record that is depends on
			// ComparatorBaseMeasureDataUtil.
			Collections.sort(measureDatas, new ComparatorBaseMeasureDataUtil());
			entity.startDate = measureDatas.get(0).getMeasureTime();
			entity.measureUID = measureDatas.get(0).getMeasureUID();
		}
		TemporaryData.save(ReportEntity.class.getName(), entity);
		TemporaryData.save("measure_type", MCloudDevice.OXY.getTag());
		// share_type 2 distinguishes this from the monthly share, which stores 1.
		TemporaryData.save("share_type", 2);
		// With no measurements the callback gets 19104 and no share starts. The callback is used
		// without a null check, so it must be non-null whenever the list is null or empty.
		if (entity.totalCounts == 0)
			callback.onComplete(19104, null);
		else {
			new BloodOxygenRecentlyShare(context).doShare();
		}
	}

}
