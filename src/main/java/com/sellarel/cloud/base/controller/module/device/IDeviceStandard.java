/*
 * Contract for a serializable device wrapper: its MCloudDevice entry and the CloudDevice built
 * from it.
 */
package com.sellarel.cloud.base.controller.module.device;

import com.sellarel.mcloud.data.bean.java.CloudDevice;

import java.io.Serializable;

public interface IDeviceStandard<T> extends Serializable {

    MCloudDevice getDeviceConfiguration();

    CloudDevice makeDeviceInstance();
}
