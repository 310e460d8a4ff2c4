/*
 * Builds blood-oxygen records from entered values and saves them for the attached account, either
 * as the account's own measurement or as one taken for a contact person. createItemByValue
 * prepares an unsaved BloodOxygen. saveRecord then picks one of three save paths. Each path stamps
 * ownership on the record, invalidates it and flushes it into the cache. Afterwards saveRecord
 * broadcasts two refresh properties and asks the module's cache controller to pull new items from
 * the server.
 */
package com.sellarel.cloud.measure.bloodoxygen.controller;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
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

/**
 * 用于操作录入结果的行为
 * 
 * @see com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenResultController
 */
public class BloodOxygenInputController extends AbstractController<BloodOxygenCache> {

	/**
	 * The controller is bound to whichever account is current at construction. createCache reads
	 * this binding, so the cache carries the account that was attached when the cache was built.
	 */
	public BloodOxygenInputController() {
		setAccountAttached(AccountProxy.getInstance().getCurrentAccount());

	}

	@Override
	protected BloodOxygenCache createCache() {
		BloodOxygenCache cache = new BloodOxygenCache();
		cache.setAccountAttached(getAccountAttached());
		return cache;
	}

	/**
	 * Fills a new record from the entered values. The measure UID is derived from the given time
	 * by BaseMeasureDataUtil, the state flag is set to 1, and the location parameters are read
	 * from the location client at call time. The record is only invalidated here, not flushed, so
	 * nothing is stored until saveRecord runs.
	 */
	public BloodOxygen createItemByValue(String source, int oxygen, int rate, String readme, boolean divider, Long time) {
		BloodOxygen bo = new BloodOxygen();
		bo.setReadme(readme);
		bo.setDivider(divider);
		bo.setSource(source);
		String measureUID = BaseMeasureDataUtil.createUID(time);
		bo.setMeasureUID(measureUID);
		bo.setOxygen(oxygen);
		bo.setRate(rate);
		bo.setStateFlag(1);
		// 操作Flag确保跟随创建的BO对象指向本地数据操作
		bo.setActionFlag(1001);
		CloudLocationClient client = CloudLocationClient.getInstance();
		String localtion = client.getLocationParams();

		bo.setLocation(localtion);
		bo.invalidate();
		return bo;
	}

	/**
	 * Chooses the save path from the contact person's IDs. A server contact-person ID equal to the
	 * attached account's ID means the record is the user's own. A different server ID means a
	 * server-side contact. No server ID but a local ID means a local contact. If both IDs are null
	 * no path runs, yet the refresh properties and server pull below still happen. An invalid
	 * controller or a null cp returns before anything is saved or fired.
	 */
	public void saveRecord(ContactPerson cp, BloodOxygen bo, ITaskCallback callback) {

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
			// The Integer ID is unboxed for this comparison, so the check is by value: account 42
			// and contact ID 42 select the self path.
			if (accountId == cp.getContactPersonID()) {
				uploadSelfRecord(account, bo, callback);
			} else {
				uploadServerContactPersonRecord(account, cp, bo, callback);
			}
		} else if (cp.getId() != null) {
			uploadLocalContactPersonRecord(account, cp, bo, callback);
		}

		// 触发属性，刷新我的模块
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
		// 触发属性，刷新个人详情
		PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, cp.getId());

		// The refresh uses the account that is current now, which may differ from the attached
		// account if it changed since construction. The module is obtained with create(..., true),
		// and its cache controller pulls new items. The result is surfaced only as a toast in
		// developer mode.
		Account currentAccount = AccountProxy.getInstance().getCurrentAccount();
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
	 * Reports 11615 before the flush and 11611 after it, each only when a callback is given. The
	 * record is owned by the account and marked as not test-created. Only this path calls
	 * cacheChanged after flushing.
	 */
	private void uploadSelfRecord(Account account, BloodOxygen baseMeasureData, ITaskCallback callback) {
		if (callback != null) {
			callback.onComplete(11615, null);
		}
		baseMeasureData.setBelongAccount(account);
		baseMeasureData.setDataCreateID(account.getId());
		baseMeasureData.setTestCreateData(false);

		baseMeasureData.invalidate();
		this.getCache().flush(baseMeasureData);
		cacheChanged();

		if (callback != null) {
			callback.onComplete(11611, null);
		}
	}

	/**
	 * 保存从联系人中选择而录入的记录
	 * 
	 * @param account
	 * @param measureEntity
	 * @param callback
	 */
	private void uploadServerContactPersonRecord(Account account, ContactPerson cp, BloodOxygen measureEntity, ITaskCallback callback) {
		// Reports only 11616, before saving. The record is attached to both the contact person and
		// the creating account and marked test-created. After the flush the contact is passed to
		// GeguaDataController.scanGaguePersons, the one step that differs from the local-contact
		// path.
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
	 * Same steps as the server-contact path, but no scan follows the flush.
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

}
