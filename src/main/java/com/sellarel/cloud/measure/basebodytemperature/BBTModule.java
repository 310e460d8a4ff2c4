package com.sellarel.cloud.measure.basebodytemperature;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.BaseMeasureModule;
import com.sellarel.cloud.base.controller.module.device.DeviceType;
import com.sellarel.cloud.base.controller.module.proxy.MeasureFragmentProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.basebodytemperature.cache.TemperatureCacheController;
import com.sellarel.cloud.measure.basebodytemperature.proxy.TemperatureMeasureProxy;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.rule.MeasureRuleProvider;
import com.sellarel.mcloud.rule.RuleManager;

/**
 * 耳温、额温、体温
 */

public class BBTModule
        extends BaseMeasureModule<TemperatureCacheController> {

    public static final String DOWNLOAD_LINK = "www.download.example";

    public static final int ORDER_IN_CATEGORY = 2;

    public static final int CATEGORY = 0;

    public static final DeviceType DEVICE = DeviceType.BBT;


    /**
     * Private constructor, so no other class can call new BBTModule().
     */
    private BBTModule() {
    }


    @Override
    protected TemperatureCacheController createCacheController() {
        TemperatureCacheController cacheController = new TemperatureCacheController();
        // The cache controller is linked back to this module before it is returned.
        cacheController.attachModule(this);
        return cacheController;
    }


    @Override
    public void onMCloudInfoInited() {

        setName(R.string.module_temperature);
        setIntroduce(R.string.module_temperature_description);
        setDrawable(R.drawable.measure_ic_tw);
        setGenerationDrawable(R.drawable.monitor_ic_tw);
        setPublic(true);
        setAllowGegua(true);

        setCheckedBackground(R.drawable.selector_device_temperature);
        setDisplayDrawable(R.drawable.icon_earthermometer);

        setOnlyItemId(3);
        setDevice(DeviceType.BBT);

    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // The existing default specification is reused and every field is overwritten. Repeated
        // calls return the same object with the same values.
        if (mDefaultSpecification == null)
            mDefaultSpecification = new ModuleSpecification();

        mDefaultSpecification.setOrderInCategory(ORDER_IN_CATEGORY);
        mDefaultSpecification.setDeviceCode(DEVICE.getCode());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownloadLink(DOWNLOAD_LINK);
        mDefaultSpecification.setModuleName(BBTModule.class.getSimpleName());
        // The status is HIDDEN, while the extras, as the strings "true", mark the module as
        // installed by default, shown on the homepage and uninstallable.
        mDefaultSpecification.setStatus(ModuleStatus.HIDDEN);

        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        mDefaultSpecification.putExtra("default_install", "true");
        mDefaultSpecification.putExtra("default_show_in_homepage", "true");
        mDefaultSpecification.putExtra("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    /**
     * 匹配正常与分享图表资源
     *
     * @param abnormal 正常与异常状态
     */
    public static int resourcesMatch2Share(Integer abnormal) {
        // A null abnormal value keeps the normal share graph. 2 also keeps it, 1, 3 and 4 pick
        // their own graphs, and any other value gives the generic thermometer graph.
        int resources = R.drawable.share_eartemperature_graph_normal;
        if (null != abnormal) {
            switch (abnormal) {
                case 1:
                    resources = R.drawable.share_eartemperature_graph_dire;
                    break;
                case 2:
                    break;
                case 3:
                    resources = R.drawable.share_eartemperature_graph_fare;
                    break;
                case 4:
                    resources = R.drawable.share_eartemperature_graph_gaore;
                    break;
                default:
                    resources = R.drawable.myxinyunview_graph_earthermometer;
            }
        }
        return resources;
    }

    /**
     * 根据正常与异常匹配对应的资源文件。
     *
     * @param abnormal 正常与异常状态
     * @return 将匹配到的资源文件Id返回
     */
    @Override
    public int getRecordStateResourceId(int abnormal) {
        int resources;
        // 1 to 4 map to the state graphs. Any other value, including the -1 fallback, gives the
        // generic thermometer graph.
        switch (abnormal) {
            case 1:
                resources = R.drawable.eartemperature_graph_dire;
                break;
            case 2:
                resources = R.drawable.eartemperature_graph_normal;
                break;
            case 3:
                resources = R.drawable.eartemperature_graph_fare;
                break;
            case 4:
                resources = R.drawable.eartemperature_graph_gaore;
                break;
            default:
                resources = R.drawable.myxinyunview_graph_earthermometer;
        }
        return resources;
    }

    @Override
    public void toDataCenter(Context context) {
        MeasureDataActivity.open(context, 536870913, this);
    }

    @Override
    public void toSingleDetail(Context context, String measureUid, boolean isHistory) {
        MeasureDataActivity.openDetail(context, 268435457, measureUid, isHistory, this);
    }


    @Override
    public Fragment obtainSingleDetail(String measureUID) {
        TemperatureDetailFragment fragment = new TemperatureDetailFragment();
        // Arguments are set only for a non-null UID. For a null UID, getArguments() in the
        // fragment returns null.
        if (measureUID != null) {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID", measureUID);
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    @Override
    public Fragment obtainDataCenter() {
        // Returns null. This module supplies no data-center fragment and none of the share pages
        // below.
        return null;
    }

    @Override
    protected MeasureFragmentProxy<?> setupMeasureFragmentProxy() {
        return new TemperatureMeasureProxy(this.device);
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createStatPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context) {
        return null;
    }

    @Override
    public String makeDataProviderTag() {
        // "et" is the same key that getRecordStateResourceUri passes to the rule provider.
        return "et";
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData measureData) {
        // Null data, or a null abnormal value, falls back to -1, which gives the generic graph.
        return null != measureData && null != measureData.getAbnormal() ? getRecordStateResourceId(measureData.getAbnormal().intValue()) : getRecordStateResourceId(-1);
    }


    @Override
    public String getRecordStateResourceUri(int abnormal) {
        return ((MeasureRuleProvider) RuleManager.getInstance()
                .getRuleProvider()).getStateResourceUri("et", Integer.valueOf(abnormal));
    }
}
