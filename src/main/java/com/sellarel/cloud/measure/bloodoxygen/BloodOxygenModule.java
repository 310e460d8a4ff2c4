/*
 * Describes the blood-oxygen measurement module to the cloud module framework. It fills in display
 * details and a lazily built default specification, and creates the controller, the measurement
 * proxy, the detail and data-center fragments and the share pages. It also maps abnormal-state
 * codes 1 to 3 to drawables. toDataCenter and toSingleDetail hand this module to
 * MeasureDataActivity, and obtainSingleDetail and obtainDataCenter supply the matching fragments.
 * Alert settings are stored as one character per position: convertSettingChar writes the
 * oxygen-alert character and convertSettingValue reads it back.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenController;
import com.sellarel.cloud.measure.bloodoxygen.proxy.BloodOxygenProxy;
import com.sellarel.cloud.measure.bloodoxygen.share.internal.BloodOxygenCurvePage;
import com.sellarel.cloud.measure.bloodoxygen.share.internal.BloodOxygenListPage;
import com.sellarel.cloud.measure.bloodoxygen.share.internal.BloodOxygenMonthlyPage;
import com.sellarel.cloud.measure.bloodoxygen.share.internal.BloodOxygenRecentlyPage;
import com.sellarel.cloud.measure.bloodoxygen.share.internal.BloodOxygenSinglePage;
import com.sellarel.cloud.measure.bloodoxygen.share.internal.BloodOxygenStatisticsPage;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.NewRuleController;

public class BloodOxygenModule extends CloudMeasureModule<BloodOxygenController> {

    /* 设备 **/
    public static final MCloudDevice DEVICE = MCloudDevice.OXY;
    /* 模块分类 **/
    public static final int CATEGORY = 0;
    /* 模块的下载地址 **/
    public static final String DOWNLOAD_LINK = "www.vendor.example";
    /* 在某个category中的位置序号. **/
    public static final int ORDER_IN_CATEGORY = 1;

    /**
     * The constructor is private, so no code outside this class can create an instance with new.
     */
    private BloodOxygenModule() {
        super();
    }

    @Override
    protected BloodOxygenController createCacheController() {
        // Each call builds a fresh controller and links it back to this module before returning
        // it.
        BloodOxygenController bloodOxygenController = new BloodOxygenController();
        bloodOxygenController.setModuleAttached(this);
        return bloodOxygenController;
    }

    @Override
    public void onMCloudInfoInited() {
        setName(R.string.module_bloodoxygen);
        setIntroduce(R.string.module_bloodoxygen_description);
        setDrawable(R.drawable.monitor_ic_hypoxemia);
        setPublic(true);
        setAllowGegua(true);

        setCheckedBackground(R.drawable.selector_device_oxygen);
        setDisplayDrawable(R.drawable.icon_oxygen);
        setOnlyItemId(ORDER_IN_CATEGORY);
        setDevice(DEVICE);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // The specification is built only once; every later call returns the same cached object,
        // so changes made to it afterwards persist.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
            mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
            mDefaultSpecification.setModuleID(DEVICE.getId());// 该对象实例
            // ModuleDefSpecification对应的
            // Module将是哪个
            mDefaultSpecification.setCategory(CATEGORY);
            mDefaultSpecification.setDownLoadLink(BloodOxygenModule.DOWNLOAD_LINK); // 这里填上该模块对应的下载地址
            mDefaultSpecification.setClassName(BloodOxygenModule.class.getSimpleName());
            mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
            // 默认关闭
            mDefaultSpecification.setModuleStatus(ModuleStatus.HIDDEN);
            mDefaultSpecification.setSetting("0");
            mDefaultSpecification.putExtraAttribute(
                    "default_install", "true");
            mDefaultSpecification.putExtraAttribute(
                    "default_show_in_homepage", "true");
            mDefaultSpecification.putExtraAttribute(
                    "is_uninstallable", "true");
        }
        return mDefaultSpecification;
    }

    /**
     * 进行数据校验
     *
     * @param v 血氧值
     * @param s 血氧饱和度
     * @return 0:数值正常  11410:血氧值异常  11411:饱和度异常
     */
    public static int numericalValidation(int v, int s) {
        // The value is checked before the saturation, so v=-1, s=-1 returns 11410, not 11411; zero
        // passes for both.
        if (v < 0) {
            return 11410;//血氧值异常
        } else if (s < 0) {
            return 11411;//饱和度异常
        }
        return 0;
    }

    /**
     * 映射资源到Share中
     *
     * @state 1=正常 2=血氧饱和度偏低 3=低氧血症 其他=默认
     */
    public static int resourcesMatch2Share(Integer state) {

        int resource = R.drawable.blood_oxygen_default;
        // A null state, or any value other than 1, 2 or 3, keeps the default drawable.
        if (state != null) {
            switch (state) {
                case 1:
                    resource = R.drawable.blood_oxygen_normal;
                    break;
                case 2:
                    resource = R.drawable.blood_oxygen_lossofoxygensaturation;
                    break;
                case 3:
                    resource = R.drawable.blood_oxygen_hypoxemia;
                    break;
                default:
                    break;
            }
        }
        return resource;
    }

    @Override
    public int getRecordStateResourceId(int deviceState) {
        int drawable;
        // Uses the same state codes as resourcesMatch2Share but picks the record-result drawables;
        // -1, passed when a measure has no abnormal value, lands in the default branch.
        switch (deviceState) {
            case 1:
                drawable = R.drawable.group_chat_testresult_normal;
                break;
            case 2:
                drawable = R.drawable.group_chat_testresult_lossofoxygensaturation;
                break;
            case 3:
                drawable = R.drawable.group_chat_testresult_hypoxemia;
                break;

            default:
                drawable = R.drawable.group_chat_testresult;
                break;
        }
        return drawable;
    }

    @Override
    public void toDataCenter(Context context) {
        MeasureDataActivity.callMe(context,
                Type.DATA_CENTER,
                BloodOxygenModule.this);
    }

    @Override
    public void toSingleDetail(Context context, String uid, boolean isFromAlarm) {
        MeasureDataActivity.callMe(context,
                Type.SINGLE_DETAIL, uid, isFromAlarm,
                BloodOxygenModule.this);
    }

    @Override
    public Fragment obtainSingleDetail(String uid) {
        BloodOxygenResultDetailsFragment bloodOxygenResultDetailsFragment = new BloodOxygenResultDetailsFragment();
        // A null uid leaves the fragment without arguments, so it gets no "measureUID" entry.
        if (uid != null) {
            Bundle b = new Bundle();
            b.putString("measureUID", uid);
            bloodOxygenResultDetailsFragment.setArguments(b);
        }
        return bloodOxygenResultDetailsFragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        BloodOxygenDataCenterFragment fragment = new BloodOxygenDataCenterFragment();
        // Retaining the instance keeps this fragment object alive across configuration changes
        // such as rotation.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        return new BloodOxygenSinglePage(context);
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context) {
        return new BloodOxygenMonthlyPage(context);
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context) {
        return new BloodOxygenRecentlyPage(context);
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return new BloodOxygenCurvePage(context);
    }

    @Override
    public CloudShareDialogPage createStatPage(Context context) {
        return new BloodOxygenStatisticsPage(context);
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {
        return new BloodOxygenListPage(context);
    }

    @Override
    public String makeDataProviderTag() {
        // The same "oxy" tag is used below to look up state images in the rule cache.
        return "oxy";
    }

    @Override
    protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
        // Wraps the device held by the base class in the blood-oxygen measurement proxy.
        return new BloodOxygenProxy(device);
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context) {
        // This module offers no table page and returns null instead.
        return null;
    }

    @Override
    public boolean convertSettingValue(MCloudModuleSetting moduleSetting) {

        boolean isEnable = false;

        // Settings attached to another device are ignored and yield false.
        if (moduleSetting.mAttachDevice.equals(getDevice())) {

            int mPosition = moduleSetting.mPosition;
            // Reads the character stored at this setting's position, with the setting's default
            // value as fallback.
            char mDefValue = getPositionSetting(mPosition, moduleSetting.mDefValue);

            // Only the oxygen-alert position counts, and '0' there means the alert is enabled; any
            // other character, or any other position, yields false.
            if (MCloudModuleSetting.OXY_ALERT.mPosition == mPosition && mDefValue == '0') {
                isEnable = true;
            }

        }

        return isEnable;

    }

    @Override
    public char convertSettingChar(MCloudModuleSetting moduleSetting, Object mValue) {
        if (moduleSetting.mAttachDevice.equals(getDevice())) {
            if (MCloudModuleSetting.OXY_ALERT.mPosition == moduleSetting.mPosition) {
                // mValue must be a Boolean: true is written as 0x30, the character '0', which
                // convertSettingValue reads back as enabled; false becomes 0x31, '1'. A null or
                // non-Boolean value fails the cast.
                return ((boolean) mValue) ? (char) 0x30 : (char) 0x31;
            }

        }
        // Other devices and positions fall back to the base class encoding.
        return super.convertSettingChar(moduleSetting, mValue);
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData mesure) {
        // A missing measure or a missing abnormal value is mapped to state -1, which selects the
        // default drawable.
        if (mesure == null || mesure.getAbnormal() == null) {
            return getRecordStateResourceId(-1);
        }
        return getRecordStateResourceId(mesure.getAbnormal().intValue());
    }

    @Override
    public String getRecordStateResourceUri(int originState) {
        // Looks up the image for this state in the rule cache under the module's "oxy" tag.
        return NewRuleController.getInstance().getCache()
                .readImgByState("oxy", originState);
    }

}
