/*
 * Turns a new urinalysis reading into a record and saves it for the right owner. createItemByValue
 * builds the record from raw device values, and saveRecord picks a save path by contact person. It
 * then refreshes other screens and asks the history module's controller for new server items. Each
 * save path reports fixed codes to the callback, ties the record to the account, invalidates it
 * and flushes it to this controller's cache, which is bound to the account current at creation.
 */
package com.sellarel.cloud.measure.urinalysis.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.cloud.measure.urinalysis.UrinalysisResultFragment;
import com.sellarel.cloud.measure.urinalysis.cache.UrinalysisCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

public class UrinalysisResultController extends AbstractController<UrinalysisCache> {

	@Override
	protected Fragment createFragment(int fragmentId) {
		// The fragment id is ignored; each call returns a new result fragment bound to this
		// controller.
		UrinalysisResultFragment resultFragment = new UrinalysisResultFragment();
		resultFragment.setController(this);
		return resultFragment;
	}

	@Override
	protected UrinalysisCache createCache() {
		UrinalysisCache cache = new UrinalysisCache();
		cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		return cache;
	}

	/**
	 * 保存记录至云端。
	 * 
	 * @param contactPerson
	 *            测量人员
	 * @param urinalysis
	 *            测量数据
	 */
	public void saveRecord(final ContactPerson contactPerson, Urinalysis urinalysis, final ITaskCallback callback) {
		// Nothing is saved, refreshed or reported unless the controller is valid and a contact
		// person is given.
		if (isControllerValid() && contactPerson != null) {
			Account tmpAccount = getAccountAttached();
			// 1.如果测量用户是账户的主人
			int currentAccountId = tmpAccount.getId();

			// A server contact id equal to the account id means the user's own record, and any
			// other server id saves for that contact. With only a local id the local path runs;
			// with neither, nothing is saved but the steps below still run.
			if (contactPerson.getContactPersonID() != null) {
				// 1.本地用户或者是服务端用户或者是其他服务端用户。以联系人id和账号id为分界。
				if (currentAccountId == contactPerson.getContactPersonID()) {
					// 2.为当前用户进行数据的上传。服务端用户。
					uploadSelfRecord(tmpAccount, urinalysis, callback);
				} else {
					// 3.代理服务端用户上传数据。
					uploadServerContactPersonRecord(tmpAccount, contactPerson, urinalysis, callback);

				}
			} else if (contactPerson.getId() != null) {
				// 4.代理本地用户上传数据。本地联系人，id不为空。
				uploadLocalContactPersonRecord(tmpAccount, contactPerson, urinalysis, callback);
			}

			// These refreshes and the server fetch follow whichever branch ran above.
			PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
			// 6.刷新联系人详情页
			PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null,
					contactPerson.getId());
			Account account = AccountProxy.getInstance().getCurrentAccount();
			UrinalysisModule ms = (UrinalysisModule) CloudMeasureModuleCentreRoot.getInstance().create(account,
					UrinalysisModule.class.getCanonicalName(), true);
			UrinalysisController urinalysisController = ms.getCacheController();
			// The completion handler only shows a toast in developer mode and does not read the
			// result.
			urinalysisController.getNewItemsFromServer(null, null, new TaskHost() {

				@Override
				public void onPostExecute(final int requestCode, final BaseResult result) {
					if (Config.isDeveloperMode) {
						ToastUtils.show(CloudApplication.getInstance().getApplicationContext(), "测量数据上传成功!");
					}
				}
			});
		}
	}

	/**
	 * 上传服务器联系人的数据。
	 * 
	 * @param account
	 * @param contactPerson
	 * @param item
	 * @param callBack
	 */
	private void uploadServerContactPersonRecord(Account account, ContactPerson contactPerson, Urinalysis item,
			ITaskCallback callBack) {

		// Code 11616 is reported before the record is saved.
		if (callBack != null) {
			callBack.onComplete(11616, null);
		}

		// 为联系人保存一条数据。
		item.setBelongContactPerson(contactPerson);
		// The record is owned by the account and marked as test-created data. Unlike the self
		// path, the state flag is left as it was and cacheChanged is not called.
		item.setDataCreateID(account.getId());
		item.setTestCreateData(true);
		item.setBelongAccount(account);
		item.invalidate();

		// 将数据保存入账号的Cache。
		getCache().flush(item);

		// Only the server-contact path calls scanGaguePersons after the flush.
		GeguaDataController.getInstance().scanGaguePersons(contactPerson);
	}

	/**
	 * 上传本地联系人数据。
	 * 
	 * @param account
	 * @param contactPerson
	 * @param item
	 * @param callBack
	 */
	private void uploadLocalContactPersonRecord(Account account, ContactPerson contactPerson, Urinalysis item,
			ITaskCallback callBack) {
		// Same steps as the server-contact path, without the final scan.
		if (callBack != null) {
			callBack.onComplete(11616, null);
		}

		// 为联系人保存一条数据。
		item.setBelongContactPerson(contactPerson);
		item.setDataCreateID(account.getId());
		item.setTestCreateData(true);
		item.setBelongAccount(account);
		item.invalidate();

		// 将数据保存入账号的Cache。
		getCache().flush(item);
	}

	/**
	 * 上传本人数据。
	 * 
	 * @param account
	 * @param item
	 * @param callback
	 */
	private void uploadSelfRecord(Account account, Urinalysis item, ITaskCallback callback) {
		// The self path reports 11615 before saving and 11611 after the flush and the cache
		// notification.
		if (callback != null) {
			callback.onComplete(11615, null);
		}

		// 为用户保存一条新的数据。
		item.setBelongAccount(account);
		item.setDataCreateID(account.getId());
		item.setBelongAccount(account);
		// State flag 1 and test flag false differ from the contact paths, which set the test flag
		// to true.
		item.setStateFlag(1);
		item.setTestCreateData(false);
		item.invalidate();
		getCache().flush(item);
		cacheChanged();

		if (callback != null) {
			callback.onComplete(11611, null);
		}
	}

	/** 根据测量结果构建尿样体 **/
	public Urinalysis createItemByValue(String deviceId, int[] originValue) {
		Urinalysis urinalysis = new Urinalysis();
		// getState must return at least two rows. Row 0 holds per-item states stored beside the
		// raw values, and element [1][0] becomes the overall abnormal state.
		int[][] value = UrinalysisRule.getState(originValue);
		urinalysis.setValueJson(originValue, value[0]);
		urinalysis.setAbnormal(value[1][0]);
		urinalysis.setDivider(false);
		urinalysis.setSource(deviceId);
		// Each call gets a fresh measure UID, which the history controller later uses to find the
		// cached copy.
		String uuid = BaseMeasureDataUtil.createUID();
		urinalysis.setMeasureUID(uuid);
		urinalysis.setStateFlag(1);
		// Action flag 1001 is the same code the history controller packs local sources by.
		urinalysis.setActionFlag(1001);
		urinalysis.setLocation(CloudLocationClient.getInstance().getLocationParams());
		urinalysis.invalidate();
		return urinalysis;
	}
}
