package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): a request the app
 * hands to {@link com.tencent.mm.sdk.openapi.IWXAPI#sendReq(BaseReq)}.
 */
public abstract class BaseReq {

	/** The app's own id of the request, handed back with WeChat's answer. */
	public String transaction;
}
