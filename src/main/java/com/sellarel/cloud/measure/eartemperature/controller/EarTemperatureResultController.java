/*
 * Builds and saves one ear-temperature measurement for a contact person. createItemByValue turns a
 * string reading into an EarTemperature with a time-based UID, the current location and fixed
 * flags. saveRecord then picks one of three save paths from the contact's IDs. Each path reports
 * to the callback, stamps the owner fields, invalidates the record and flushes it into this
 * controller's EarTemperatureCache. After saving, saveRecord fires two refresh events and asks the
 * ear-temperature module's cache controller to pull new items from the server.
 */
package com.sellarel.cloud.measure.eartemperature.controller;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.eartemperature.EarTemperatureModule;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

public class EarTemperatureResultController extends AbstractController<EarTemperatureCache> {

    /**
     * The controller is bound to whatever account AccountProxy reports as current when it is
     * constructed.
     */
    public EarTemperatureResultController() {
        super();
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected EarTemperatureCache createCache() {
        // The new cache gets the controller's attached account, so cached records are scoped to
        // that account.
        EarTemperatureCache cache = new EarTemperatureCache();
        cache.setAccountAttached(getAccountAttached());
        return cache;
    }
    
    /**
     * 保存测量数据
     */
    public void saveRecord(ContactPerson contactPerson,
    		final EarTemperature earTemperature, ITaskCallback callback) {

        // If the controller is not valid, nothing is saved, no callback fires and no refresh event
        // is sent.
        if (isControllerValid()) {

            // A null contact returns silently, so the callback is never told and no refresh events
            // fire.
            if (contactPerson == null) {
                return;
            }

            Account account = getAccountAttached();
            int accountId = account.getId();
            // Routing example with account ID 42: a ContactPersonID of 42 takes the self path, and
            // 7 takes the server-contact path. A null ContactPersonID with local ID 3 takes the
            // local path. If both IDs are null, nothing is saved, but the refresh events below
            // still fire.
            if (contactPerson.getContactPersonID() != null) {
                // 自己的数据，或服务端联系人的数据
                if (accountId == contactPerson.getContactPersonID().intValue()) {
                    uploadSelfRecord(account, earTemperature, callback);
                } else {
                    uploadServerContactPersonRecord(account, contactPerson, earTemperature, callback);
                }
            } else if (contactPerson.getId() != null) {
                // 本地联系人的数据
                uploadLocalContactPersonRecord(account, contactPerson, earTemperature, callback);
            }

            // The contact's local ID is sent as the new value and may be null for contacts that
            // only have a server ID.
            PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null,
                    contactPerson.getId());
            PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
            
            
            /*
			 * 获取最新的所有体温数据。
			 */

			Account mCurrentAccount = AccountProxy.getInstance()
					.getCurrentAccount();
			// The module is looked up for the account AccountProxy reports now, not for the
			// account attached to this controller.
			EarTemperatureModule module = (EarTemperatureModule) CloudMeasureModuleCentreRoot
					.getInstance().create(mCurrentAccount,
							EarTemperatureModule.class.getCanonicalName(), true);

			EarTemperatureController mController = module
					.getCacheController();

			// The errorCode is not examined, so in developer mode the toast appears whatever the
			// fetch result is.
			mController.getNewItemsFromServer(null, null, new TaskHost() {
				@Override
				public void onPostExecute(int errorCode, BaseResult message) {
					if (Config.isDeveloperMode) {
						ToastUtils.show(CloudApplication.getInstance().getApplicationContext(), "测量数据上传成功!");
					}
				}
			});
        }
    }

    /**
     * 只是保存到本地数据，不需要上传至服务器
     */
    private void uploadServerContactPersonRecord(Account account, ContactPerson contactPerson,
                                                 EarTemperature earTemperature, ITaskCallback callback) {
        // The callback gets 11616 before the record is written, so callers see completion before
        // the flush happens.
        if (callback != null) {
            callback.onComplete(11616, null);
        }
        earTemperature.setBelongContactPerson(contactPerson);
        earTemperature.setDataCreateID(account.getId());
        // Records saved for other people are marked true here, while the self path marks them
        // false.
        earTemperature.setTestCreateData(true);
        earTemperature.setBelongAccount(account);
        earTemperature.invalidate();
        // 加入统一缓存中
        getCache().flush(earTemperature);
        // Only server-side contacts are passed to scanGaguePersons; the local-contact path skips
        // this call.
        GeguaDataController.getInstance().scanGaguePersons(contactPerson);
    }

    /**
     * 仅仅在本地缓存中(不提交服务器)
     */
    private void uploadLocalContactPersonRecord(Account account, ContactPerson contactPerson,
                                                EarTemperature earTemperature, ITaskCallback callback) {

        // Like the server-contact path, this reports 11616 before the record is stored.
        if (callback != null) {
            callback.onComplete(11616, null);
        }
        // 加入统一缓存
        earTemperature.setBelongContactPerson(contactPerson);
        earTemperature.setDataCreateID(account.getId());
        earTemperature.setTestCreateData(true);
        earTemperature.setBelongAccount(account);
        earTemperature.invalidate();
        getCache().flush(earTemperature);
    }

    // 保存自己的体温数据到本地数据源
    public void uploadSelfRecord(Account account, EarTemperature earTemperature, ITaskCallback callback) {
        // The self path calls back twice: 11615 before the flush, then 11611 after the cache is
        // flushed and cacheChanged has run.
        if (callback != null) {
            callback.onComplete(11615, null);
        }
        earTemperature.setBelongAccount(account);
        earTemperature.setDataCreateID(account.getId());
        earTemperature.setTestCreateData(false);
        earTemperature.setBelongAccount(account);
        earTemperature.invalidate();
        getCache().flush(earTemperature);
        // Only the self path calls cacheChanged; the two contact paths only flush.
        cacheChanged();
        if (callback != null)
            callback.onComplete(11611, null);
    }

    /**
     * 根据测量数据项的Value，创建一个新的体温的实例。
     */
    public EarTemperature createItemByValue(String guidePageUrl, String value, Long currentTimeMillis) {

        // The returned record has no owner yet; a saveRecord path stamps the account and contact
        // later.
        EarTemperature earTemperature = new EarTemperature();
        String measureUID = BaseMeasureDataUtil.createUID(currentTimeMillis);

        // Float.valueOf trims surrounding whitespace, so " 36.8" gives 36.8f. A null value throws
        // NullPointerException, and non-numeric text throws NumberFormatException.
        earTemperature.setTemperature(Float.valueOf(value));

        earTemperature.setReadme(null);
        earTemperature.setSource(guidePageUrl);
        earTemperature.setDivider(false);

        earTemperature.setMeasureUID(measureUID);
        earTemperature.setStateFlag(1);
        earTemperature.setActionFlag(1001);
        // The location is read from the location client at creation time, not when the record is
        // saved.
        earTemperature.setLocation(CloudLocationClient.getInstance().getLocationParams());
        earTemperature.invalidate();
        return earTemperature;
    }

}
