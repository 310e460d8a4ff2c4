/*
 * Configures the blood sugar measurement module for the module framework: its display attributes,
 * its default specification and how its settings are encoded. It also builds the module's
 * controller, detail and data-center fragments, share pages and measure proxy. A reading's state
 * comes from requireDiabeteState, which uses the server's abnormal code when present and otherwise
 * runs the local rule. The two resource-matching methods turn that state into share or record
 * icons. The unit switch setting is stored as a char: convertSettingChar writes it and
 * convertSettingValue reads it back, so the two must keep the same mapping.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.account.AccountPreference;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarController;
import com.sellarel.cloud.measure.bloodsugar.proxy.BloodSugarProxy;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarCurvePage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarListPage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarMonthlyPage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarRecentlyPage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarSinglePage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarStatisticsPage;
import com.sellarel.cloud.measure.bloodsugar.share.internal.BloodSugarTablePage;
import com.sellarel.cloud.measure.bloodsugar.util.RuleMatchUtilForLocal;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.NewRuleController;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @描述:血糖的模块
 */
public class BloodSugarModule extends CloudMeasureModule<BloodSugarController> {

    /*
     * 血糖默认配置
     */

    public static final int CATEGORY = 0;
    /**
     * ORDER_IN_CATEGORY is the module's position within CATEGORY in the default specification.
     */
    public static final int ORDER_IN_CATEGORY = 3, BEFORE_DAWN = 0, BEFORE_EAT = 1, AFTER_EAT = 2;
    public static final String DOWNLOAD_LINK = "www.vendor.example";

    /**
     * This is the same device passed to setDevice in onMCloudInfoInited, and its id becomes the
     * specification's module ID.
     */
    public static final MCloudDevice DEVICE = MCloudDevice.BS;

    @Override
    protected BloodSugarController createCacheController() {
        // The controller is linked back to this module before it is returned for caching.
        BloodSugarController controller = new BloodSugarController();
        controller.setModuleAttached(this);
        return controller;
    }

    @Override
    public void onMCloudInfoInited() {
        // Sets the module's fixed presentation: visibility flags, name and description strings,
        // icons, item id and device. Every value is a constant or resource, so repeated calls
        // leave the same state.
        this.setPublic(true);
        this.setAllowGegua(true);
        this.setName(R.string.module_bloodsugar);
        this.setIntroduce(R.string.module_bloodsugar_description);
        this.setDrawable(R.drawable.monitor_ic_bloodsugar);
        this.setCheckedBackground(R.drawable.selector_device_bloodsugar);
        this.setDisplayDrawable(R.drawable.icon_blood_sugar);
        this.setOnlyItemId(4);
        this.setDevice(MCloudDevice.BS);
    }

    @Override
    public ModuleSpecification onMCloudDefSpecificationInited() {
        // The specification is created once and then reused. Each call rewrites every field below,
        // so any other change made to these fields is overwritten when this runs again.
        if (mDefaultSpecification == null) {
            mDefaultSpecification = new ModuleSpecification();
        }
        mDefaultSpecification.setOrder(ORDER_IN_CATEGORY);
        mDefaultSpecification.setModuleID(DEVICE.getId());
        mDefaultSpecification.setCategory(CATEGORY);
        mDefaultSpecification.setDownLoadLink(DOWNLOAD_LINK);
        mDefaultSpecification.setClassName(BloodSugarModule.class.getSimpleName());
        mDefaultSpecification.setPackageName(CloudApplication.getInstance().getPackageName());
        mDefaultSpecification.setModuleStatus(ModuleStatus.DISPLAY);
        // The setting string starts as the unit switch's default char, so a fresh specification
        // reads that default through getPositionSetting.
        mDefaultSpecification.setSetting(String.valueOf(MCloudModuleSetting.BS_UNIT_SWITCH.mDefValue));
        mDefaultSpecification.putExtraAttribute("default_install", "true");
        mDefaultSpecification.putExtraAttribute("default_show_in_homepage", "true");
        mDefaultSpecification.putExtraAttribute("is_uninstallable", "true");
        return mDefaultSpecification;
    }

    @Deprecated
    public static boolean getIsDiabetes() {
        // Reads the account's diabetes flag, which is false when none is stored; the one-argument
        // requireDiabeteState depends on it.
        return AccountPreference.getInstance().getSickDiabetes(false);
    }

