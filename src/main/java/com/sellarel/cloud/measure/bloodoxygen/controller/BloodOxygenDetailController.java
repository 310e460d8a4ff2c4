/*
 * Serves the blood-oxygen result detail screen: it builds the detail fragment for type 4098, looks
 * records up by measure UID in a cache bound to the current account, fetches earlier records from
 * the server and starts sharing. The constructor attaches the current account, and
 * onAccountChanged passes each new account on to the cache. Sharing needs a network connection and
 * a record with a server record id; without that id a fetch of new items is started instead.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.task.GetRecordTask;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenResultDetailsFragment;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.cloud.measure.bloodoxygen.share.external.BloodOxygenSingleShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BloodOxygenDetailController extends AbstractController<BloodOxygenCache> {

	@Override
	protected Fragment createFragment(int type) {
		Fragment f = null;
		switch (type) {
		case 4098:
			f = new BloodOxygenResultDetailsFragment();
			break;
		default:
			f = super.createFragment(type);
			break;
		}
		return f;
	}

	public BloodOxygenDetailController() {

		/*
		 * 初始化帐号缓存，为后续的帐号信息寻址。
		 */
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected void onAccountChanged(Account newAccount) {
		super.onAccountChanged(newAccount);

		/*
		 * 将最新帐号赋值到Cache中。
		 */
		getCache().setAccountAttached(newAccount);
	}

	@Override
	protected BloodOxygenCache createCache() {
		return new BloodOxygenCache();
	}
	/**
	 * 血氧结果详情专用
	 * 
	 * @param measureUID
	 * @return
	 */
	public BloodOxygen getMeasureBloodOxygen(String measureUID) {
		return getCache().queryForMeasureUID(measureUID);
	}
	/**
	 * 获取最近体检信息
	 * 
	 * @param account
	 * @param contactpersonId
	 * @param bloodOxygen
	 * @param callback
	 */
	public void getNearlyRecord(Account account,ContactPerson contactpersonId,
			BloodOxygen bloodOxygen,final ITaskCallback callback) {
		// A missing account, record or measure time returns without calling the callback.
		if (account == null || bloodOxygen == null || bloodOxygen.getMeasureTime() == null) {
			return;
		}
		Integer ContactPersonID = null;
		if(contactpersonId != null){
			ContactPersonID = contactpersonId.getContactPersonID();
		}
			// Asks for up to 3 "oxy" records in "desc" order, with the time argument built as "-"
			// plus the record's measure time formatted by getYYYYMMDDHHMMSS.
			GetRecordTask getRecordTask = new GetRecordTask(
					account.getAccessToken(), "oxy", "-"
							+ TimeUtils.getYYYYMMDDHHMMSS(bloodOxygen.getMeasureTime()),
					null, null, 3, null, "desc", ContactPersonID);
			getRecordTask.setTaskHost(new TaskHost() {
				@Override
				public void onPostExecute(int taskId, BaseResult result) {
					super.onPostExecute(taskId, result);
					if(callback != null){
						List<BloodOxygen> list = null;
						// Error code 0 parses the "down" array into records; any other code passes
						// null to the callback.
						switch (result.getErrorCode()) {
						case 0:
							list = new ArrayList<BloodOxygen>();
							BloodOxygen tmp = null;
							NetworkClientResult mResult = (NetworkClientResult) result;
							JSONObject data = mResult.getResponseResult();
							try {
								JSONArray down = data.getJSONArray("down");
								int length = down != null ? down.length() : 0;
								for (int i = 0; i < length; i++) {
									tmp = new BloodOxygen();
									JSONObject item = down.getJSONObject(i);
									tmp.setMeasureUID(item.getString("measureuid"));
									// Only measure UID, oxygen (value1) and rate (value2) are set
									// on each fetched record.
									tmp.setOxygen(Integer.valueOf(item.getString("value1")));
									tmp.setRate(Integer.valueOf(item.getString("value2")));
									list.add(tmp);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							callback.onComplete(result.getErrorCode(), list);
							break;
						default:
							callback.onComplete(result.getErrorCode(), null);
							break;
						}
					}
				}
			});
			getRecordTask.execute();
	}
	/**
	 * @Title: doShare 
	 * @Description:获取血氧数据进行分享
	 * @param context
	 * @param bloodOxygen
	 * @param callback
	 */
	public void doShare(Context context,final BloodOxygen bloodOxygen,ITaskCallback callback) {
		// The record is read again from the cache by measure UID so the record id comes from the
		// stored row; the UID must exist there, since the result is dereferenced below.
		BloodOxygen bloodoxygen = getMeasureBloodOxygen(bloodOxygen.getMeasureUID());
		if(!NetUtil.isConnect(context)){
			// Code 18100 reports no connection and nothing else happens.
			callback.onComplete(18100, null);
		}else{
			if (bloodoxygen.getRecordID() == null) {
				// Code 18101 is reported first, then the OXY module's paging controller is asked
				// for new server items with an empty task host.
				callback.onComplete(18101, null);
				mModule = CloudMeasureModuleCentreRoot.getInstance()
						.obtain(getAccountAttached(), MCloudDevice.OXY);
				((AbstractUsePagingTaskCacheController) mModule.getCacheController())
						.getNewItemsFromServer(null, null, new TaskHost() {
				});
			} else {
				accurateShare(context,bloodoxygen);
			}
		}		
	}
	 private void accurateShare(Context context,BloodOxygen bloodOxygen) {
		    // The record, share type 0 and the OXY tag are saved to TemporaryData before
		    // BloodOxygenSingleShare is created and run.
		    TemporaryData.save(BloodOxygen.class.getName(),bloodOxygen);
		    TemporaryData.save("share_type", 0);
		    TemporaryData.save("measure_type", MCloudDevice.OXY.getTag());
			new BloodOxygenSingleShare(context).doShare();
		}
	/**
	 * Holds the module obtained during the last share attempt on a record without an id.
	 */
	protected CloudMeasureModule<?> mModule;
}
