/*
 * Per-module settings, each tied to an MCloudDevice with a description, a position and a
 * one-character default; all three use position 0.
 */
package com.sellarel.cloud.base.controller.module.device;

public enum MCloudModuleSetting {

    OXY_ALERT("血氧警报", 0, MCloudDevice.OXY, '1'), BP_UNIT_SWITCH("血压单位", 0, MCloudDevice.BP, '0'), BS_UNIT_SWITCH("血糖单位",
            0, MCloudDevice.BS, '0');

    public String mDescription;
    public int mPosition;
    public MCloudDevice mAttachDevice;
    public char mDefValue;

    MCloudModuleSetting(String description, int position, MCloudDevice device, char defValue) {
        this.mDescription = description;
        this.mPosition = position;
        this.mAttachDevice = device;
        this.mDefValue = defValue;
    }
}