    @Override
    public boolean convertSettingValue(MCloudModuleSetting setting) {
        boolean result = true;
        // Settings for other devices keep the default true; only this module's unit switch can
        // yield false.
        if (setting.mAttachDevice.equals(getDevice())) {
            int position = setting.mPosition;
            char getChar = this.getPositionSetting(position, setting.mDefValue);
            // This is the inverse of convertSettingChar: a stored '0' reads as true and any other
            // char, such as '1', reads as false.
            if (MCloudModuleSetting.BS_UNIT_SWITCH.mPosition == position && getChar != '0') {
                result = false;
            }
        }
        return result;
    }

    @Override
    public char convertSettingChar(MCloudModuleSetting setting, Object value) {
        if (setting.mAttachDevice.equals(getDevice())) {
            int position = setting.mPosition;
            // The boolean is stored inverted as a char, so true becomes '0' and false becomes '1';
            // convertSettingValue reverses this.
            if (MCloudModuleSetting.BS_UNIT_SWITCH.mPosition == position) {
                // 用户选择的是true
                return (boolean) value ? '0' : '1';
            }
        }
        // Any other setting or device uses the superclass encoding.
        return super.convertSettingChar(setting, value);
    }

    /**
     * @des 获取血糖结果状态
     * @param sugar
     *            sugar
     * @return int
     */
    public static int requireDiabeteState(BloodSugar sugar) {
        // A non-null, non-zero abnormal code is used directly as the state. Null or zero falls
        // back to the local rule with the account's diabetes flag. The fallback needs the display
        // value to parse as a number and the rule's map to hold an Integer under "state".
        int diabetesState;
        //没有从服务端下载下来则进行本地规则判断！否则直接使用
        if (sugar.getAbnormal() != null && sugar.getAbnormal().intValue() != 0) {
            diabetesState = sugar.getAbnormal().intValue();
        } else {
            Map<?, ?> sugarResult = RuleMatchUtilForLocal.sugarDiabetesJudge(
                    Double.valueOf(sugar.getSugarDisplay()).doubleValue(), sugar.getMeasureState().intValue(),
                    getIsDiabetes());
            diabetesState = ((Integer) sugarResult.get("state")).intValue();
        }
        return diabetesState;
    }

    /**
     * Makes the same decision as the one-argument version, but takes the diabetes flag from the
     * caller instead of the account preference.
     */
    public static int requireDiabeteState(BloodSugar sugar, boolean isDiabetes) {
        int diabetesState;
        // 没有从服务端下载下来则进行本地规则判断！否则直接使用
        if (sugar.getAbnormal() != null && sugar.getAbnormal().intValue() != 0) {
            diabetesState = sugar.getAbnormal().intValue();
        } else {
            Map<?, ?> sugarResult = RuleMatchUtilForLocal.sugarDiabetesJudge(
                    Double.valueOf(sugar.getSugarDisplay()).doubleValue(), sugar.getMeasureState().intValue(),
                    isDiabetes);
            diabetesState = ((Integer) sugarResult.get("state")).intValue();
        }
        return diabetesState;
    }

    /**
     * @des 根据血糖状态返回对应的背景源文件索引
     * @param sugar
     *            sugar
     * @return int
     */
    public static int resourcesMatch2Share(BloodSugar sugar) {
        // Unlisted states, including 4 and any negative value, keep the normal share icon. The
        // state comes from the one-argument requireDiabeteState, so the account's diabetes flag
        // applies.
        int drawable = R.drawable.ic_share_sugar_normal;

        switch (requireDiabeteState(sugar)) {
            case 1:
                drawable = R.drawable.ic_share_sugar_polar_low;
                break;
            case 2:
                drawable = R.drawable.ic_share_sugar_low;
                break;
            case 3:
                drawable = R.drawable.ic_share_sugar_light_low;
                break;
            case 5:
                drawable = R.drawable.ic_share_sugar_light_high;
                break;
            case 6:
                drawable = R.drawable.ic_share_sugar_over_high;
                break;
            case 7:
                drawable = R.drawable.ic_share_sugar_polar_high;
                break;
            default:
                break;
        }
        return drawable;
    }


