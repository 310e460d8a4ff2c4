/*
 * Saves blood-oxygen results for the attached account or for a contact person, using the same
 * three-way choice as the input controller. createItemByValue builds an unsaved record. saveRecord
 * picks the self, server-contact or local-contact path, each of which stamps ownership,
 * invalidates the record and flushes it into the cache. It then fires refresh properties and has
 * the module's cache controller pull new items from the server. A deprecated method also sends a
 * single record straight to the server as JSON.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.RecordUploadTask;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.bloodoxygen.BloodOxygenModule;
import com.sellarel.cloud.measure.bloodoxygen.cache.BloodOxygenCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodOxygenResultController extends AbstractController<BloodOxygenCache> {

	/**
	 * Binds the controller to the account current at construction, which createCache copies into
	 * the cache.
	 */
	public BloodOxygenResultController() {
		super();
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	protected BloodOxygenCache createCache() {
		BloodOxygenCache cache = new BloodOxygenCache();
		cache.setAccountAttached(getAccountAttached());
		return cache;
	}

	/**
	 * Returns without saving or firing anything when the controller is invalid or cp is null. A
	 * matching server ID (unboxed and compared by value) selects the self path, another server ID
	 * selects the server-contact path, and a local ID alone selects the local-contact path. With
	 * neither ID nothing is saved, but the refresh and server pull still run.
	 */
	public void saveRecord(ContactPerson cp, BloodOxygen baseMeasureData, ITaskCallback callback) {

		// choose upload state status here by comparing the other Id and self
		// Id.
		// 外加一个LocalId和ServerId的判断

		if (!isControllerValid()) {
			return;
		}

		if (cp == null) {
			return;
		}

		Account account = getAccountAttached();
		int accountId = account.getId();

		if (cp.getContactPersonID() != null) {
			if (accountId == cp.getContactPersonID()) {
				uploadSelfRecord(account, baseMeasureData, callback);
			} else {
				uploadServerContactPersonRecord(account, cp, baseMeasureData, callback);
			}
		} else if (cp.getId() != null) {
			uploadLocalContactPersonRecord(account, cp, baseMeasureData, callback);
		}

		// 触发属性，刷新我的模块
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
		// 触发属性，刷新个人详情
		PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, cp.getId());

		// 触发同步后台
		Account currentAccount = AccountProxy.getInstance().getCurrentAccount();
		// The pull uses the account current now rather than the attached one. Its result is shown
		// only as a toast in developer mode.
		BloodOxygenModule module = (BloodOxygenModule) CloudMeasureModuleCentreRoot.getInstance().create(currentAccount, BloodOxygenModule.class.getCanonicalName(), true);
		BloodOxygenController controller = module.getCacheController();
		controller.getNewItemsFromServer(null, null, new TaskHost() {
			@Override
			public void onPostExecute(int taskToken, BaseResult result) {
				if (Config.isDeveloperMode) {
					ToastUtils.show(CloudApplication.getInstance().getApplicationContext(), "上传成功");
				}
			};
		});
	}

	/**
	 * 保存从联系人中选择而录入的记录
	 * 
	 * @param account
	 * @param measureEntity
	 * @param callback
	 */
	private void uploadServerContactPersonRecord(Account account, ContactPerson cp, BloodOxygen measureEntity, ITaskCallback callback) {
		// Reports 11616 once, before saving, and marks the record test-created for the contact and
		// the creating account. After the flush the contact is handed to scanGaguePersons.
		if (callback != null) {
			callback.onComplete(11616, null);
		}
		measureEntity.setBelongContactPerson(cp);
		measureEntity.setDataCreateID(account.getId());
		measureEntity.setTestCreateData(true);
		measureEntity.setBelongAccount(account);
		measureEntity.invalidate();
		this.getCache().flush(measureEntity);

		GeguaDataController.getInstance().scanGaguePersons(cp);
	}

	/**
	 * Identical to the server-contact path, except that no scan follows the flush.
	 */
	private void uploadLocalContactPersonRecord(Account account, ContactPerson cp, BloodOxygen measureEntity, ITaskCallback callback) {
		if (callback != null) {
			callback.onComplete(11616, null);
		}
		measureEntity.setBelongContactPerson(cp);
		measureEntity.setDataCreateID(account.getId());
		measureEntity.setTestCreateData(true);
		measureEntity.setBelongAccount(account);
		measureEntity.invalidate();
		this.getCache().flush(measureEntity);
	}

	/**
	 * Unlike the contact paths, this one is public and reports twice: 11615 before the flush and
	 * 11611 after it. It also resets the state flag to 1, so records not built by
	 * createItemByValue are stored with the same flag. It calls cacheChanged after flushing.
	 */
	public void uploadSelfRecord(Account account, BloodOxygen baseMeasureData, ITaskCallback callback) {

		if (callback != null) {
			callback.onComplete(11615, null);
		}
		baseMeasureData.setBelongAccount(account);
		baseMeasureData.setDataCreateID(account.getId());
		baseMeasureData.setTestCreateData(false);
		baseMeasureData.setStateFlag(1);
		baseMeasureData.invalidate();
		this.getCache().flush(baseMeasureData);
		cacheChanged();
		if (callback != null)
			callback.onComplete(11611, null);
	}

	/**
	 * @deprecated
	 * @param otherAccountId
	 * @param baseMeasureData
	 * @param callback
	 */
	@Deprecated
	private void uploadOtherRecord(Integer otherAccountId, BloodOxygen baseMeasureData, final ITaskCallback callback) {
		// Wraps one JSON object in an array, holding the UID, readme, source, abnormal state,
		// oxygen as value1 and rate as value2. A JSONException is only printed, so the array may
		// then be sent without the object.
		JSONArray jsonArray = new JSONArray();
		JSONObject json = new JSONObject();
		try {
			json.put("measureuid", baseMeasureData.getMeasureUID());
			json.put("readme", baseMeasureData.getReadme());
			json.put("source", baseMeasureData.getSource());
			json.put("state", baseMeasureData.getAbnormal());
			json.put("value1", baseMeasureData.getOxygen());
			json.put("value2", baseMeasureData.getRate());
			jsonArray.put(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The upload carries the current account's access token, the type key oxy and the target
		// account ID. Error code 0 reports 11612 to the callback and any other code reports 11614,
		// so callback must be non-null here.
		RecordUploadTask task = new RecordUploadTask(AccountProxy.getInstance().getCurrentAccount().getAccessToken(), "oxy", jsonArray.toString(), otherAccountId, null,
				null);
		task.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int taskToken, BaseResult result) {
				super.onPostExecute(taskToken, result);
				switch (result.getErrorCode()) {
				case 0:
					callback.onComplete(11612, null);
					break;
				default:
					callback.onComplete(11614, null);
					break;
				}
			}
		});
		task.execute();
	}

	/**
	 * Builds an unsaved record with no readme and the divider off. The UID comes from the given
	 * time, the state flag is 1, and the location is read from the location client when called.
	 * The record is only invalidated, so saveRecord must follow to store it.
	 */
	public BloodOxygen createItemByValue(String source, int oxygen, int rate, Long time) {
		BloodOxygen bo = new BloodOxygen();
		bo.setOxygen(oxygen);
		bo.setDivider(false);
		bo.setSource(source);
		String measureUID = BaseMeasureDataUtil.createUID(time);
		bo.setMeasureUID(measureUID);
		bo.setRate(rate);
		bo.setStateFlag(1);
		// 确保指向本地数据操作
		bo.setActionFlag(1001);
		CloudLocationClient client = CloudLocationClient.getInstance();
		String localtion = client.getLocationParams();

		bo.setLocation(localtion);
		bo.invalidate();
		return bo;
	}
}
