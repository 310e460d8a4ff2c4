/*
 * Prepares a share of recent blood-pressure readings. Unlike the monthly controller, it takes its
 * counts from lists the caller passes in args rather than from cache queries. The controller is
 * bound to the current account and keeps its cache in step when the account changes. doShare
 * builds a ReportEntity from those lists and saves it to TemporaryData with share_type 2. It then
 * either reports code 19104 when there are no readings or starts BloodPressureRecentlyShare.
 */
package com.sellarel.cloud.measure.bloodpressure.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.ComparatorBaseMeasureDataUtil;
import com.sellarel.cloud.measure.bloodpressure.BloodPressureRecentlyFragment;
import com.sellarel.cloud.measure.bloodpressure.cache.BloodPressureCache;
import com.sellarel.cloud.measure.bloodpressure.share.external.BloodPressureRecentlyShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BloodPressureRecentlyController extends AbstractController<BloodPressureCache> implements
        IShareOperator<List<BaseMeasureData>> {
    /**
     * Keys doShare uses to read the full reading list and the abnormal reading list from args.
     */
    public final static String CURXAXISLIST = "curxaxislist";
    public final static String CURXAXISEXCEPTION = "curxaxisexception";

    public BloodPressureRecentlyController() {
        super();
        setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
    }

    @Override
    protected BloodPressureCache createCache() {
        return new BloodPressureCache();
    }

    @Override
    protected void onAccountChanged(Account account) {
        // Points the cache at the new account after the base class handles the change.
        super.onAccountChanged(account);
        ((BloodPressureCache) getCache()).setAccountAttached(account);
    }

    @Override
    protected Fragment createFragment(int position) {
        // Only the base call's side effects matter; every position gets a new
        // BloodPressureRecentlyFragment.
        super.createFragment(position);
        return new BloodPressureRecentlyFragment();
    }

    @Override
    public void doShare(Context context, HashMap<String, List<BaseMeasureData>> args, ITaskCallback callback) {
        // 查询出来的结果
        List<BaseMeasureData> xaxislist = args.get(CURXAXISLIST);
        // 查询出来的异常结果
        List<BaseMeasureData> xaxisexception = args.get(CURXAXISEXCEPTION);

        ReportEntity entity = new ReportEntity();

        // A missing list counts as zero, so an absent CURXAXISLIST leads to the 19104 path below.
        entity.totalCounts = xaxislist != null ? xaxislist.size() : 0;
        entity.abnormalCounts = xaxisexception != null ? xaxisexception.size() : 0;

        // Collections.sort reorders the caller's list in place; the first element after sorting
        // with ComparatorBaseMeasureDataUtil supplies startDate and measureUID, which stay unset
        // for an empty list.
        if (xaxislist != null && xaxislist.size() > 0) {
            // 排序
            Collections.sort(xaxislist, new ComparatorBaseMeasureDataUtil());
            // 排序后第一次测量的时间
            entity.startDate = xaxislist.get(0).getMeasureTime();
            // 排序后第一次测量的ID
            entity.measureUID = xaxislist.get(0).getMeasureUID();
        }

        TemporaryData.save(ReportEntity.class.getName(), entity);
        TemporaryData.save("measure_type", MCloudDevice.BP.getTag());
        // The monthly share saves share_type 1; this path saves 2 after the entity and measure
        // type.
        TemporaryData.save("share_type", 2);

        // An empty or missing list reports code 19104 with a null result and skips the share,
        // though the entity has already been saved.
        if (entity.totalCounts == 0) {
            if (callback != null) {
                callback.onComplete(19104, null);
            }
            return;
        }
        new BloodPressureRecentlyShare(context).doShare();
    }

}