    @Deprecated
    public static boolean isNumString(String str) {
        // Example: "5.6" and "12" match, while "5a" does not. The pattern is compiled on every
        // call.
        Pattern pattern = Pattern.compile("^[0-9]*(\\.|[0-9])[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    @Override
    public int getRecordStateResourceId(BaseMeasureData data) {
        int resId;
        // Null data, or data that is not a BloodSugar, maps to state -1, which falls through to
        // the default normal icon.
        if (data == null || !(data instanceof BloodSugar)) {
            resId = getRecordStateResourceId(-1);
        } else {
            resId = getRecordStateResourceId(requireDiabeteState((BloodSugar) data));
        }

        return resId;
    }

    @Override
    public int getRecordStateResourceId(int state) {
        // Uses the same state-to-icon mapping as resourcesMatch2Share but with record icons; the
        // warning is logged on every call.
        int resId = R.drawable.ic_sugar_normal;
        Log.w(getClass().getSimpleName(), "血糖暂时不提供规则库");

        switch (state) {
            case 1:
                resId = R.drawable.ic_sugar_polar_low;
                break;
            case 2:
                resId = R.drawable.ic_sugar_low;
                break;
            case 3:
                resId = R.drawable.ic_sugar_light_low;
                break;
            case 5:
                resId = R.drawable.ic_sugar_light_high;
                break;
            case 6:
                resId = R.drawable.ic_sugar_over_high;
                break;
            case 7:
                resId = R.drawable.ic_sugar_polar_high;
                break;
            default:
                break;
        }
        return resId;
    }

    @Override
    public void toDataCenter(Context context) {
        // Opens MeasureDataActivity in data-center mode for this module; toSingleDetail does the
        // same in single-detail mode, passing the record uri and the new-measure flag.
        MeasureDataActivity.callMe(context, Type.DATA_CENTER, this);
    }

    @Override
    public void toSingleDetail(Context context, String uri, boolean isNewMeasure) {
        MeasureDataActivity.callMe(context, Type.SINGLE_DETAIL, uri, isNewMeasure, this);
    }

    @Override
    public Fragment obtainSingleDetail(String uri) {
        BloodSugarResultDetailsFragment singleFragment = new BloodSugarResultDetailsFragment();
        // With a null uri the fragment gets no arguments, so it has no "measureUID" key.
        if (uri != null) {
            Bundle args = new Bundle();
            args.putString("measureUID", uri);
            singleFragment.setArguments(args);
        }
        return singleFragment;
    }

    @Override
    public Fragment obtainDataCenter() {
        BloodSugarDataCenterFragment dataCenterFragment = new BloodSugarDataCenterFragment();
        // A retained instance keeps the same fragment object when the activity is recreated, for
        // example on rotation.
        dataCenterFragment.setRetainInstance(true);
        return dataCenterFragment;
    }

    @Override
    public CloudShareDialogPage createSingleDetailPage(Context context) {
        // Each of the seven share factories returns a new page on every call, bound to the given
        // context.
        return new BloodSugarSinglePage(context);
    }

    @Override
    public CloudShareDialogPage createMonthlyDetailPage(Context context) {
        return new BloodSugarMonthlyPage(context);
    }

    @Override
    public CloudShareDialogPage createRecentlyDetailPage(Context context) {
        return new BloodSugarRecentlyPage(context);
    }

    @Override
    public CloudShareDialogPage createDataDetailPage(Context context) {
        return new BloodSugarCurvePage(context);
    }

    @Override
    public CloudShareDialogPage createStatPage(Context context) {
        return new BloodSugarStatisticsPage(context);
    }

    @Override
    public CloudShareDialogPage createListPage(Context context) {
        return new BloodSugarListPage(context);
    }

    @Override
    public CloudShareDialogPage createTablePage(Context context) {
        return new BloodSugarTablePage(context);
    }

    @Override
    public String getRecordStateResourceUri(int state) {
        // Looks up the cached rule image under "bs", the same tag makeDataProviderTag returns, so
        // the two must change together.
        return NewRuleController.getInstance().getCache().readImgByState("bs", state);
    }

    @Override
    public String makeDataProviderTag() {
        return "bs";
    }

    @Override
    protected AbstractMeasureProxy<?> setupMeasureFragmentProxy() {
        // Builds the proxy from the device field inherited from the base module.
        return new BloodSugarProxy(device);
    }
}
