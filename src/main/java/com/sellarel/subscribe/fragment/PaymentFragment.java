/*
 * Adds a buy button under the menu info. Tapping it builds an Order from the menu's price and
 * name, attaches the account's access token and opens PaymentActivity.
 */
package com.sellarel.subscribe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.java.Order;
import com.sellarel.mcloud.paymethod.PaymentActivity;
import com.sellarel.subscribe.bean.ServiceMenu;

/**
 * 需付费的服务：说明与购买按钮
 */
public class PaymentFragment extends MenuInfoFragment {

    public static PaymentFragment newInstance(ServiceMenu menu, Account account) {
        return with(new PaymentFragment(), menu, account);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast relies on MenuInfoFragment returning a LinearLayout, which is where the button
        // is added.
        LinearLayout layout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        Button buy = new Button(getContext());
        buy.setText("购买");
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price is read and parsed on each tap, so for a price of "20" the order
                // carries 20.0, with the menu name as its description.
                Order order = new Order().setPrice(Float.parseFloat(getMenu().getPriceItem().price)).setDesc(getMenu().getName());
                order.setAccessToken(getAccount().getAccessToken());
                PaymentActivity.callMe(getActivity(), order);
            }
        });
        layout.addView(buy);
        return layout;
    }
}
