/*
 * Saves a new blood-pressure reading. createItemByValue builds an unsaved BloodPressure from raw
 * values, and saveRecord decides who owns it. A reading goes to the signed-in user when the
 * contact person's ID equals the account ID, to a server contact when that ID differs, or to a
 * local contact when only a local id exists. Each upload path reports a code to the callback
 * first, stamps ownership, invalidates the item and flushes it to the cache. saveRecord then fires
 * two refresh events and asks the module's BloodPressureController to fetch new items from the
 * server.
 */
package com.sellarel.cloud.measure.bloodpressure.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureModule;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureResultFragment;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

public class BloodPressureResultController extends AbstractController<BloodPressureCache> {

    public BloodPressureResultController() {
        super();
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected Fragment createFragment(int position) {
        // Every position gets a new BloodPressureResultFragment; no base createFragment call is
        // made here.
        return new BloodPressureResultFragment();
    }

    @Override
    protected BloodPressureCache createCache() {
        BloodPressureCache cache = new BloodPressureCache();
        // The cache is bound to the current account when it is created, rather than through an
        // account-change override.
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    public void saveRecord(ContactPerson cp, BloodPressure bp, ITaskCallback callback) {
        // Returns without calling the callback or firing any event when the controller is invalid
        // or cp is null.
        if (!isControllerValid() || cp == null)
            return;
        Account accountAttached = getAccountAttached();
        // The attached account must be set here, because its id is read without a check.
        int accountID = accountAttached.getId();

        // Routing example: with account id 7, contact ID 7 goes to the self path and contact ID 9
        // to the server-contact path; with a null contact ID and local id 3 it goes to the local
        // path; if both are null nothing is uploaded, but the events and server fetch below still
        // run.
        if (cp.getContactPersonID() != null) {
            if (accountID == cp.getContactPersonID()) {
                uploadSelfRecord(accountAttached, bp, callback);
            } else {
                uploadServerContactPersonRecord(accountAttached, cp, bp, callback);
            }
        } else if (cp.getId() != null) {
            uploadLocalContactPersonRecord(accountAttached, cp, bp, callback);

        }
        // 通知变更
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        // The detail-refresh event carries cp's local id as its new value, which may be null for
        // server-only contacts.
        PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, cp.getId());

        // The module and its controller are created for the current account, which may differ from
        // the attached one.
        Account currentAccount = AccountProxy.getInstance().getCurrentAccount();

        // 为当前账号创建血压模块的控制器，并从服务器获取新数据
        BloodPressureController controller = ((BloodPressureModule) CloudMeasureModuleCentreRoot
                .getInstance().create(currentAccount, BloodPressureModule.class.getCanonicalName(), true))
                .getCacheController();

        // The fetch passes null for both arguments, and its result is used only to show a
        // developer-mode toast saying the upload succeeded.
        controller.getNewItemsFromServer(null, null, new TaskHost() {

            @Override
            public void onPostExecute(int id, BaseResult result) {
                if (Config.isDeveloperMode) {
                    ToastUtils.show(CloudApplication.getInstance().getApplicationContext(), "测量数据上传成功!");
                }
            }

        });
    }

    /**
     * 添加特定联系人的测量
     */
    private void uploadServerContactPersonRecord(final Account account, ContactPerson cp, BloodPressure bp,
            ITaskCallback callback) {
        // The callback completes before the reading is stamped and flushed; both contact paths
        // report 11616, while the self path reports 11615.
        if (callback != null) {
            callback.onComplete(11616, null);
        }
        bp.setBelongContactPerson(cp);
        bp.setDataCreateID(account.getId());
        // Contact readings are marked as test-created and owned by both the contact and the
        // signed-in account, with that account as creator.
        bp.setTestCreateData(true);
        bp.setBelongAccount(account);
        // The item is invalidated after its owners change and before the flush.
        bp.invalidate();

        getCache().flush(bp);
        // Only the server-contact path rescans that person's gauge data after the flush.
        GeguaDataController.getInstance().scanGaguePersons(cp);
    }

    private void uploadLocalContactPersonRecord(final Account account, ContactPerson cp, BloodPressure bp,
            ITaskCallback callback) {
        if (callback != null) {
            callback.onComplete(11616, null);
        }
        bp.setBelongContactPerson(cp);
        bp.setDataCreateID(account.getId());
        bp.setTestCreateData(true);
        bp.setBelongAccount(account);
        bp.invalidate();
        getCache().flush(bp);
    }

    /**
     * 更新个人测量
     */
    public void uploadSelfRecord(Account account, BloodPressure bp, ITaskCallback callback) {
        if (callback != null) {
            callback.onComplete(11615, null);
        }

        bp.setBelongAccount(account);
        bp.setDataCreateID(account.getId());
        // Self readings get state flag 1 and are marked as not test-created; this is the only path
        // that calls cacheChanged after flushing.
        bp.setStateFlag(1);
        bp.setTestCreateData(false);
        bp.invalidate();

        getCache().flush(bp);

        // 通知变更
        cacheChanged();
    }

    /**
     * Builds an unsaved reading: high and low are set as given, the source is uid, the measure UID
     * is derived from measureTime, the flags are fixed, and the location is read from
     * CloudLocationClient when the method runs.
     */
    public BloodPressure createItemByValue(String uid, float high, float low, int rate, Long measureTime) {
        BloodPressure bp = new BloodPressure();
        bp.setHigh(high);
        bp.setLow(low);
        bp.setDivider(false);
        bp.setSource(uid);
        bp.setMeasureUID(BaseMeasureDataUtil.createUID(measureTime));
        bp.setRate(rate);
        bp.setStateFlag(1);
        bp.setActionFlag(1001);
        bp.setLocation(CloudLocationClient.getInstance().getLocationParams());
        bp.invalidate();
        return bp;
    }

}
