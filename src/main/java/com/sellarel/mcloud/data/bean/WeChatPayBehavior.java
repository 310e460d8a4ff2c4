/*
 * Runs a WeChat payment on a background thread. The server opens the order, the reply is unpacked
 * into the Order, and the order's sign data, a JSON object, is turned into a PayReq that is sent
 * through the WeChat SDK. sendReq only hands the request to the WeChat app, so the final payment
 * result is not seen here, and the callback is not called on the success path. The callback hears
 * about a null reply, server errors and a missing or unsupported WeChat client, while the auth
 * codes post an EventLogout.
 */
package com.sellarel.mcloud.data.bean;

import android.app.Activity;

import com.sellarel.framework.Log;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.EventLogout;
import com.sellarel.mcloud.network.NetworkClient;
import com.sellarel.mcloud_framework.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 使用微信支付
 *
 */
public class WeChatPayBehavior implements PayBehavior {


    @Override
    public void pay(final Activity activity, final Order order, final ITaskCallback callback) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                Log.d(TAG, "wechat pay:start");
                // 在服务器生成订单
                Log.d(TAG, "before request out_trade_no:" + order.getTradeId());
                NetworkClientResult result = (NetworkClientResult) NetworkClient.getInstance().openOrder(order);
                // A null reply reports code 11617 with a null message.
                if (result == null) {
                    if (callback != null) {
                        callback.onComplete(11617, null);
                    }
                } else {
                    int code = result.getErrorCode();
                    // These codes post a logout event and never reach the callback.
                    if (code == 40504 || code == 40002 || code == 40001) {
                        // 当前授权码已经过期或者失效，需要用户重新登录。
                        EventBus.getDefault().post(new EventLogout().setContext(activity).setResult(result));
                    } else {
                        // Only code 0 with a non-null response result goes on to the SDK; anything
                        // else falls to the final else branch.
                        if (result.getErrorCode() == 0 && result.getResponseResult() != null) {
                            order.unPack(result.getResponseResult());

                            Log.d(TAG, "after request out_trade_no:" + order.getTradeId());

                            // 调用支付功能
                            Log.d(TAG, "pay_info:" + order.getSignData());
                            // The API object is created and registered on every call, before the
                            // install and API-support checks that use it.
                            final IWXAPI msgApi = WXAPIFactory.createWXAPI(activity.getBaseContext(), "YOUR_WECHAT_APP_ID", false);
                            msgApi.registerApp("YOUR_WECHAT_APP_ID");
                            // Both client checks return early from run with code 20101 or 20105
                            // and a message from the string resources, so no request is sent.
                            if (!msgApi.isWXAppInstalled()) {
                                if (callback != null) {
                                    callback.onComplete(20101,
                                            activity.getString(R.string.SHARE_CODE_WECHAT_CLIENT_INVALID));
                                }
                                return;
                            }
                            if (!msgApi.isWXAppSupportAPI()) {
                                if (callback != null) {
                                    callback.onComplete(20105,
                                            activity.getString(R.string.SHARE_CODE_WECHAT_CLIENT_NOT_SUPPORTED));
                                }
                                return;
                            }
                            PayReq request = new PayReq();
                            try {
                                // The sign data must be a JSON object with appid, partnerid,
                                // prepayid, noncestr, timestamp, package and sign. A missing key
                                // makes get throw JSONException, and a non-string value under any
                                // key but timestamp throws ClassCastException, which is not
                                // caught.
                                JSONObject wechat = new JSONObject(order.getSignData());
                                request.appId = (String) wechat.get("appid");
                                request.partnerId = (String) wechat.get("partnerid");
                                request.prepayId = (String) wechat.get("prepayid");
                                request.nonceStr = (String) wechat.get("noncestr");
                                // String.valueOf accepts either type, so a numeric timestamp such
                                // as 12345 becomes "12345" instead of failing a cast.
                                request.timeStamp = String.valueOf(wechat.get("timestamp"));
                                request.packageValue = (String) wechat.get("package");
                                request.sign = (String) wechat.get("sign");


                                msgApi.sendReq(request);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            Log.d(TAG, "wechat pay:finish");
                        } else {
                            // Server errors pass their code and message through; code 0 with a
                            // null response result also lands here and reports 0.
                            if (callback != null) {
                                callback.onComplete(result.getErrorCode(), result.getErrorMessage());
                            }
                        }
                    }
                }

            }
        });

        thread.start();

    }

    @Override
    public void pay(Activity activity, Order order) {
        pay(activity, order, null);
    }

}
