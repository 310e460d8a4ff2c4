/*
 * Rx click action that reads the amount input and builds an Order for the activity's service with
 * that price and a fixed description. It then adds the account token and starts PaymentActivity
 * with the order.
 */
package com.sellarel.subscribe;

import android.text.TextUtils;

import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.event.MessageEvent;
import com.sellarel.mcloud.paymethod.PaymentActivity;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

/**
 * 送花：以输入的金额去支付
 */
class FlowerPresentAction implements Action1<Void> {

    private final PresentFlowerActivity activity;

    FlowerPresentAction(PresentFlowerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Void click) {
        String amount = activity.binding.amountInput.getText().toString();
        // Empty input and unparsable input both post the same prompt on EventBus and stop before
        // any Order is built.
        if (TextUtils.isEmpty(amount)) {
            EventBus.getDefault().post(new MessageEvent("请输入金额"));
            return;
        }
        float price;
        try {
            // Any float text is accepted, so "12.5" gives a price of 12.5.
            price = Float.parseFloat(amount);
        } catch (NumberFormatException e) {
            EventBus.getDefault().post(new MessageEvent("请输入金额"));
            return;
        }
        Order order = new Order().setServiceId(activity.serviceId).setPrice(price).setDesc("送鲜花");
        order.setAccessToken(activity.account.getAccessToken());
        PaymentActivity.callMe(activity, order);
    }
}
