/*
 * Backs the blood sugar result details screen. It builds the details fragment with a link back to
 * this controller and reads single readings from a cache bound to an account. It also fetches the
 * three readings that come before a given reading from the server, and it starts sharing. The
 * controller and its cache are attached to the current account when created, and both move
 * together when the account changes. Sharing first checks the network and then whether the cached
 * reading has a record ID, and only when both hold does it stage the reading in TemporaryData and
 * hand off to the single-reading share.
 */
package com.sellarel.cloud.measure.bloodsugar.controller;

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
import com.sellarel.cloud.measure.bloodsugar.BloodSugarResultDetailsFragment;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.share.external.BloodGlucoseSingleShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodSugarResultDetailsController extends AbstractController<BloodSugarCache> implements IShareOperator<BloodSugar>{

	/**
	 * Measurement module for the blood sugar device, looked up from the module registry only when
	 * a share finds a cached reading with no record ID.
	 */
	protected CloudMeasureModule<?> mModule;

	@Override
	protected Fragment createFragment(int index) {
		super.createFragment(index);
		// Gives the fragment a reference back to this controller so it can reach the query and
		// share methods.
		BloodSugarResultDetailsFragment fragment = new BloodSugarResultDetailsFragment();
		fragment.setController(this);
		return fragment;
	}

	public BloodSugar getBloodSugarByMeasureUID(String measureUID) {
		// Reads from the account-bound cache, so the result depends on which account the cache is
		// attached to at the time of the call.
		return getCache().queryForMeasureUID(measureUID);
	}

	public BloodSugarResultDetailsController() {
		// Binds the controller to whichever account is current at construction time.
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}
	
	@Override
	protected BloodSugarCache createCache() {
		BloodSugarCache cache = new BloodSugarCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return cache;
	}
	
	@Override
	protected void onAccountChanged(Account newAccount) {
		super.onAccountChanged(newAccount);
		// Keeps the cache on the same account as the controller, so later measure UID lookups read
		// the new account's data.
		getCache().setAccountAttached(newAccount);
	}

	/**
	 * 查看最近3条记录
	 */
	public void getNearlyRecord(Account account, ContactPerson contactPerson, BloodSugar sugar, final ITaskCallback callback) {
		// Stays null when no contact person is given, so the query is not narrowed to one contact.
		Integer contactPersonID = null;
		if(contactPerson != null){
			contactPersonID = contactPerson.getContactPersonID();
		}
		// Asks for at most three "bs" records in descending order, with the reading's measure time
		// formatted by TimeUtils and prefixed with a minus sign as the time argument.
		GetRecordTask task = new GetRecordTask(account.getAccessToken(), "bs", "-"+TimeUtils.getYYYYMMDDHHMMSS(sugar.getMeasureTime()), null, null, 3, null, "desc", contactPersonID);
		task.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int errorCode, BaseResult result) {

				super.onPostExecute(errorCode, result);
				// Branches on the result's own error code: zero counts as success, and any other
				// code reaches the callback with null data.
				switch(result.getErrorCode()){
				// 成功
				case 0:
					NetworkClientResult clientResult = (NetworkClientResult) result;
					JSONObject data = clientResult.getResponseResult();
					List<BloodSugar> mData = null;
					// A missing or JSON null "down" field leaves the list null, so the callback
					// can receive code 0 with null data.
					if(data.has("down") && !data.isNull("down")){
						//获取新内容
						JSONArray array = null;
						try {
							array = data.getJSONArray("down");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Builds BloodSugar objects from the array, each tied to the controller's
						// attached account.
						mData = BloodSugar.createBloodSugarList(array, getAccountAttached());
					}
					if (callback != null) {
						callback.onComplete(result.getErrorCode(), mData);
					}
					break;
				default:
					if (callback != null) {
						callback.onComplete(result.getErrorCode(), null);
					}
					break;
				}
			}
		});
		// The callback is only reached from onPostExecute once the task has finished.
		task.execute(new Void[0]);
	}


	@Override
	public void doShare(Context context, HashMap<String, BloodSugar> payload, final ITaskCallback callback) {
		// Only the measure UID is taken from the payload, and the reading is then reloaded from
		// the cache so the record ID check uses the cached copy.
		String measureUID = payload.get(BloodSugar.class.getName()).getMeasureUID();
		BloodSugar bs = getCache().queryForMeasureUID(measureUID);
		// There are three outcomes. With no network the callback gets 18100. A cached reading
		// without a record ID gets 18101 and starts a fetch of new items from the server.
		// Otherwise the share goes ahead, and the callback is not called here.
		if (!NetUtil.isConnect(context)) {
			// 无网络
			callback.onComplete(18100, null);
		} else if (bs.getRecordID() == null) {
			// 记录尚无RecordID
			callback.onComplete(18101, null);
			//从服务器获取新数据
			mModule = CloudMeasureModuleCentreRoot.getInstance().obtain(getAccountAttached(), MCloudDevice.BS);
			// The module's cache controller is cast to the paging type to reach
			// getNewItemsFromServer, and the empty TaskHost means the fetch result is not handled
			// here.
			AbstractUsePagingTaskCacheController controller = (AbstractUsePagingTaskCacheController) mModule.getCacheController();
			controller.getNewItemsFromServer(null, null, new TaskHost(){});

		} else {
			//分享
			accurateShare(context, bs);
		}
	}


	/**
	 * 精确分享：实时检测单条血糖数据的分享
	 * 
	 * @param result
	 *            需要分享的数据项
	 */
	private void accurateShare(Context context, BloodSugar result) {
		// BloodGlucoseSingleShare reads these three TemporaryData entries when it loads its
		// parameters, so they must be saved before the share object is created.
		TemporaryData.save(BloodSugar.class.getName(), result);
		TemporaryData.save("share_type", 0);
		TemporaryData.save("measure_type", MCloudDevice.BS.getTag());
		BloodGlucoseSingleShare share = new BloodGlucoseSingleShare(context);
		share.doShare();
	}
}
