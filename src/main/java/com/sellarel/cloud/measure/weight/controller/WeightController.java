/*
 * Drives weight measurement data for the current account through a WeightCache. It builds the sync
 * task that sends the cache's packed add and delete strings to the server. It rebuilds the cache's
 * month groups and per-month child lists for an expandable history view. It also creates new
 * entries, stores them for the account owner, a server contact or a local contact, and marks
 * entries for deletion. fillExpandData is the shared refresh step: it clears and rebuilds both
 * lists in descending month order, so group index i always matches child index i, and it ends with
 * cacheChanged. Saving and deleting also fire PropertyCenter refresh events.
 */
package com.sellarel.cloud.measure.weight.controller;

import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.SynchronizationCacheTask;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.BaseGetControllerDataTask;
import com.sellarel.cloud.measure.GeguaDataController;
import com.sellarel.cloud.measure.weight.WeightFragment;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.data.bean.java.MeasureStatistical;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 体重控制器，通过缓存中的体重数据提供测量数据的查询。
 * <p>
 * 控制器依赖于{@link AbstractUsePagingTaskCacheController} <br>
 * 获取数据的接口由<br>
 * {@link #createGetDataTask(Object...)} <br>
 * {@link #createCache()} <br>
 * 构成。
 */
public class WeightController extends AbstractUsePagingTaskCacheController<WeightEntity, LongStepable, WeightCache> {

    public WeightController() {
        // 绑定当前账户的缓存。
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected Fragment createFragment(int id) {

        // Only id 4097 is handled here, and it returns a WeightFragment wired back to this
        // controller; every other id falls through to the base class.
        switch (id) {
            case 4097:
                WeightFragment fragment = new WeightFragment();
                fragment.setController(this);
                return fragment;
            default:
                return super.createFragment(id);
        }
    }

    @Override
    protected LongStepable getStepable(WeightEntity item) {
        // Entries are stepped by their measure time, wrapped as a LongStepable for the base class.
        return new LongStepable(item.getMeasureTime());
    }

    @Override
    protected BaseGetControllerDataTask<WeightEntity> createGetDataTask(Object... params) {
        // params[1] :Integer
        Integer userid = params[1] != null ? (Integer) params[1] : null;
        // The task gets a null token when no account is current. userid above is read from
        // params[1], so callers must pass at least two params, the second an Integer or null.
        Account account = AccountProxy.getInstance().getCurrentAccount();
        String accesstoken = account != null ? account.getAccessToken() : null;

        // Both strings are read from the cache just before the task is built. Key 1001 is the same
        // value createItemByValue sets as action flag, and key 1201 the one
        // deleteCloudWeightEntity sets on entries that already have a record id.
        String addrequest = getCache().getSourcePacked(1001);
        String delrequest = getCache().getSourcePacked(1201);

        Log.d("WeightModule", "add json:" + addrequest + ",delete json:" + delrequest);

        return new SynchronizationCacheTask<WeightEntity>(null, accesstoken, this, "weight", addrequest, delrequest, null, null, userid);

    }

    @Override
    protected WeightCache createCache() {
        return new WeightCache();
    }

    public List<MeasureStatistical> getGroupData() {
        return getCache().getGroupData();
    }

    public List<List<WeightEntity>> getChildData() {
        return getCache().getChildData();
    }

    /**
     * Reads by UID through the cache's read method; WeightHistoryController uses
     * queryForMeasureUID instead.
     */
    public WeightEntity getMeasureEntity(String UID) {
        return getCache().read(UID);
    }

    /**
     * Rebuilds the history for the year containing time, given in milliseconds. Months run from
     * the month of time down to the first measured month. For example, time in month 5 and a first
     * measurement in month 2 of that year give groups 5, 4, 3, 2. With no first measure time, or
     * no statistics rows for the year, both lists stay empty, but cacheChanged still fires.
     */
    public void fillExpandData(long time) {
        getCache().clearChildData();
        getCache().clearGroupData();

        Calendar currentDate = Calendar.getInstance();
        Calendar params = Calendar.getInstance();

        params.setTimeInMillis(time);
        int fillYear = params.get(Calendar.YEAR);
        int realStartMonth = params.get(Calendar.MONTH) + 1;
        Integer startMonth = getFirstMonth(time);

        if (startMonth != null) {
            List<HashMap<String, String>> weightRecord = getWeightRecord(fillYear);

            if (weightRecord != null && weightRecord.size() > 0) {

                // For a year before the current one the whole year is shown, so the walk starts at
                // 12 whatever month time falls in.
                if (currentDate.get(Calendar.YEAR) > fillYear) {
                    realStartMonth = 12;
                }

                // If the first measured month is later than the start month, the loop adds
                // nothing. This happens, for example, with time in month 3 and a first measurement
                // in month 6 of the same year.
                for (int currentMonth = realStartMonth; currentMonth >= startMonth; currentMonth--) {
                    fillGroupData(weightRecord, fillYear, currentMonth);
                    fillChildData(currentMonth, fillYear);
                }
            }
        }

        cacheChanged();
    }

    /***
     * 返回一年中按月的体重测量统计记录
     */
    public List<HashMap<String, String>> getWeightRecord(Integer fillYear) {
        // Each row carries "month", "all_count" and "exception_count" string values, which
        // fillGroupData reads.
        List<HashMap<String, String>> weightRecord = getCache().readStatListByYear(fillYear);

        return weightRecord;
    }

    /**
     * Returns null when the cache holds no first measure time; otherwise that value is treated as
     * seconds and scaled by 1000. If it falls in the same year as time, the result is its 1-based
     * month, e.g. 3 for the third month. For any other year, earlier or later, the result is 1.
     */
    private Integer getFirstMonth(long time) {

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(time);

        Calendar firstMeasureCal = Calendar.getInstance();
        Integer firstMonth = null;

        if (getFirstMeasureTime() == null) {
            firstMonth = null;
        } else {
            firstMeasureCal.setTimeInMillis(getFirstMeasureTime() * 1000);
            if (firstMeasureCal.get(Calendar.YEAR) == current.get(Calendar.YEAR)) {
                firstMonth = firstMeasureCal.get(Calendar.MONTH) + 1;
            } else {
                firstMonth = 1;
            }
        }

        return firstMonth;
    }

    public Long getFirstMeasureTime() {
        return getCache().readFirstMeasureTime();
    }

    /**
     * 填充分组Group的数据
     *
     * @param monthly
     * @param fillYear
     * @param currentMonth
     */
    private void fillGroupData(List<HashMap<String, String>> monthly, int fillYear, int currentMonth) {
        // The label and first and last day come from an unpadded "year-month" string, e.g. the
        // year followed by "-3" for the third month.
        MeasureStatistical msGroup = new MeasureStatistical();
        msGroup.setMeasureMonth(TimeUtils.StringConcatenation(currentMonth));

        msGroup.setMeasureMonthStart(TimeUtils.getFirstdayMonth(fillYear + "-" + currentMonth));
        msGroup.setMeasureMonthEnd(TimeUtils.getLastdayMonth(fillYear + "-" + currentMonth));

        // Although i counts down, the index size-1-i walks the rows from first to last. Every row
        // whose "month" parses to currentMonth overwrites the counts, so the last match wins. A
        // row without "month" makes Integer.valueOf throw, and with no match the counts are never
        // set.
        for (int i = monthly.size() - 1; i >= 0; i--) {
            if (Integer.valueOf(monthly.get(monthly.size() - 1 - i).get("month")) == currentMonth) {
                msGroup.setMeasureSumTimes(monthly.get(monthly.size() - 1 - i).get("all_count"));
                msGroup.setMeasureExceptionTimes(monthly.get(monthly.size() - 1 - i).get("exception_count"));
            }
        }

        getCache().addGroupDataItem(msGroup);
    }

    /**
     * 填充分组Child的数据
     *
     * @param currentMonth
     * @param fillYear
     */
    private void fillChildData(int currentMonth, int fillYear) {
        List<WeightEntity> weightThisMonth = new ArrayList<WeightEntity>();
        // 取一个月的所有记录
        weightThisMonth = getMonthlyAllData(fillYear, currentMonth);
        getCache().addChildDataItem(weightThisMonth);
    }

    /**
     * 获取一个月中所有体重数据（异常+正常）
     */
    public List<WeightEntity> getMonthlyAllData(Integer fillYear, Integer fillMonth) {
        List<WeightEntity> weightThisMonth = getCache().readMonthlyAllData(fillYear, fillMonth);

        return weightThisMonth;
    }

    /**
     * 根据条件参数，创建一个体重测量数据的实体对象。
     *
     * @param source
     * @param bodyweight
     * @param measureTime
     * @return
     */
    public WeightEntity createItemByValue(String source, float bodyweight, Long measureTime) {
        // measureTime only seeds the UID. The entry gets state flag 1 and action flag 1001 but no
        // abnormal state, account or contact; the saveRecord paths add the owner.
        WeightEntity weight = new WeightEntity();

        weight.setWeight(bodyweight);
        weight.setDivider(false);
        weight.setSource(source);
        weight.setMeasureUID(BaseMeasureDataUtil.createUID(measureTime));
        weight.setStateFlag(1);
        weight.setActionFlag(1001);
        weight.setLocation(CloudLocationClient.getInstance().getLocationParams());
        weight.invalidate();

        return weight;
    }

    /**
     * 在线记录 即时记录
     *
     * @param callBack
     */
    public void saveRecord(ContactPerson cp, WeightEntity weight, ITaskCallback callBack) {
        // The attached account must be non-null, since its id is read at once. A contactPersonID
        // equal to that id means the account owner, and a different one means a server contact. No
        // contactPersonID but a local id means a local contact. With neither id nothing is stored,
        // yet the events and server pull below still run.
        Account account = getAccountAttached();
        // 档案所属人
        final int userId = account.getId();

        // 档案所属人 就是 档案的所有者
        if (cp.getContactPersonID() != null) {
            // 自己帐户
            if (userId == cp.getContactPersonID()) {
                uploadSelfRecord(account, weight, callBack);
            } else { // 服务器上的联系人
                uploadServerContactPersonRecord(account, cp, weight, callBack);
            }
        } else if (cp.getId() != null) { // 本地联系人
            uploadLocalContactPersonRecord(account, cp, weight, callBack);
        }

        // 刷新首页
        PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
        // 刷新档案详细页
        PropertyCenter.getInstance().firePropertyChange("property_cp_detail_refresh", null, cp.getId());
        // 上传测量数据后更新当前用户最新数据
        Account acc = AccountProxy.getInstance().getCurrentAccount();
        // The module controller is looked up for the current account, which may differ from the
        // attached one. Its pull result only shows a toast in developer mode.
        WeightModule module = (WeightModule) CloudMeasureModuleCentreRoot
                .getInstance().create(acc, WeightModule.class.getCanonicalName(), true);
        WeightController controller = module.getCacheController();
        controller.getNewItemsFromServer(null, null, new TaskHost() {
            @Override
            public void onPostExecute(int event, BaseResult resultSet) {
                if (Config.isDeveloperMode) {
                    ToastUtils.show(CloudApplication.getInstance().getApplicationContext(), "测量数据上传成功!");
                }
            }
        });
    }

    /**
     * 上传记录为自己的
     *
     * @param account
     * @param weight
     * @param callBack
     */
    public void uploadSelfRecord(Account account, WeightEntity weight, ITaskCallback callBack) {
        // The callback hears 11615 before the entry is stored. Only this path sets testCreateData
        // false and calls cacheChanged.
        if (callBack != null) {
            callBack.onComplete(11615, null);
        }
        weight.setBelongAccount(account);
        weight.setDataCreateID(account.getId());
        weight.setBelongAccount(account);
        weight.setStateFlag(1);
        weight.setTestCreateData(false);
        weight.invalidate();
        getCache().flush(weight);
        cacheChanged();
    }

    /**
     * 根据档案所属人(这里就是档案所有者)，与当前帐户进行对比操作。
     * <p>
     * 上传子档案到服务器上的账户。
     *
     * @param weight
     * @param cp
     */
    private void uploadServerContactPersonRecord(Account account, ContactPerson cp, WeightEntity weight, ITaskCallback callBack) {
        // Reports 11616, like the local-contact path, then stores the entry tied to both the
        // contact and the creating account before handing the contact to scanGaguePersons.
        if (callBack != null) {
            callBack.onComplete(11616, null);
        }

        weight.setBelongContactPerson(cp);
        weight.setDataCreateID(account.getId());
        weight.setTestCreateData(true);
        weight.setBelongAccount(account);
        weight.invalidate();
        getCache().flush(weight);

        GeguaDataController.getInstance().scanGaguePersons(cp);
    }

    /**
     * 上传子档案到本地手机上的联系人。
     *
     * @param weight
     * @param cp
     * @param comBack
     */
    private void uploadLocalContactPersonRecord(Account account, ContactPerson cp, WeightEntity weight, ITaskCallback comBack) {
        // Same steps as the server-contact path, without the scan of the contact.
        if (comBack != null) {
            comBack.onComplete(11616, null);
        }
        weight.setBelongContactPerson(cp);
        weight.setDataCreateID(account.getId());
        weight.setTestCreateData(true);
        weight.setBelongAccount(account);
        weight.invalidate();
        getCache().flush(weight);
    }

    /**
     * 删除线上的指定体重测量记录。
     */
    public void deleteCloudWeightEntity(WeightEntity weight, long time, ITaskCallback callback) {
        // A null weight is ignored, and the callback is not called.
        if (weight != null) {

            weight.setBelongAccount(getAccountAttached());
            // 列表的行可能读于上传之前，记录id以库中的为准
            WeightEntity stored = getCache().queryForMeasureUID(weight.getMeasureUID());
            if (stored != null)
                weight.setRecordID(stored.getRecordID());

            // Without a record id the entry is deleted from the store outright. With one, it is
            // flagged with action 1201, the key createGetDataTask reads for its delete string, and
            // flushed instead. Either way remove then drops it from the cache.
            if (weight.getRecordID() == null) {// 本地保存的
                getCache().delete(weight);
            } else {

                weight.setStateFlag(1);
                weight.setActionFlag(1201);
                weight.invalidate();
                getCache().flush(weight);
            }
            getCache().remove(weight);

            fillExpandData(time);
            // Both events fire after the rebuild. The second calls intValue on the entry's id, so
            // the entry must carry a local id by now.
            PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", weight.getMeasureTime(), weight);
            // 单个测量数据 Item删除要刷新积分
            PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", weight.getId().intValue(), 9);

            if (callback != null) {
                // 11403 is reported only after storing, removal and the rebuild have all run.
                callback.onComplete(11403, null);
            }
        }
    }

}
