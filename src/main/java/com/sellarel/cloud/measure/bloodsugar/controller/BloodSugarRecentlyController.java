/*
 * Supports the recent blood sugar chart screen and shares what it currently shows. doShare takes
 * the charted records and the abnormal ones from the map under CURXAXISLIST and CURXAXISEXCEPTION,
 * turns their counts and earliest entry into a ReportEntity stored in TemporaryData with type
 * tags, and starts the recent share only when at least one record is charted.
 */
package com.sellarel.cloud.measure.bloodsugar.controller;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.IShareOperator;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.measure.ComparatorBaseMeasureDataUtil;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarRecentlyFragment;
import com.sellarel.cloud.measure.bloodsugar.cache.BloodSugarCache;
import com.sellarel.cloud.measure.bloodsugar.share.external.BloodGlucoseRecentlyShare;
import com.sellarel.framework.data.controller.AbstractController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.java.ReportEntity;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BloodSugarRecentlyController extends AbstractController<BloodSugarCache>
        implements IShareOperator<List<BaseMeasureData>> {
    /* 当前x轴数据 */
    public static final String CURXAXISLIST = "curxaxislist";
    /* 当前异常数据 */
    public static final String CURXAXISEXCEPTION = "curxaxisexception";

    @Override
    protected Fragment createFragment(int type) {
        super.createFragment(type);
        BloodSugarRecentlyFragment instance = new BloodSugarRecentlyFragment();
        instance.setController(this);
        return instance;
    }

    @Override
    protected BloodSugarCache createCache() {
        BloodSugarCache stabilityTestRecentlyPagerCache = new BloodSugarCache();
        stabilityTestRecentlyPagerCache.setAccountAttached(AccountProxy.getInstance()
                .getCurrentAccount());
        return stabilityTestRecentlyPagerCache;
    }

    public void loadChartData() {
    }

    @Override
    public void doShare(Context ctx, HashMap<String, List<BaseMeasureData>> data,
                        ITaskCallback callback) {
        List<BaseMeasureData> curAllData = data.get(CURXAXISLIST);
        List<BaseMeasureData> curExData = data.get(CURXAXISEXCEPTION);
        ReportEntity entity = new ReportEntity();
        // A missing list counts as zero, so an absent key is handled like an empty chart.
        entity.totalCounts = (curAllData != null) ? curAllData.size() : 0;
        entity.abnormalCounts = (curExData != null) ? curExData.size() : 0;
        if (curAllData != null && curAllData.size() > 0) {
            // Sorting is in place, so the caller's list is reordered; whichever record
            // ComparatorBaseMeasureDataUtil puts first supplies the start date and measure UID.
            Collections.sort(curAllData, new ComparatorBaseMeasureDataUtil());
            entity.startDate = curAllData.get(0).getMeasureTime();
            entity.measureUID = curAllData.get(0).getMeasureUID();
        }
        TemporaryData.save(ReportEntity.class.getName(), entity);
        TemporaryData.save("measure_type", MCloudDevice.BS.getTag());
        TemporaryData.save("share_type", 2);
        // No charted records reports 19104 instead of sharing; the TemporaryData entries above are
        // already written by then.
        if (entity.totalCounts == 0) {
            if (callback != null) {
                callback.onComplete(19104, null);
            }
        } else {
            BloodGlucoseRecentlyShare share = new BloodGlucoseRecentlyShare(ctx);
            share.doShare();
        }
    }
}
