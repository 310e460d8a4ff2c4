/*
 * Describes the temperature measurement module to the module framework: its name, icons and
 * device, its default specification, the drawable for each abnormal state, and the fragments and
 * share pages it supplies. createCacheController builds an EarTemperatureController bound to this
 * module. setupMeasureFragmentProxy wraps the module's device in an EartemperatureProxy, and the
 * navigation methods open MeasureDataActivity for this module. The key "et" serves both as the
 * data provider tag and as the lookup key for state images in the rule cache.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureController;
import com.sellarel.cloud.measure.eartemperature.proxy.EartemperatureProxy;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureCurvePage;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureListPage;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureMonthlyPage;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureSinglePage;
import com.sellarel.cloud.measure.eartemperature.share.internal.EarTemperatureStatisticsPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.NewRuleController;

/**
 * 耳温、额温、体温
 */

public class EarTemperatureModule
        extends CloudMeasureModule<EarTemperatureController> {

    public static final String DOWNLOAD_LINK = "www.download.example";

    /**
     * Order and category values used by the default specification.
     */
    public static final int ORDER_IN_CATEGORY = 2;

    public static final int CATEGORY = 0;

    /**
     * Both setDevice and the specification's module ID come from this device.
     */
    public static final MCloudDevice DEVICE = MCloudDevice.ET;


    /**
     * Private constructor, so no other class can call new EarTemperatureModule().
     */
    private EarTemperatureModule() {
    }


    @Override
    protected EarTemperatureController createCacheController() {
        EarTemperatureController cacheController = new EarTemperatureController();
        // Gives the new controller a reference to this module.
        cacheController.setModuleAttached(this);
        return cacheController;
    }


    @Override
    public void onMCloudInfoInited() {

        setName(R.string.module_temperature);
        setIntroduce(R.string.module_temperature_description);
        setDrawable(R.drawable.measure_ic_tw);
        setPublic(true);
        setAllowGegua(true);

        setCheckedBackground(R.drawable.selector_device_temperature);
        setDisplayDrawable(R.drawable.icon_earthermometer);

        setOnlyItemId(3);
        setDevice(DEVICE);

    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // The specification is created once and refilled with the same values on each call, so
        // every call returns the same object.
        if (mDefaultSpecification == null)
            mDefaultSpecification = new ModuleSpecification();

        mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
        mDefaultSpecification.setModuleID(DEVICE.getId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
        mDefaultSpecification.setClassName(EarTemperatureModule.class.getSimpleName());
        mDefaultSpecification.setModuleStatus(ModuleStatus.HIDDEN);

        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        // Extra attributes are stored as the string "true", not as booleans.
        mDefaultSpecification.putExtraAttribute("default_install", "true");
        mDefaultSpecification.putExtraAttribute("default_show_in_homepage", "true");
        mDefaultSpecification.putExtraAttribute("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    /**
     * 匹配正常与分享图表资源
     *
     * @param abnormal 正常与异常状态
     */
    public static int resourcesMatch2Share(Integer abnormal) {
        // Example: null keeps the normal share image, and so does 2; 1, 3 and 4 pick their own
        // images; any other value, such as 0 or -1, gets the generic thermometer image.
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
        // Unlike resourcesMatch2Share, 2 maps to its own non-share image here, and there is no
        // null case, since abnormal is a primitive int.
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
        // Both navigation methods open MeasureDataActivity with this module; the single-detail one
        // also passes the record uid and the history flag.
        MeasureDataActivity.callMe(context, Type.DATA_CENTER, this);
    }

    @Override
    public void toSingleDetail(Context context, String measureUid, boolean isHistory) {
        MeasureDataActivity.callMe(context, Type.SINGLE_DETAIL, measureUid, isHistory, this);
    }


    @Override
    public Fragment obtainSingleDetail(String measureUID) {
        EarTemperatureResultDetailsFragment fragment = new EarTemperatureResultDetailsFragment();
        // A null uid leaves the fragment without arguments, not with a bundle holding null.
        if (measureUID != null) {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID", measureUID);
            fragment.setArguments(bundle);
        }
        return fragment;
    }


    @Override
    public Fragment obtainDataCenter() {
        // The recently page below is null: this kind has none.
        EartemperatureDataCenterFragment fragment = new EartemperatureDataCenterFragment();
        // setRetainInstance keeps this fragment instance when the host activity is re-created, for
        // example on rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
        return new EartemperatureProxy(this.device);
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        return new EarTemperatureSinglePage(context);
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context) {
        return new EarTemperatureMonthlyPage(context);
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context) {
        return null;
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return new EarTemperatureCurvePage(context);
    }

    @Override
    public CloudShareDialogPage createStatPage(Context context) {
        return new EarTemperatureStatisticsPage(context);
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {
        return new EarTemperatureListPage(context);
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context) {
        // As with the recently page, no table page is supplied.
        return null;
    }

    @Override
    public String makeDataProviderTag() {
        // getRecordStateResourceUri uses the same "et" key to read state images from the rule
        // cache.
        return "et";
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData measureData) {
        // A null record or a null abnormal value maps to -1, which falls to the generic
        // thermometer image; abnormal 3 gives eartemperature_graph_fare.
        return null != measureData && null != measureData.getAbnormal() ? getRecordStateResourceId(measureData.getAbnormal().intValue()) : getRecordStateResourceId(-1);
    }


    @Override
    public String getRecordStateResourceUri(int abnormal) {
        // Returns an image reference read by state from the rule controller's cache, not a
        // drawable id like getRecordStateResourceId.
        return NewRuleController.getInstance().getCache().readImgByState("et", abnormal);
    }
}
