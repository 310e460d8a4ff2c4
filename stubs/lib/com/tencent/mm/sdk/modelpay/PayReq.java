package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): a payment request
 * handed to {@link com.tencent.mm.sdk.openapi.IWXAPI#sendReq(BaseReq)}.
 */
public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
