/*
 * Saves a newly measured urinary-production value. createItemByValue builds a record flagged for
 * upload. saveRecord decides whether the record belongs to the account holder, to a server-side
 * contact person or to a locally added one, writes it to the cache, fires refresh events and
 * starts a background fetch through the module's cache controller. The cache and the controller
 * are bound to the account that is current at construction.
 */
package com.sellarel.cloud.measure.urinaproduction.controller;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionModule;
import com.sellarel.cloud.measure.urinaproduction.cache.UrinaryProductionCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

public class UrinaryProductionResultController extends AbstractController<UrinaryProductionCache> {

	public UrinaryProductionResultController() {
		super();
		setAccountAttached(com.sellarel.cloud.base.account.AccountProxy
				.getInstance().getCurrentAccount());
	}

	@Override
	protected UrinaryProductionCache createCache() {
		UrinaryProductionCache cache = new UrinaryProductionCache();
		cache.setAccountAttached(getAccountAttached());
		return cache;
	}

	/**
	 * Returns silently, without calling the callback, when the controller is invalid or no person
	 * is given. The attached account must be non-null, because its id is read.
	 */
	public void saveRecord(ContactPerson checkItemPerson,
			UrinaryProduction instance, ITaskCallback callback) {

		if (!isControllerValid()) {
			return;
		}

		if (checkItemPerson == null) {
			return;
		}

		Account account = getAccountAttached();
		int accountID = account.getId();
		if (checkItemPerson.getContactPersonID() != null) {
			// 监测的人是主号
			if (accountID == checkItemPerson.getContactPersonID()) {
				// A server id equal to the account id means the account holder. Any other server
				// id means a server contact, and a missing server id with a local id means a local
				// contact. With neither, nothing is stored, but the refresh events below still
				// fire.
				uploadSelfRecord(account, instance, callback);
			} else {
				uploadServerContactPersonRecord(account, checkItemPerson,
						instance, callback);
			}

		} else {
			if (checkItemPerson.getId() != null) {
				uploadLocalContactPersonRecord(account, checkItemPerson,
						instance, callback);
			}
		}

		// 告知其他地方刷新
		PropertyCenter.getInstance().firePropertyChange(
				"property_cp_detail_refresh", null,
				checkItemPerson.getId());
		PropertyCenter.getInstance().firePropertyChange(
				"property_refresh_my_modules", null, null);

		// 立即启动手动后台上传操作
		Account currentAccount = com.sellarel.cloud.base.account.AccountProxy
				.getInstance().getCurrentAccount();
		// The module is created for the account current at this moment, not the attached one. The
		// task result is not inspected, and the toast is shown only in developer mode.
		UrinaryProductionModule bpm = (UrinaryProductionModule) CloudMeasureModuleCentreRoot
				.getInstance().create(currentAccount,
						UrinaryProductionModule.class.getCanonicalName(), true);
		bpm.getCacheController()
				.getNewItemsFromServer(null, null, new TaskHost() {

					@Override
					public void onPostExecute(int taskCode, BaseResult result) {
						if (Config.isDeveloperMode) {
							ToastUtils.show(CloudApplication.getInstance()
									.getApplicationContext(), "测量数据上传成功!");
						}
					}
				});

	}

	/**
	 * 为其他人员上传数据，并扫描该档案挂靠的人员
	 * 
	 * @param account
	 * @param cDetail
	 * @param instance
	 * @param callback
	 */
	private void uploadServerContactPersonRecord(Account account,
			ContactPerson cDetail, UrinaryProduction instance,
			ITaskCallback callback) {
		// Code 11616 is reported before the record is written.
		if (callback != null) {
			callback.onComplete(
					11616,
					null);
		}
		instance.setBelongContactPerson(cDetail);
		instance.setDataCreateID(account.getId());
		instance.setTestCreateData(true);
		instance.setBelongAccount(account);
		instance.invalidate();

		// After the flush, the persons linked to this contact profile are scanned; the
		// local-contact path below does the same writes without this scan.
		getCache().flush(instance);

		// 扫描该档案，获取挂靠的档案的数据模型
		GeguaDataController.getInstance().scanGaguePersons(cDetail);
	}

	/**
	 * 为其他人员（本地添加）上传数据
	 * 
	 * @param account
	 * @param cDetail
	 * @param instance
	 * @param callback
	 */
	private void uploadLocalContactPersonRecord(Account account,
			ContactPerson cDetail, UrinaryProduction instance,
			ITaskCallback callback) {
		if (callback != null) {
			callback.onComplete(
					11616,
					null);
		}
		instance.setBelongContactPerson(cDetail);
		instance.setDataCreateID(account.getId());
		instance.setTestCreateData(true);
		instance.setBelongAccount(account);
		instance.invalidate();
		getCache().flush(instance);
	}

	/**
	 * The callback is called twice, with 11615 before the write and with 11611 after the flush and
	 * cacheChanged. Unlike the contact paths, this one sets testCreateData to false.
	 */
	public void uploadSelfRecord(Account account, UrinaryProduction instance,
			ITaskCallback callback) {
		if (callback != null) {
			callback.onComplete(
					11615,
					null);
		}

		instance.setBelongAccount(account);
		instance.setDataCreateID(account.getId());
		instance.setTestCreateData(false);
		instance.setBelongAccount(account);
		instance.invalidate();

		getCache().flush(instance);
		cacheChanged();
		if (callback != null) {
			callback.onComplete(
					11611,
					null);
		}
	}

	/**
	 * 创建一个新的instance
	 * 
	 * @param result
	 * @param aLong
	 */
	public UrinaryProduction createItemByValue(String result, Long aLong) {

		// result is parsed with Integer.valueOf, so a non-numeric string throws
		// NumberFormatException. The record starts as not abnormal, with state flag 1 and action
		// flag 1001, the code the sync task packs through getSourcePacked(1001). Its UID is built
		// from aLong, and invalidate runs after all fields are set.
		UrinaryProduction result_instance = new UrinaryProduction();
		result_instance.setAbnormal(0);
		result_instance.setStateFlag(1);
		result_instance.setActionFlag(1001);

		String uid = BaseMeasureDataUtil.createUID(aLong);
		result_instance.setUrinaryProduction(Integer.valueOf(result));
		result_instance.setReadme(null);
		result_instance.setDivider(false);
		result_instance.setMeasureUID(uid);

		result_instance
				.setLocation(CloudLocationClient.getInstance().getLocationParams());
		result_instance.invalidate();
		return result_instance;
	}
}
