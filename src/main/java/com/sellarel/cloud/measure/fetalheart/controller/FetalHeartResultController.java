/*
 * Saves or removes a fetal heart measurement from the result screen, working through a
 * FetalHeartCache bound to the current account. saveRecord chooses one of three save paths based
 * on the selected contact. Each path flags and flushes the record and reports progress codes to
 * the caller's callback. After the save, saveRecord fires a refresh and queues the record's wav
 * upload once a server fetch finishes. deleteItem finds the stored copy by measure UID, flags and
 * flushes it, and removes its use log entry.
 */
package com.sellarel.cloud.measure.fetalheart.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.fetalheart.FetalHeartModule;
import com.sellarel.cloud.measure.fetalheart.FetalHeartResultFragment;
import com.sellarel.cloud.measure.fetalheart.cache.FetalHeartCache;
import com.sellarel.cloud.upload.UploadClient;
import com.sellarel.cloud.uselog.UseLogCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;

/**
 * 胎心仪检查结果，业务层
 */
public class FetalHeartResultController extends AbstractController<FetalHeartCache> {

    /**
     * Binds the controller to whichever account is current at construction; saveRecord reads this
     * account for the creator ID.
     */
    public FetalHeartResultController() {
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    /**
     * Type 4100 yields the result fragment; every other type is left to the base controller.
     */
    @Override
    protected Fragment createFragment(int type) {
        Fragment fragment;
        switch (type) {
            case 4100:
                fragment = new FetalHeartResultFragment();
                break;
            default:
                fragment = super.createFragment(type);
                break;
        }
        return fragment;
    }

    /**
     * Each new cache is tied to the account current when it is created, so queries and flushes act
     * on that account's data.
     */
    @Override
    protected FetalHeartCache createCache() {
        FetalHeartCache cache = new FetalHeartCache();
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    /**
     * Deletion goes by measure UID, not by object: fh only supplies the UID, and the copy found in
     * the cache is the one flagged and flushed. A null fh or an unmatched UID only logs an error.
     */
    public void deleteItem(FetalHeart fh) {
        //删除原先数据
        if (fh != null) {
            FetalHeart oldfetalheart = getCache().queryForMeasureUID(fh.getMeasureUID());
            if (oldfetalheart != null) {
                oldfetalheart.setStateFlag(1);
                oldfetalheart.setActionFlag(1201);
                oldfetalheart.invalidate();
                getCache().flush(oldfetalheart);
                // The refresh event carries fh's ID, while the use log lookup below uses the
                // stored copy's ID; both use type 5.
                PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", fh.getId().intValue(), 5);
                UseLogCache cache = new UseLogCache();
                cache.delete(UseLogCache.queryForUseLog(AccountProxy.getInstance().getCurrentAccount().getId(), oldfetalheart.getId().intValue(), 5));
                PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
                Log.d(getClass().getSimpleName(), ">>>#胎心重测，删除原先数据");
            } else {
                Log.e(getClass().getSimpleName(), ">>>#胎心重测，未找到原先数据");
            }
        } else {
            Log.e(getClass().getSimpleName(), ">>>不正常的情况，在结果页肯定会有从测量页面传过来的对象");
        }

    }

    /**
     * A null contact returns at once with no callback and no events. A contact with neither a
     * server ID nor a local ID runs no save path, yet the refresh event and server fetch below
     * still happen.
     */
    public void saveRecord(final ContactPerson selectedContactPerson, final FetalHeart fetalheart, ITaskCallback callback) {
        if (selectedContactPerson == null) {
            return;
        }
        Account account = getAccountAttached();
        int accountId = account.getId();
        if (selectedContactPerson.getContactPersonID() != null) {
            // 用户已经上传至服务器（本地用户已经上传，联系人用户已经上传至服务器）
            if (accountId == selectedContactPerson.getContactPersonID()) {
                // 联系人为本地使用人自己

                // 产生测量数据，标记为自己的测量数据
                uploadSelfRecord(account, fetalheart, callback);

            } else {
                // 不是本地的使用者，是本地使用者联系人

                // 产生测量数据，标记为本地使用者联系人成员下(自己的数据，不在联系人列表中)
                uploadServerContactPersonRecord(account, selectedContactPerson, fetalheart, callback);
            }

        } else if (selectedContactPerson.getId() != null) {
            // 用户未上传至服务器，是存在于本地的个人，未保存至服务器。
            // 产生测量数据，标记为本地联系人的成员数据

            uploadLocalContactPersonRecord(account, selectedContactPerson, fetalheart, callback);

        }
        
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);

        // The module is looked up with the account current now, which may differ from the account
        // attached at construction.
        Account account2 = AccountProxy.getInstance().getCurrentAccount();
        FetalHeartModule fetalHeartModule = (FetalHeartModule) CloudMeasureModuleCentreRoot.getInstance().create(account2, FetalHeartModule.class.getCanonicalName(), true);
        if (fetalHeartModule != null) {
            // The wav upload is queued only in onPostExecute, so it waits for the fetch to finish
            // and runs whatever the fetch result is.
            fetalHeartModule.getCacheController().getNewItemsFromServer(null, null, new TaskHost() {
                @Override
                public void onPostExecute(int taskId, BaseResult result) {
                    super.onPostExecute(taskId, result);
                    UploadClient.getInstance().putAttachment(MCloudDevice.FH, 4113, fetalheart.getId(), fetalheart.getWavAddress(),
                            FetalHeartCache.class.getCanonicalName());
                }
            });
        }

    }

    /**
     * Reports 11616 before saving, then links the record to the contact, account and creator ID
     * and flushes it. Unlike the local path, it also rescans the contact.
     */
    private void uploadServerContactPersonRecord(Account account, final ContactPerson selectedContactPerson, final FetalHeart fetalheart, ITaskCallback callback) {
        if (callback != null) {
            callback.onComplete(11616, null);
        }
        fetalheart.setBelongContactPerson(selectedContactPerson);
        fetalheart.setDataCreateID(account.getId());
        fetalheart.setTestCreateData(true);
        fetalheart.setBelongAccount(account);
        fetalheart.invalidate();
        getCache().flush(fetalheart);
        cacheChanged();
        //保存至联系人,同步联系人所属类型标识使用情况标识
        GeguaDataController.getInstance().scanGaguePersons(selectedContactPerson);
    }

    /**
     * Same steps as the server contact path, but without the contact rescan.
     */
    private void uploadLocalContactPersonRecord(Account account, final ContactPerson selectedContactPerson, final FetalHeart fetalheart, ITaskCallback callback) {
        if (callback != null) {
            callback.onComplete(11616, null);
        }
        fetalheart.setBelongContactPerson(selectedContactPerson);
        fetalheart.setDataCreateID(account.getId());
        fetalheart.setTestCreateData(true);
        fetalheart.setBelongAccount(account);
        fetalheart.invalidate();
        getCache().flush(fetalheart);
        cacheChanged();
    }

    /**
     * Sets only action flag 1001 and leaves the contact and account links untouched; the callback
     * hears 11615 before the flush and 11611 after it.
     */
    private void uploadSelfRecord(final Account account, final FetalHeart fetalheart, ITaskCallback callback) {
        if (callback != null) {
            callback.onComplete(11615, null);
        }
        fetalheart.setActionFlag(1001);
        fetalheart.invalidate();
        getCache().flush(fetalheart);
        cacheChanged();
        if (callback != null) {
            callback.onComplete(11611, null);
        }
    }
}
