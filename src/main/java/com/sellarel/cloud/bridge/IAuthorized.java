/*
 * Package-private contract for the bridge, covering its lifecycle, authorization state and
 * arguments, and device actions. It extends the callback interface, so an implementation also
 * receives the listener events and can forward them to the host.
 */
package com.sellarel.cloud.bridge;

import android.content.Context;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.bridge.event.AuthorizedArgs;
import com.sellarel.cloud.bridge.exception.InitException;

interface IAuthorized extends IAuthorizedCallBack {

    boolean isInit();

    boolean isOAuthorized();

    void init(Context context, IAuthorizedCallBack callback) throws InitException;

    void unInit();

    void downloadRules();

    void downloadRuleInType(MCloudDevice device);

    void measure(MCloudDevice device);

    void view(MCloudDevice device, String bioIndex);

    String obtainViewHistoryUrl(MCloudDevice device);

    AuthorizedArgs getAuthorizedArgs();

    void doAuthorized(AuthorizedArgs args);
}
