package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): the app's handle on
 * the WeChat client, made by {@link WXAPIFactory}.
 */
public interface IWXAPI {

	boolean registerApp(String appId);

	void unregisterApp();

	boolean isWXAppInstalled();

	boolean isWXAppSupportAPI();

	/** @return false when WeChat could not take the request */
	boolean sendReq(BaseReq req);
}
