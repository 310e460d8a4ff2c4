/*
 * Registers the urine-volume measurement module with the cloud measure framework. It supplies the
 * measure proxy and cache controller, the name, icons and default specification, and the fragments
 * and share pages for the single-record detail and data-center screens. Share pages are built only
 * for the single detail and the data detail; the other page factories return null.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionController;
import com.sellarel.cloud.measure.urinaproduction.proxy.UrinaryProductionProxy;
import com.sellarel.cloud.measure.urinaproduction.share.internal.UpCurvePage;
import com.sellarel.cloud.measure.urinaproduction.share.internal.UpSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;

/**
 * Because the constructor is private, other classes cannot create this module with new.
 */
public class UrinaryProductionModule extends CloudMeasureModule<UrinaryProductionController> {

    public static final MCloudDevice DEVICE = MCloudDevice.UP;

    public static final int CATEGORY = 0;

    public static final int ORDER_IN_CATEGORY = 13;

    public static final String DOWNLOAD_LINK = "www.vendor.example";

    private UrinaryProductionModule() {

    }

    @Override
    protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
        return new UrinaryProductionProxy(UrinaryProductionModule.DEVICE);
    }

    @Override
    protected UrinaryProductionController createCacheController() {
        UrinaryProductionController controller = new UrinaryProductionController();
        controller.setModuleAttached(this);
        return controller;
    }

    @Override
    public String makeDataProviderTag() {
        return "up";
    }

    @Override
    public int getRecordStateResourceId(int status) {
        return R.drawable.jieguo_ic_niaoliang;
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData record) {
        return R.drawable.jieguo_ic_niaoliang;
    }

    @Override
    public String getRecordStateResourceUri(int status) {
        return null;
    }

    @Override
    public void onMCloudInfoInited() {
        setName(R.string.module_up);
        setIntroduce(R.string.module_up_description);
        setDrawable(R.drawable.monitor_ic_nv);
        setPublic(true);
        setAllowGegua(true);
        setCheckedBackground(R.drawable.select_device_up);
        setDisplayDrawable(R.drawable.icon_uv);
        setOnlyItemId(14);
        setDevice(MCloudDevice.UP);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // Reuses any existing specification object and overwrites its fields on every call, so
        // repeated calls return the same instance holding the same values.
        if (this.mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
        }
        this.mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
        this.mDefaultSpecification.setModuleID(UrinaryProductionModule.DEVICE.getId());
        this.mDefaultSpecification.setCategory(CATEGORY);
        this.mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
        this.mDefaultSpecification.setClassName(UrinaryProductionModule.class.getSimpleName());

        this.mDefaultSpecification.setModuleStatus(ModuleStatus.DISPLAY);
        this.mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());

        // Extra attributes are stored as the string "true" rather than as booleans.
        this.mDefaultSpecification.putExtraAttribute("default_install", "true");
        this.mDefaultSpecification.putExtraAttribute("default_show_in_homepage", "true");
        this.mDefaultSpecification.putExtraAttribute("is_uninstallable", "true");

        return this.mDefaultSpecification;
    }

    @Override
    public void toDataCenter(Context context) {
        MeasureDataActivity.callMe(context, Type.DATA_CENTER, this);
    }

    @Override
    public void toSingleDetail(Context context, String measureUUID, boolean isOthers) {
        MeasureDataActivity.callMe(context, Type.SINGLE_DETAIL, measureUUID, isOthers, this);
    }

    @Override
    public Fragment obtainSingleDetail(String argument) {
        UrinaryProductionResultDetailFragment fragment = new UrinaryProductionResultDetailFragment();
        if (argument != null) {
            Bundle bundle = new Bundle();
            bundle.putString("measureUID", argument);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        UrinaryProductionDataCenterFragment f = new UrinaryProductionDataCenterFragment();
        // A retained instance keeps this fragment object across configuration changes of its host
        // activity.
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        return new UpSinglePage(context);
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
        return new UpCurvePage(context);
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

}
