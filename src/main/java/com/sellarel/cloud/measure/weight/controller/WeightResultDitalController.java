/*
 * Loads one weight measurement from a WeightCache tied to the current account, and shares a single
 * measurement. doShare re-reads the passed entity from the cache by its measure UID. It reports
 * status codes through the callback when there is no network or the record has no record ID.
 * Otherwise it hands the entity to accurateShare, which stores share parameters in TemporaryData
 * and runs a WeightSingleShare.
 */
package com.sellarel.cloud.measure.weight.controller;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.cloud.measure.weight.share.external.WeightSingleShare;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;

import java.util.HashMap;

public class WeightResultDitalController extends AbstractController<WeightCache> {

	/**
	 * Binds the controller to whichever account is current when it is constructed.
	 */
	public WeightResultDitalController() {
		super();
		setAccountAttached(AccountProxy.getInstance()
				.getCurrentAccount());

	}

	@Override
	protected WeightCache createCache() {
		WeightCache cache = new WeightCache();
		cache.setAccountAttached(AccountProxy.getInstance()
				.getCurrentAccount());
		return cache;
	}

	public WeightEntity getWeightValue(String measureUID) {
		WeightEntity entity = getCache().queryForMeasureUID(measureUID);
		return entity;
	}

	/**
	 * 分享
	 */
	public void doShare(Context ctx, HashMap<String, WeightEntity> tableEntry,
			ITaskCallback mCallback) {

		// The map is keyed by the entity class name. Only the UID of the passed entity is used,
		// and the cached copy replaces it, so the record ID check below sees the stored state.
		WeightEntity mode = tableEntry.get(WeightEntity.class.getName());
		String measureUID = mode.getMeasureUID();
		mode = getCache().queryForMeasureUID(measureUID);

		// With no connection the callback gets 18100 and nothing else runs.
		if (!NetUtil.isConnect(ctx)) {
			mCallback.onComplete(18100, null);
			return;
		}

		// A missing record ID reports 18101 first, then asks the weight device module's cache
		// controller to fetch new items; no share is attempted on this call.
		if (mode.getRecordID() == null) {
			mCallback.onComplete(18101, null);
			// 记录尚未同步到服务器，先拉取新数据
			((AbstractUsePagingTaskCacheController) CloudMeasureModuleCentreRoot.getInstance()
					.obtain(getAccountAttached(), MCloudDevice.WEIGHT)
					.getCacheController())
					.getNewItemsFromServer(null, null, new TaskHost() {
					});
		} else {

			accurateShare(ctx, mode);

		}

	}

	/**
	 * 精确分享
	 * 
	 * @param ctx
	 */
	private void accurateShare(Context ctx, WeightEntity mode) {
		// The entity, share type 0 and the device tag are saved under fixed keys before the
		// WeightSingleShare is built and started.
		TemporaryData.save(WeightEntity.class.getName(), mode);
		TemporaryData.save("share_type", 0);
		TemporaryData.save("measure_type", MCloudDevice.WEIGHT.getTag());
		WeightSingleShare weightShare = new WeightSingleShare(ctx);
		weightShare.doShare();
	}
}
