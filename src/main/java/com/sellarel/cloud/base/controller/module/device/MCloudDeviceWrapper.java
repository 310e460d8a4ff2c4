/*
 * Adapts an MCloudDevice entry to the wrapper base by choosing the connection mode from the entry
 * and passing its communication tag through.
 */
package com.sellarel.cloud.base.controller.module.device;

public class MCloudDeviceWrapper extends AbsDeviceWrapper<MCloudDevice> {

    private static final long serialVersionUID = 2781792460180688288L;

    public MCloudDeviceWrapper(MCloudDevice device) {
        super(device);
    }

    @Override
    public String setupCommunicateMode() {
        String connectionMode;
        // OXY, OXYL, BP, ECG and URINE get "bluetooth_device"; every other entry, WEIGHT for
        // example, gets "audio_device".
        if (t == MCloudDevice.OXY || t == MCloudDevice.OXYL || t == MCloudDevice.BP || t == MCloudDevice.ECG
                || t == MCloudDevice.URINE) {
            connectionMode = "bluetooth_device";
        } else {
            connectionMode = "audio_device";
        }
        return connectionMode;
    }

    @Override
    public String setupCommTag() {
        return t.getCommTag();
    }

    @Override
    public MCloudDevice getDeviceConfiguration() {
        return t;
    }
}
