/*
 * Finishes a fetal movement measurement from the result screen. saveRecord routes the record by
 * contact person to one of three save paths, and deleteItem marks the stored record for server
 * deletion when it is discarded. Each path flushes the record into a FetalMovementCache bound to
 * the current account. Results are reported through ITaskCallback codes and PropertyCenter events.
 * After routing a non-null contact person, saveRecord asks the fetal movement module's cache
 * controller to fetch new items from the server.
 */
package com.sellarel.cloud.measure.fetalmovement.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementModule;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementResultFragment;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.cloud.uselog.UseLogCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;

/**
 * 胎动测量，结果页面分别使用FetalMovementMeasureController,FetalMovementResultController进行数据Cache的断点
 */
public class FetalMovementResultController extends AbstractController<FetalMovementCache> {

    @Override
    protected Fragment createFragment(int tag) {
        Fragment fragment;
        switch (tag) {
            // Tag 4100 yields a new FetalMovementResultFragment; every other tag goes to the base
            // controller.
            case 4100:
                fragment = new FetalMovementResultFragment();
                break;

            default:
                fragment = super.createFragment(tag);
                break;
        }
        return fragment;
    }

    public FetalMovementResultController() {
        super();
        // The account is taken once at construction, and this class does not override
        // onAccountChanged.
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected FetalMovementCache createCache() {
        FetalMovementCache cache = new FetalMovementCache();
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }


    /**
     * 通过胎动结果页面传过来的数据对象直接进行删除即可
     *
     * @param mFetalMovement
     */
    public void deleteItem(FetalMovement mFetalMovement) {
        if (mFetalMovement != null) {
            Log.d("espresso", ">>>deleteItem： " + mFetalMovement.getId());
            // The stored copy found by measure UID is updated, not the passed object, and its id
            // is the one used for the use-log deletion.
            FetalMovement currentFetalMovement = getCache().queryForMeasureUID(mFetalMovement.getMeasureUID());
            if (currentFetalMovement != null) {
                // State 1 with action 1201 is the same marking
                // FetalMovementController.deleteCloudFetalMovement uses for records that have a
                // record id, which is the code the delete buffer is packed from.
                currentFetalMovement.setStateFlag(1);
                currentFetalMovement.setActionFlag(1201);
                currentFetalMovement.invalidate();
                getCache().flush(currentFetalMovement);
                //uselog operator ： post to NoteFragmentProxy
                PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", mFetalMovement.getId(), 8);
                //同步删除UseLog数据
                new UseLogCache().delete(UseLogCache.queryForUseLog(AccountProxy.getInstance().getCurrentAccount().getId(), currentFetalMovement.getId(), 8));
                PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
                Log.d("espresso", ">>>#胎动重测，删除原先数据");
            } else {
                Log.e("espresso", ">>>#胎动重测，未找到原先数据");
            }
        } else {
            Log.e("espresso", ">>>不正常的情况，在结果页肯定会有从测量页面传过来的对象");
        }
    }

    /**
     * 保存数据到本地
     *
     * @param contactPerson
     * @param fetalMovement
     */
    public void saveRecord(ContactPerson contactPerson, FetalMovement fetalMovement, ITaskCallback callback) {

        // A null contact person returns before anything is saved, refreshed or fetched.
        if (contactPerson == null) {
            return;
        }

        Account loginAccount = getAccountAttached();
        // The attached account must be set, since its id is read without a null check.
        int loginAccountId = loginAccount.getId();

        // A server contact id equal to the login id goes to the account holder's own path, and any
        // other server contact id goes to the server contact path. With no server id, a local id
        // selects the local path. With neither id nothing is saved, but the refresh and fetch
        // below still run.
        if (contactPerson.getContactPersonID() != null) {
            if (loginAccountId == contactPerson.getContactPersonID()) {
                //登录本人关联
                uploadSelfRecord(loginAccount, fetalMovement, callback);
            } else {
                //已登录的账户添加服务器端所返回的联系人
                uploadServerContactPersonRecord(loginAccount, contactPerson, fetalMovement, callback);
            }
        } else if (contactPerson.getId() != null) {
            //已登陆账户所关联的本地数据
            uploadLocalContactPersonRecord(loginAccount, contactPerson, fetalMovement, callback);
        }
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);

        // The module is created through CloudMeasureModuleCentreRoot for the current account. Its
        // cache controller is then asked for new server items with all-null arguments.
        FetalMovementModule module = (FetalMovementModule) CloudMeasureModuleCentreRoot.getInstance().create(AccountProxy.getInstance().getCurrentAccount(), FetalMovementModule.class.getCanonicalName(), true);
        module.getCacheController().getNewItemsFromServer(null, null, null);

    }

