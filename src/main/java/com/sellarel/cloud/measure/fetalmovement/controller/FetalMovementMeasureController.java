/*
 * Keeps the local record of a fetal movement measurement while it is in progress.
 * createFirstFetalMovementMovement stores a new record when measuring starts. appendFetalMoven
 * rewrites that stored record with the collected hm times, duration and hourly average. deleteItem
 * drops the record when the measurement is cancelled. Lookups find the record by its measure UID
 * in a FetalMovementCache bound to the current account, and onAccountChanged keeps controller and
 * cache on the same account.
 */
package com.sellarel.cloud.measure.fetalmovement.controller;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.fetalmovement.cache.FetalMovementCache;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;

import java.util.List;

/**
 * 胎动测量，结果页面分别使用FetalMovementMeasureController,FetalMovementResultController进行数据Cache的断点
 */
public class FetalMovementMeasureController extends AbstractController<FetalMovementCache> {

    public FetalMovementMeasureController() {
        super();
        // The controller's account is taken from the current account at construction.
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    /**
     * 取消测量时，新建的数据需要删除
     *
     * @param currentFetalMovement
     */
    public void deleteItem(FetalMovement currentFetalMovement) {
        try {
            // Deletion and the use-log refresh share one try, so if delete throws no event is
            // fired; the exception is only printed.
            getCache().delete(currentFetalMovement);
            //删除操作
            PropertyCenter.getInstance().firePropertyChange("property_refresh_uselog_event", currentFetalMovement.getId(), 8);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected FetalMovementCache createCache() {
        FetalMovementCache cache = new FetalMovementCache();
        cache.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
        return cache;
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // The cache is rebound as well, because createCache bound it to the account that was
        // current when the cache was made.
        getCache().setAccountAttached(account);
    }

    /**
     * 开始测量时创建第一条胎动对象数据
     */
    public FetalMovement createFirstFetalMovementMovement(long measureTime) {
        FetalMovement mFetalMovement = new FetalMovement();
        // Each new record gets a fresh measure UID, which every later lookup in this class uses.
        // The data creator id falls back to 0 when no account is attached.
        mFetalMovement.setMeasureUID(BaseMeasureDataUtil.createUID());
        mFetalMovement.setDivider(false);
        mFetalMovement.setBelongAccount(getAccountAttached());
        mFetalMovement.setDataCreateID(getAccountAttached() == null ? 0 : getAccountAttached().getId());
        mFetalMovement.setStateFlag(1);
        // Action 1002 is the code FetalMovementController's repair pass reads to find records
        // still left in this state.
        mFetalMovement.setActionFlag(1002);
        mFetalMovement.setLocation(CloudLocationClient.getInstance().getLocationParams());
        mFetalMovement.setTestCreateData(false);
        mFetalMovement.setRecordBeginTime(measureTime);
        mFetalMovement.convertByte();
        mFetalMovement.invalidate();
        // After flushing, the record is read back by its UID. That stored copy is returned with
        // force-parse set, and the object built above is not returned.
        getCache().flush(mFetalMovement);
        FetalMovement temp = getCache().queryForMeasureUID(mFetalMovement);
        Log.d("espresso", "获取到存入数据库后的胎动值：" + temp.getId());
        temp.setForceParse(true);
        return temp;
    }


    /**
     * 更新胎动对象的累积数据
     *
     * @param lastFetalMovement
     * @param hmTimeList
     */
    public FetalMovement appendFetalMoven(FetalMovement lastFetalMovement, long receiveTimeStamp, int hm_count, List<Integer> hmTimeList, boolean isTimeOut) {
        FetalMovement fetalMovement = lastFetalMovement;
        // With no previous record, null is returned. With a record no longer in the cache, the
        // caller's object is returned and nothing is stored.
        if (lastFetalMovement == null) {
            Log.e("espresso", ">>>#appendFetalMovement lastFetalMovement胎动对象还未创建成功，开发跟进");
        } else {
            if (getCache().queryForMeasureUID(lastFetalMovement.getMeasureUID()) == null) {
                Log.e("espresso", ">>>#appendFetalMovement 未找到胎动对象，已经删除或者未创建");
                //这边多检查一次下
                return fetalMovement;
            }
            lastFetalMovement.setForceParse(true);
            //这边为什么要重新查询呢，主要是为了不让自己对lastFetalMovement的数据改变，因为本地有对比上次原先的数据和点击的次数
            //到放弃保存时，取本地的数据和用户测量后的数据去合并
            fetalMovement = getCache().queryForMeasureUID(lastFetalMovement.getMeasureUID());
            fetalMovement.setForceParse(true);

            // The end time is set on the fresh copy on every call, but it is persisted only when
            // there are hm times to save.
            fetalMovement.setRecordEndTime(receiveTimeStamp);

            if (hmTimeList == null || hmTimeList.size() == 0) {
                Log.e("espresso", ">>>#没有胎动数据，不需要保存");
            } else {

                //设置测量时长
                int duration = (int) ((fetalMovement.getRecordEndTime() - fetalMovement.getRecordBeginTime()) / 1000);
                fetalMovement.setMeasureDuration(duration);
                //设置胎动数据
                fetalMovement.setHmArray(hmTimeList);
                //胎动总点击次数
                fetalMovement.setHmClickCount(hm_count);
                Log.d("espresso", ">>>#lastFetalMovement.setHmArray(hmTimeList);");
                //设置每小时胎动次数
                if (duration > 0) {
                    int mPerHourFetalMovement = (int) (hmTimeList.size() / (((double) duration) / 3600));
                    fetalMovement.setAvgFetal(mPerHourFetalMovement);
                }
                fetalMovement.convertByte();
                fetalMovement.invalidate();
                getCache().flush(fetalMovement);

                Log.e("espresso", ">>>#the fetal movement：" + fetalMovement.getHmArray() + "， duraton is ：" + ((double) fetalMovement.getMeasureDuration()) / 3600 + "hours,the average is ：" + fetalMovement.getAvgFetal());
            }

        }
        return fetalMovement;
    }


}
