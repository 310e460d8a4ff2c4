/*
 * Wraps a device description of type T and lazily turns it into a single CloudDevice, filled with
 * the communication mode and tag that subclasses derive from T.
 */
package com.sellarel.cloud.base.controller.module.device;

import com.sellarel.mcloud.data.bean.java.CloudDevice;

public abstract class AbsDeviceWrapper<T> implements IDeviceStandard<T> {

    private static final long serialVersionUID = -8854493492831039076L;

    protected T t;
    protected CloudDevice mDevice = null;

    public AbsDeviceWrapper(T t) {
        this.t = t;
    }

    /**
     * The first call runs createDevice under the lock, and every later call returns that cached
     * instance.
     */
    @Override
    public synchronized CloudDevice makeDeviceInstance() {
        if (mDevice == null) {
            mDevice = createDevice();
        }
        return mDevice;
    }

    protected CloudDevice createDevice() {
        CloudDevice device = new CloudDevice();
        device.setDeviceCommWay(setupCommunicateMode());
        device.setDeviceTag(setupCommTag());
        return device;
    }

    abstract String setupCommunicateMode();

    abstract String setupCommTag();

}