    /**
     * 处理已登陆的账户所关联的服务器端的联系人测量数据保存
     *
     * @param loginAccount
     * @param contactPerson
     * @param fetalMovement
     * @param callback
     */
    private void uploadServerContactPersonRecord(Account loginAccount, ContactPerson contactPerson, FetalMovement fetalMovement, ITaskCallback callback) {
        // The callback receives 11616 before the record is written.
        if (callback != null) {
            // 不需要后台上传
            callback.onComplete(11616, null);
        }

        fetalMovement.setBelongContactPerson(contactPerson);
        //当前登录账户身份
        fetalMovement.setDataCreateID(loginAccount.getId());
        //非本账户关联数据测试数据默认为true
        fetalMovement.setTestCreateData(true);
        //当前测量数据所属同步账户
        fetalMovement.setBelongAccount(loginAccount);
        fetalMovement.invalidate();
        // 更新本地缓存
        getCache().flush(fetalMovement);

        cacheChanged();

        // Unlike the local contact path, this path also asks GeguaDataController to rescan
        // persons.
        GeguaDataController.getInstance().scanGaguePersons();
    }

    /**
     * 处理已登陆将账户所关联的本地数据，service端未生成对应的contactPersonID，不需要网络上传
     *
     * @param loginAccount
     * @param contactPerson
     * @param fetalMovement
     * @param callback
     */
    private void uploadLocalContactPersonRecord(Account loginAccount, ContactPerson contactPerson, FetalMovement fetalMovement, ITaskCallback callback) {
        if (callback != null) {
            callback.onComplete(11616, null);
        }
        // Same field updates and flush as the server contact path, but without the person rescan.
        fetalMovement.setBelongContactPerson(contactPerson);
        //当前登录账户身份
        fetalMovement.setDataCreateID(loginAccount.getId());
        //非本账户关联数据测试数据默认为true
        fetalMovement.setTestCreateData(true);
        //当前测量数据所属同步账户
        fetalMovement.setBelongAccount(loginAccount);
        fetalMovement.invalidate();
        // 更新本地缓存
        getCache().flush(fetalMovement);

        cacheChanged();
    }


    /**
     * 存储测量数据，立即上传到服务器端
     *
     * @param loginAccount  当前登录账户
     * @param fetalMovement 测量数据
     * @param callback      测量数据上传到服务器后，通知界面更新UI
     */
    private void uploadSelfRecord(Account loginAccount, FetalMovement fetalMovement, ITaskCallback callback) {
        Log.d("espresso", ">>>#uploadSelfRecord" + fetalMovement.getId() + ",flag:" + fetalMovement.getActionFlag() + "," + fetalMovement.getStateFlag());
        // The callback receives 11615 before the save and 11611 after the flush and cacheChanged.
        if (callback != null) {
            // 后台异步上传到服务器,延迟通知前端更新状态
            callback.onComplete(
                    11615,
                    null);
        }

        // Action 1001 is the code FetalMovementController.createGetDataTask packs into the add
        // buffer; the state flag is kept as it was.
        fetalMovement.setActionFlag(1001);
        fetalMovement.invalidate();
        // 更新本地缓存
        getCache().flush(fetalMovement);
        cacheChanged();

        if (callback != null)
            //通知后台更新UI
            callback.onComplete(
                    11611,
                    null);
    }

}
