/*
 * Creates and saves blood sugar results for the signed-in user or one of their contacts.
 * createBloodSugarByValue and createOtherBloodSugar build a new record from entered text and grade
 * it against rules for the account or the contact. saveRecord then picks one of three save paths
 * from the contact's IDs, each flushing the record into this controller's cache, fires refresh
 * events, and asks the module's BloodSugarController to pull new items from the server. Callbacks
 * get 11615 then 11611 for the user's own record and 11616 for a contact's.
 */
package com.sellarel.cloud.measure.bloodsugar.controller;

import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarResultFragment;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.util.RuleMatchUtilForLocal;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.measure.NewRuleController;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

public class BloodSugarResultController extends
        AbstractController<BloodSugarCache> {

    @Override
    protected Fragment createFragment(int dest) {
        // Every destination gets the result fragment; no controller is set on it here.
        return new BloodSugarResultFragment();
    }

    public BloodSugar getBloodSugarByMeasureUID(String measureUID) {
        return getCache().queryForMeasureUID(measureUID);
    }

    public BloodSugarResultController() {
        // Binds the controller to the account current at construction; saveRecord reads this
        // binding, not the live current account, to decide whose record it is.
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected BloodSugarCache createCache() {
        BloodSugarCache bloodPressureResultPagerCache = new BloodSugarCache();
        bloodPressureResultPagerCache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return bloodPressureResultPagerCache;
    }

    /**
     * 区分本地联系人和服务器联系人
     *
     * @param person   联系人
     * @param testData 病历结果
     */
    public void saveRecord(final ContactPerson person, final BloodSugar testData,
                           final ITaskCallback callback) {

        // A null person does nothing: no save, no events, no callback.
        if (person != null) {
            Account account = getAccountAttached();
            // The attached account must be set, since its id is read without a null check.
            int accountId = account.getId();
            // A server contact ID takes priority over a local id; a person with neither saves
            // nothing, but the events and server refresh below still run.
            if (person.getContactPersonID() != null) {
                /**
                 * 服务器服务人,区分自己与家人
                 */
                Integer contactID = person.getContactPersonID();
                // contactID is unboxed, so this compares numbers: a contact whose server ID equals
                // the account id is the user.
                if (accountId == contactID) {
                    /**
                     * 自己，走正常行列
                     */
                    uploadSelfRecord(account, testData, callback);
                } else {
                    /**
                     * 家人，
                     */

                    // 其中DataCreateID为主账号，然后ContactPersonId为家人
                    uploadServerContactPersonRecord(account, person, testData, callback);
                }

            } else if (person.getId() != null) {
                /**
                 * 本地联系人
                 */

                // 此处按业务逻辑，说明此联系人尚未同步到服务器，因此DataCreateID为主账号，然后ContactPersonId为联系人
                uploadLocalContactPersonRecord(account, person, testData, callback);

            }
            // 保存病历结束后，刷新联系人详情
            PropertyCenter.getInstance().firePropertyChange(
                    "property_cp_detail_refresh", null,
                    person.getId());

            PropertyCenter.getInstance().firePropertyChange(
                    "property_refresh_my_modules", null,
                    testData);
            Account currentAccount = AccountProxy.getInstance()
                    .getCurrentAccount();
            // The module is resolved for the live current account rather than the attached one,
            // and its controller's getNewItemsFromServer refreshes that list.
            BloodSugarModule bloodPressureModule = (BloodSugarModule) CloudMeasureModuleCentreRoot
                    .getInstance().create(currentAccount, BloodSugarModule.class.getCanonicalName(), true);
            BloodSugarController controller = bloodPressureModule
                    .getCacheController();
            controller.getNewItemsFromServer(null, null, null);
        }
    }

    /**
     * 上传至服务器联系人
     *
     * @param account
     * @param person
     * @param testData
     */
    private void uploadServerContactPersonRecord(Account account, ContactPerson person, BloodSugar testData,
                                                 final ITaskCallback callback) {
        // 11616 is reported before the flush, and no further callback follows on this path.
        if (null != callback) {
            callback.onComplete(11616, null);
        }
        testData.setBelongContactPerson(person);
        testData.setDataCreateID(account.getId());
        // Contact records get testCreateData true and the account id as DataCreateID, while the
        // person becomes the owner.
        testData.setTestCreateData(true);
        testData.setBelongAccount(account);

        testData.invalidate();
        getCache().flush(testData);

        // Unlike the local-contact path, a server contact is also passed to GeguaDataController.
        GeguaDataController.getInstance().scanGaguePersons(person);
    }

    /**
     * 本地联系人
     *
     * @param account
     * @param person
     * @param testData
     */
    private void uploadLocalContactPersonRecord(Account account, ContactPerson person, BloodSugar testData,
                                                final ITaskCallback callback) {
        if (null != callback) {
            callback.onComplete(11616, null);
        }
        // 重置病历的所属主体为当前联系人
        testData.setBelongContactPerson(person);
        testData.setDataCreateID(account.getId());
        testData.setTestCreateData(true);
        testData.setBelongAccount(account);
        testData.invalidate();
        getCache().flush(testData);

    }

    /**
     * 自己，走正常流程
     *
     * @param account
     * @param testData
     */
    public void uploadSelfRecord(Account account, BloodSugar testData, final ITaskCallback callback) {

        if (null != callback) {
            callback.onComplete(11615, null);
        }
        testData.setBelongAccount(account);
        testData.setDataCreateID(account.getId());
        // Own records use testCreateData false, and only this path calls cacheChanged.
        testData.setTestCreateData(false);
        testData.invalidate();
        getCache().flush(testData);
        cacheChanged();
        if (null != callback) {
            // 11611 follows 11615 once the record is flushed and observers notified.
            callback.onComplete(11611,
                    null);
        }

    }

    /**
     * 根据测量值创建血糖记录
     *
     * @param source          数据来源
     * @param valueText       测量值
     * @param createTime      测量时间
     * @param isSugar         测量值单位是否为mmol/L
     * @param measureStateEat 测量状态
     * @return 血糖记录
     */
    public BloodSugar createBloodSugarByValue(String source, String valueText, Long createTime, boolean isSugar, int measureStateEat) {
        // The rule lookup below grades the record with the state mapped by requireEatState;
        // afterwards the stored state is overwritten with the raw measureStateEat.
        int measureState = RuleMatchUtilForLocal.requireEatState(measureStateEat);
        float value = 0f;
        BloodSugar bloodsugar = new BloodSugar();
        // The measure UID is derived from createTime.
        String uid = BaseMeasureDataUtil.createUID(createTime);
        // Non-numeric text leaves both sugar fields unset; isSugar picks the mmol/L field
        // (setSugar) over the mg field (setSugerMg).
        if (BloodSugarModule.isNumString(valueText)) {
            value = Float.valueOf(valueText);
            if (isSugar) {
                bloodsugar.setSugar(value);
            } else {
                bloodsugar.setSugerMg(value);
            }
        }

        bloodsugar.setReadme(null);
        bloodsugar.setDivider(false);
        bloodsugar.setSource(source);
        bloodsugar.setMeasureUID(uid);
        bloodsugar.setStateFlag(1);
        bloodsugar.setActionFlag(1001);
        bloodsugar.setMeasureState(measureState);

        // The abnormal state comes from the rule matched for the current account with no contact.
        bloodsugar.setAbnormal(NewRuleController.getInstance()
                .getCache().readRuleByData(bloodsugar, AccountProxy.getInstance().getCurrentAccount(), null)
                .getState());
        // The stored state is the raw input, replacing the mapped value used for grading.
        bloodsugar.setMeasureState(measureStateEat);
        bloodsugar.setLocation(CloudLocationClient.getInstance().getLocationParams());

        return bloodsugar;
    }

    /**
     * 根据测量值为联系人创建血糖记录
     *
     * @param source          数据来源
     * @param valueText       测量值
     * @param createTime      测量时间
     * @param isSugar         测量值单位是否为mmol/L
     * @param measureStateEat 测量状态
     * @param person          联系人
     * @return 血糖记录
     */
    public BloodSugar createOtherBloodSugar(String source, String valueText, Long createTime, boolean isSugar, int measureStateEat, ContactPerson person) {
        int measureState = RuleMatchUtilForLocal.requireEatState(measureStateEat);
        float value = 0f;
        BloodSugar bloodsugar = new BloodSugar();
        String uid = BaseMeasureDataUtil.createUID(createTime);
        if (BloodSugarModule.isNumString(valueText)) {
            value = Float.valueOf(valueText);
            if (isSugar) {
                bloodsugar.setSugar(value);
            } else {
                bloodsugar.setSugerMg(value);
            }
        }
        bloodsugar.setReadme(null);
        bloodsugar.setDivider(false);
        bloodsugar.setSource(source);
        bloodsugar.setMeasureUID(uid);
        bloodsugar.setStateFlag(1);
        bloodsugar.setActionFlag(1001);
        bloodsugar.setMeasureState(measureState);
        // Here the rule is matched for the contact with no account, which is the only difference
        // from createBloodSugarByValue.
        bloodsugar.setAbnormal(NewRuleController.getInstance()
                .getCache().readRuleByData(bloodsugar, null, person).getState());
        bloodsugar.setMeasureState(measureStateEat);
        bloodsugar.setLocation(CloudLocationClient.getInstance().getLocationParams());
        return bloodsugar;
    }
}
