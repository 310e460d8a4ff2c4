/*
 * Catalogue of device and record kinds, each bundling a native tag, an API tag, a communication
 * tag, a display name, a module id and a module class name. Lookups go by module id through
 * Util.findDevice, which throws on a miss, or by API tag through createByName, which returns null
 * on a miss. MCloudDeviceWrapper reads the communication tag when it builds a CloudDevice.
 */
package com.sellarel.cloud.base.controller.module.device;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public enum MCloudDevice {

    /**
     * Arguments run nativeTag, apiTag, commTag, name, moduleId, class name; URINE is the only
     * entry whose native tag differs from its API tag ("urine" against "ua").
     */
    BP("bp", "bp", "mCloud-P", "血压", "BloodPressureID", "com.sellarel.cloud.measure.bloodpressure.BloodPressureModule"),

    OXY("oxy", "oxy", "mCloud-O", "血氧", "BloodOxygenID", "com.sellarel.cloud.measure.bloodoxygen.BloodOxygenModule"),

    /**
     * Shares the communication tag "mCloud-O" with OXY, so that tag alone does not tell the two
     * apart.
     */
    OXYL("oxyl", "oxyl", "mCloud-O", "血氧长期", "BloodOxygenLongID", "com.sellarel.cloud.measure.bloodoxygenlong.BloodOxygenLongModule"),

    ET("et", "et", "mCloud-ET", "耳温", "TemperatureID", "com.sellarel.cloud.measure.eartemperature.EarTemperatureModule"),

    BS("bs", "bs", "mCloud-S", "血糖", "BloodSugarID", "com.sellarel.cloud.measure.bloodsugar.BloodSugarModule"),

    FH("fh", "fh", "mCloud-FH", "胎心", "FetalHeartID", "com.sellarel.cloud.measure.fetalheart.FetalHeartModule"),

    /**
     * FM and UP have no communication tag, so a CloudDevice built for either gets a null device
     * tag.
     */
    FM("fm", "fm", null, "胎动", "FetalMovementID", "com.sellarel.cloud.measure.fetalmovement.FetalMovementModule"),

    ECG("ecg", "ecg", "mCloud_ECG", "心电", "ElectroCardioGramID", "com.sellarel.cloud.measure.electrocardiogram.ElectroCardioGramModule"),

    URINE("urine", "ua", "mCloud_UR", "尿检", "UrineAnalysisID", "com.sellarel.cloud.measure.urinalysis.UrinalysisModule"),

    WEIGHT("weight", "weight", "mCloud-W", "体重", "WeightID", "com.sellarel.cloud.measure.weight.WeightModule"),

    CHECK("check", "check", "mCloud_check", "检查单", "CheckListID", "com.sellarel.cloud.archive.factor.CheckListModule"),

    UP("up", "up", null, "尿量", "UrineProductionID", "com.sellarel.cloud.measure.urinaproduction.UrinaryProductionModule");

    public static final class Util {
        /**
         * Search list for findDevice; it holds eleven of the twelve constants, and CHECK is not
         * added, so findDevice("CheckListID") throws.
         */
        static List<MCloudDevice> devices = new ArrayList<MCloudDevice>();

        static {
            devices.add(BP);
            devices.add(OXY);
            devices.add(OXYL);
            devices.add(ET);
            devices.add(BS);
            devices.add(FH);
            devices.add(FM);
            devices.add(URINE);
            devices.add(WEIGHT);
            devices.add(UP);
            devices.add(ECG);
        }

        /**
         * Matches by module id, not by tag: "BloodPressureID" returns BP while "bp" throws
         * IllegalArgumentException, and a null id also throws because every listed entry has a
         * non-null id.
         */
        public static MCloudDevice findDevice(String id) {
            for (MCloudDevice mCloudDevice : devices) {
                if (TextUtils.equals(mCloudDevice.getId(), id)) {
                    return mCloudDevice;
                }
            }
            throw new IllegalArgumentException(String.format("Unexpected MCloudDevice's id:%s put in.", id));
        }

    }

    private String apiTag;// API Tag
    @Deprecated
    private String nativeTag;// 本地标识
    private String commTag;
    private String moduleName;
    private String moduleId;
    private String canonicalName;

    MCloudDevice(String nativeTag, String apiTag, String commTag, String moduleName, String moduleId,
                 String canonicalName) {
        this.nativeTag = nativeTag;
        this.apiTag = apiTag;
        this.commTag = commTag;
        this.moduleName = moduleName;
        this.moduleId = moduleId;
        this.canonicalName = canonicalName;
    }

    @Deprecated
    private String getNativeTag() {
        return this.getTag();
    }

    public final String getTag() {
        return apiTag;
    }

    public final String getCommTag() {
        return commTag;
    }

    public final String getName() {
        return moduleName;
    }

    public final String getId() {
        return moduleId;
    }

    public final String getCanonicalName() {
        return canonicalName;
    }

    /**
     * Matches by API tag, so "ua" gives URINE and "urine" gives null; CHECK is not tested, and a
     * null or unknown tag returns null instead of throwing.
     */
    public static MCloudDevice createByName(String tag) {
        return TextUtils.equals(MCloudDevice.BP.getTag(), tag) ? MCloudDevice.BP
                : TextUtils.equals(MCloudDevice.OXY.getTag(), tag) ? MCloudDevice.OXY
                : TextUtils.equals(MCloudDevice.OXYL.getTag(), tag) ? MCloudDevice.OXYL
                : TextUtils.equals(MCloudDevice.ET.getTag(), tag) ? MCloudDevice.ET
                : TextUtils.equals(MCloudDevice.BS.getTag(), tag) ? MCloudDevice.BS
                : TextUtils.equals(MCloudDevice.FH.getTag(), tag) ? MCloudDevice.FH
                : TextUtils.equals(MCloudDevice.FM.getTag(), tag) ? MCloudDevice.FM
                : TextUtils.equals(MCloudDevice.ECG.getTag(), tag) ? MCloudDevice.ECG
                : TextUtils.equals(MCloudDevice.URINE.getTag(), tag) ? MCloudDevice.URINE
                : TextUtils.equals(MCloudDevice.WEIGHT.getTag(), tag) ? MCloudDevice.WEIGHT
                : TextUtils.equals(MCloudDevice.UP.getTag(), tag) ? MCloudDevice.UP : null;
    }
}
