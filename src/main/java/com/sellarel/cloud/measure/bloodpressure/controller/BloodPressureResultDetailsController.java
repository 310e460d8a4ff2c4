/*
 * Backs the blood-pressure result details screen: it creates the details fragment, keeps a
 * BloodPressureCache tied to the controller's account, loads the records before a measurement from
 * the server, and shares one reading. doShare checks the network and the cached record's record ID
 * before it calls accurateShare. accurateShare stores the reading in TemporaryData, where
 * BloodPressureSingleShare reads it back under the same key.
 */
package com.sellarel.cloud.measure.bloodpressure.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.GetRecordTask;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureResultDetailsFragment;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.cloud.measure.bloodpressure.share.external.BloodPressureSingleShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class BloodPressureResultDetailsController extends
		AbstractController<BloodPressureCache> implements
		IShareOperator<BloodPressure> {

    /**
     * Set only in doShare, on the branch where the cached record has no record ID; it stays null
     * until then.
     */
    protected CloudMeasureModule<?> mModule;
	@Override
	protected Fragment createFragment(int position) {
		super.createFragment(position);
		return new BloodPressureResultDetailsFragment();
	}

	public BloodPressureResultDetailsController() {
		super();
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected BloodPressureCache createCache() {
		return new BloodPressureCache();
	}

	@Override
	protected void onAccountChanged(Account account) {
		super.onAccountChanged(account);
		// Keeps the cache on the same account as the controller, so its lookups follow account
		// changes.
		getCache().setAccountAttached(account);
	}

	public BloodPressure getMeasureBloodPressure(String measureUID) {
		return getCache().queryForMeasureUID(measureUID);
	}

	/**
	 * 获取比measureBloodPressure.measuretime小的前三条数据。
	 * 
	 * @param account
	 * @param person
	 * @param measureBloodPressure
	 * @param callback
	 */
	public void getNearlyRecord(final Account account,
			final ContactPerson person, final BloodPressure measureBloodPressure,
			final ITaskCallback callback) {
		// With a null person, null is passed to the task as the contact ID.
		Integer contactPersonID = null;
		if (person != null) {
			contactPersonID = person.getContactPersonID();
		}
		
		// The time argument is the measure time, formatted by TimeUtils.getYYYYMMDDHHMMSS and
		// prefixed with '-'; 3 is the record count and 'desc ' the order. account and the measure
		// time are dereferenced here, so neither may be null.
		GetRecordTask task = new GetRecordTask(
				account.getAccessToken(),
				"bp",
				"-"
						+ TimeUtils.getYYYYMMDDHHMMSS(measureBloodPressure
								.getMeasureTime().longValue()), null, null, 3, null, "desc ",contactPersonID);

		task.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int taskType, BaseResult result) {
				super.onPostExecute(taskType, result);
				if (callback != null) {
					switch (result.getErrorCode()) {
					case 0:
						NetworkClientResult mNetworkClientResult = (NetworkClientResult) result;
						JSONObject downObject = mNetworkClientResult
								.getResponseResult();
						List<BloodPressure> list;
						try {
							// A missing 'down' array or a parse failure leaves the list null while
							// the callback still gets code 0, so callers must accept a null list
							// on success.
							list = BloodPressure.createBloodPressureList(downObject
									.getJSONArray("down"), account);
						} catch (Exception e) {
							e.printStackTrace();
							list = null;
						}
						callback.onComplete(result.getErrorCode(), list);
						break;

					// Non-zero codes reach the callback with a null list; a null callback drops
					// the result in every case.
					default:
						callback.onComplete(result.getErrorCode(), null);
						break;
					}
				}
			}
		});
		task.execute();
	}

	@Override
	public void doShare(Context context, HashMap<String, BloodPressure> shareobj,
			ITaskCallback callback) {
		BloodPressure member = shareobj.get(BloodPressure.class.getName());
		BloodPressure measureBloodPressure = getMeasureBloodPressure(member.getMeasureUID());

		// The entry keyed by the BloodPressure class name supplies the measure UID, and the cache
		// must hold a record for it. 18100 is reported without a connection and 18101 when the
		// record has no record ID yet; in that case the BP module's cache controller is then asked
		// for new items from the server.
		if (!NetUtil.isConnect(context)) {
			callback.onComplete(18100, null);
		} else if (measureBloodPressure.getRecordID() == null) {
			callback.onComplete(18101, null);
			mModule = CloudMeasureModuleCentreRoot.getInstance()
			        .obtain(getAccountAttached(), MCloudDevice.BP);
			((AbstractUsePagingTaskCacheController)mModule
	                .getCacheController()).getNewItemsFromServer(null, null,new TaskHost() {
	                });
		} else {
			accurateShare(context, measureBloodPressure);
		}

	}

	/**
	 * 精确分享，不向服务器检查是否上传<br>
	 * 
	 * @param bloodPressure
	 */
	public void accurateShare(Context context, BloodPressure bloodPressure) {
		// share_type 0 and the BP tag as measure_type are saved next to the reading before the
		// share object is created.
		TemporaryData.save(BloodPressure.class.getName(), bloodPressure);
		TemporaryData.save("share_type", 0);
		TemporaryData.save("measure_type", MCloudDevice.BP.getTag());
		new BloodPressureSingleShare(context).doShare();
	}

}
