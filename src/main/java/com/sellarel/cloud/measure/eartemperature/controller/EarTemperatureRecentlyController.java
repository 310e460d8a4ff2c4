/*
 * Builds a share report from chart data the caller passes under two keys, one list of all points
 * and one of abnormal points, instead of reading the cache. The counts come from the list sizes.
 * The start date and measure id come from the first entry after sorting with
 * ComparatorBaseMeasureDataUtil. The report and type markers are saved to TemporaryData before
 * either code 19104 goes to the callback for an empty report or the recent-records share starts.
 */
package com.sellarel.cloud.measure.eartemperature.controller;

import android.content.Context;

import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.ComparatorBaseMeasureDataUtil;
import com.sellarel.cloud.measure.eartemperature.cache.EarTemperatureCache;
import com.sellarel.cloud.measure.eartemperature.share.external.EarTemperatureRecentlyShare;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 耳温历史记录界面logic
 */
public class EarTemperatureRecentlyController extends
        AbstractController<EarTemperatureCache> implements IShareOperator<List<BaseMeasureData>> {

    // X轴数据
    public static final String CURXAXISLIST = "curxaxislist";
    /**
     * Key in the doShare params for the list of abnormal points.
     */
    public static final String CURXAXISEXCEPTION = "curxaxisexception";

    @Override
    protected EarTemperatureCache createCache() {
        return new EarTemperatureCache();
    }

    @Override
    protected void onAccountChanged(Account account) {
        super.onAccountChanged(account);
        // Keeps the cache's attached account in step with the controller's.
        getCache().setAccountAttached(account);
    }

    @Override
    public void doShare(Context context, HashMap<String, List<BaseMeasureData>> params,
                        ITaskCallback callback) {
        List<BaseMeasureData> curxaxislist = params.get(CURXAXISLIST);
        List<BaseMeasureData> curxaxisexception = params.get(CURXAXISEXCEPTION);

        ReportEntity reportEntity = new ReportEntity();
        // A missing list counts as zero entries, so an absent key yields a zero count rather than
        // an error.
        reportEntity.totalCounts = curxaxislist != null ? curxaxislist.size() : 0;
        reportEntity.abnormalCounts = (curxaxisexception != null ? curxaxisexception.size() : 0);
        if (curxaxislist != null && curxaxislist.size() > 0) {
            // Sorts the caller's own list in place, so the caller sees the new order too.
            Collections.sort(curxaxislist, new ComparatorBaseMeasureDataUtil());
            reportEntity.startDate = curxaxislist.get(0).getMeasureTime();
            reportEntity.measureUID = curxaxislist.get(0).getMeasureUID();
        }
        TemporaryData.save(ReportEntity.class.getName(), reportEntity);
        TemporaryData.save("measure_type",
                MCloudDevice.ET.getTag());
        // Share type 2 marks a recent-records report, as opposed to the monthly controller's 1.
        TemporaryData.save("share_type", 2);
        if (reportEntity.totalCounts == 0) {
            if (callback != null)
                callback.onComplete(19104, null);
        } else
            new EarTemperatureRecentlyShare(context).doShare();
    }
}
