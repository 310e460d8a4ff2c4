/*
 * Looks up urine-volume records for the current account and shares one of them externally. The
 * constructor and createCache bind both the controller and its cache to the same current account.
 * doShare takes a record from the params map and rereads it from the cache by measure UID. It then
 * checks the network, then checks whether the record has a server RecordID. Only when both pass
 * does accurateShare put the record into TemporaryData and start an UpSingleShare, whose preLoad
 * reads it back from there.
 */
package com.sellarel.cloud.measure.urinaproduction.controller;

import android.content.Context;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.cloud.measure.urinaproduction.share.external.UpSingleShare;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;

import java.util.HashMap;

public class UrinaryProductionResultDetailController extends
		AbstractController<UrinaryProductionCache> implements
		IShareOperator<UrinaryProduction> {

	/**
	 * Obtained for the UP device only when a record lacks a RecordID, and used to start a resync
	 * from the server.
	 */
	private CloudMeasureModule mModule;

	public UrinaryProductionResultDetailController() {
		super();
		// createCache binds the cache to the same current account, so lookups stay inside this
		// account's data.
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected UrinaryProductionCache createCache() {
		UrinaryProductionCache cache = new UrinaryProductionCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return cache;
	}

	/**
	 * 获取缓存中的尿量
	 * 
	 * @param measureUID
	 *            当前测量的UID，全表唯一
	 */
	public UrinaryProduction getMeasureUrinaryProduction(String measureUID) {
		// Returns whatever the cache finds for the UID. UpSinglePage reads RecordIDs through this
		// same lookup, reaching it via the module's cache controller.
		return this.getCache().queryForMeasureUID(measureUID);
	}

	/**
	 * 首次测量时间
	 */
	public Long getFristMeasureTime() {
		return getCache().readFristMeasureTime();
	}

	@Override
	public void doShare(Context mContext,
			HashMap<String, UrinaryProduction> params,
			final ITaskCallback taskCallback) {

		// Callers must store the record under the class's fully qualified name. Only its measure
		// UID is used; the full record is reread from the cache.
		String key = UrinaryProduction.class.getName();
		UrinaryProduction up = params.get(key);
		String measureUID = up.getMeasureUID();
		UrinaryProduction mUrinaryProduction = this.getCache()
				.queryForMeasureUID(measureUID);

		// With no network, the callback gets code 18100 with a null result and nothing else
		// happens.
		if (!NetUtil.isConnect(mContext)) {// 判断网络状况
			taskCallback.onComplete(18100, null);
			return;
		}

		// No RecordID means the server has not issued an ID yet. The callback gets 18101 first,
		// and then a resync starts with an empty TaskHost, so its outcome is not reported here and
		// the share is not retried.
		if (mUrinaryProduction.getRecordID() == null) {
			taskCallback.onComplete(18101, null);
			mModule = CloudMeasureModuleCentreRoot.getInstance().obtain(
					getAccountAttached(), MCloudDevice.UP);
			// 从服务器重新同步。
			mModule.getCacheController().getNewItemsFromServer(null, null,
					new TaskHost() {
					});
			return;
		}
		accurateShare(mContext, mUrinaryProduction);
	}

	/**
	 * 精准分享，如果测量结果已经传给服务器，则直接获取RecordID直接分享
	 * 
	 * @param mContext
	 * @param mUrinaryProduction
	 */
	private void accurateShare(Context mContext,
			UrinaryProduction mUrinaryProduction) {
		// These entries must be saved before UpSingleShare is built, because its preLoad reads the
		// record under the class-name key.
		TemporaryData.save(UrinaryProduction.class.getName(), mUrinaryProduction);
		TemporaryData.save("share_type", 0);
		TemporaryData.save("measure_type", MCloudDevice.UP.getTag());
		UpSingleShare mShare = new UpSingleShare(mContext);
		mShare.doShare();
	}
}
