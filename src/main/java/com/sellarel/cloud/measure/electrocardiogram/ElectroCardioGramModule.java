/*
 * Plugs the ECG measurement module into the host module framework. It supplies a record cache
 * controller attached to this module, a measure proxy bound to the shared ECG device, and a
 * default module specification. toDataCenter and toSingleDetail open MeasureDataActivity with this
 * module, while obtainDataCenter and obtainSingleDetail build the history-list and single-record
 * fragments for those views. Two static helpers derive channel and electrode values from the
 * "EcgMeasureConfigure" preferences. Of the share pages, only the single-detail page is provided.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram.proxy.ElectrocardioProxy;
import com.sellarel.cloud.measure.electrocardiogram.share.internal.EcgMonitorReportSinglePage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;

/**
 * 心电模块入口
 */
public class ElectroCardioGramModule extends CloudMeasureModule<EcgRecordController> {

    public static final String NAME = "心电";
    public static final String TYPE = "ecg";
    public static final int ORDER_IN_CATEGORY = 5;
    public static final int CATEGORY = 0;
    public static final String DOWNLOAD_LINK = "www.health-device.example";
    /**
     * Shared by every caller: it is created once, lazily, and then overwritten in place on each
     * getDefaultSpecification call, so all holders see the latest values.
     */
    public static ModuleSpecification defaultSpec;

    @Override
    protected EcgRecordController createCacheController() {
        EcgRecordController controller = new EcgRecordController();
        // The controller is linked back to this module before it is handed to the base class.
        controller.setModuleAttached(this);
        return controller;
    }

    @Override
    protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
        // Built around the inherited device field, so the proxy talks to whatever device this
        // module was given.
        return new ElectrocardioProxy(device);
    }

    @Override
    public ModuleSpecification getDefaultSpecification() {
        return getDefaultSpecification(true);
    }

    /**
     * Fills every field on each call, not just on creation: order and category from the constants,
     * module ID from DEVICE, status HIDDEN, no setting, and three extra attributes all set to
     * "true".
     */
    public static ModuleSpecification getDefaultSpecification(boolean editable) {
        if (defaultSpec == null)
            defaultSpec = new ModuleSpecification();

        defaultSpec.setOrder(ORDER_IN_CATEGORY);
        defaultSpec.setModuleID(DEVICE.getId());
        defaultSpec.setCategory(CATEGORY);
        defaultSpec.setDownLoadLink(DOWNLOAD_LINK);
        defaultSpec.setClassName(ElectroCardioGramModule.class.getSimpleName());
        defaultSpec.setPackageName(CloudApplication.getInstance().getPackageName());
        defaultSpec.setModuleStatus(ModuleStatus.HIDDEN);
        defaultSpec.setSetting(null);
        defaultSpec.putExtraAttribute("default_install", "true");
        defaultSpec.putExtraAttribute("default_show_in_homepage", "true");
        defaultSpec.putExtraAttribute("is_uninstallable", "true");
        return defaultSpec;
    }

    /**
     * Returns the same ECG report share drawable whatever the tag, including null.
     */
    public static int resourcesMatch2Share(Integer tag) {
        return R.drawable.ecg_report_share;
    }

    static public int getChannelType() {
        SharedPreferences EcgMeasureConfigure = CloudApplication.getInstance().getSharedPreferences("EcgMeasureConfigure",
                Context.MODE_PRIVATE);
        // The stored value is zero-based, so a missing key or a stored 0 gives 1, and a stored 1
        // gives 2.
        int tvAisle = EcgMeasureConfigure.getInt("tvAisle", 0) + 1;
        return tvAisle;
    }

    static public int getElectricPoleTeye() {
        SharedPreferences EcgMeasureConfigure = CloudApplication.getInstance().getSharedPreferences("EcgMeasureConfigure",
                Context.MODE_PRIVATE);
        // Counts down from 3: a missing key or a stored 0 gives 3, and a stored 1 gives 2.
        int tvElectrode = 3 - EcgMeasureConfigure.getInt("tvElectrode", 0);
        return tvElectrode;
    }

    /**
     * 心电设备是公用的
     */
    public static final MCloudDevice DEVICE = MCloudDevice.ECG;

    /**
     * Sets the card name, description and icons, marks the module public, fixes its item id and
     * binds it to the shared ECG device.
     */
    @Override
    public void onMCloudInfoInited() {

        setName(R.string.module_ecg);
        setIntroduce(R.string.module_ecg_description);
        setDrawable(R.drawable.monitor_ic_ecg);
        setPublic(true);
        setAllowGegua(false);

        setCheckedBackground(R.drawable.selector_device_ecg);
        setDisplayDrawable(R.drawable.icon_ecg);
        setOnlyItemId(7);
        setDevice(DEVICE);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // Writes the same values as the static getDefaultSpecification but into the instance field
        // mDefaultSpecification, so a change to one should be mirrored in the other.
        if (mDefaultSpecification == null)
            mDefaultSpecification = new ModuleSpecification();

        mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
        mDefaultSpecification.setModuleID(DEVICE.getId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
        mDefaultSpecification.setClassName(ElectroCardioGramModule.class.getSimpleName());
        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        mDefaultSpecification.setModuleStatus(ModuleStatus.HIDDEN);
        mDefaultSpecification.setSetting(null);
        mDefaultSpecification.putExtraAttribute("default_install", "true");
        mDefaultSpecification.putExtraAttribute("default_show_in_homepage", "true");
        mDefaultSpecification.putExtraAttribute("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    @Override
    public String makeDataProviderTag() {
        // Same text as the TYPE constant.
        return "ecg";
    }

    @Override
    public int getRecordStateResourceId(int state) {
        // No per-state icon exists for ECG records, so every state maps to resource 0, and the URI
        // variant below gives null.
        return 0;
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData data) {
        return 0;
    }

    @Override
    public String getRecordStateResourceUri(int statusCode) {
        return null;
    }

    @Override
    public void toDataCenter(Context context) {
        MeasureDataActivity.callMe(context, Type.DATA_CENTER, this);
    }

    @Override
    public void toSingleDetail(Context context, String datasetid, boolean isLastPosition) {
        MeasureDataActivity.callMe(context, Type.SINGLE_DETAIL, datasetid, this);
    }

    @Override
    public Fragment obtainSingleDetail(String datasetid) {
        // With a null datasetid the fragment gets no arguments at all; otherwise the ID is passed
        // under the key "measureUID".
        EcgResultDetectFragment detailViewFragment = new EcgResultDetectFragment();

        if (datasetid != null) {

            Bundle bundle = new Bundle();
            bundle.putString("measureUID", datasetid);

            detailViewFragment.setArguments(bundle);
        }

        return detailViewFragment;
    }


    @Override
    public Fragment obtainDataCenter() {
        EcgHistoryListFragment centerFragment = new EcgHistoryListFragment();
        // Keeps this fragment instance alive across configuration changes of the hosting activity.
        centerFragment.setRetainInstance(true);
        return centerFragment;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        // This is the only share page the module builds; every other create*Page method returns
        // null, so callers must handle null for those.
        CloudShareDialogPage ocm = new EcgMonitorReportSinglePage(context);
        return ocm;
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

}
