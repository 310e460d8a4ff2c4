/*
 * Shows one page of coupons, valid or expired as the arguments say, as a vertical list of text
 * rows. onCreateView reads the account, service id and flag that newInstance stored, requests the
 * coupons and adds a row for each one when the result arrives. Every load, whether it succeeds or
 * fails, ends with a CouponCountEvent, and onDestroyView unsubscribes so that a late result no
 * longer fills the destroyed list.
 */
package com.sellarel.subscribe.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.subscribe.api.SubscribeApi;
import com.sellarel.subscribe.event.CouponCountEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscription;
import rx.functions.Action1;

/**
 * 一页卡券：每张一行（名称、说明、有效期），读完后告知张数
 */
public class CouponListFragment extends BaseFragment {

    private Subscription subscription;

    public static CouponListFragment newInstance(Account account, int serviceId, boolean expired) {
        CouponListFragment fragment = new CouponListFragment();
        Bundle args = new Bundle();
        args.putSerializable(Account.TAG, account);
        args.putInt("service_id", serviceId);
        args.putBoolean("expired", expired);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        final boolean expired = getArguments().getBoolean("expired");
        Account account = (Account) getArguments().getSerializable(Account.TAG);
        // The view is returned empty and filled in later by the callback; no scheduler is set
        // here, so the thread that runs it depends on what getCoupons returns.
        subscription = SubscribeApi.getCoupons(account.getAccessToken(), getArguments().getInt("service_id"), expired).subscribe(new Action1<JSONObject>() {
            @Override
            public void call(JSONObject result) {
                JSONArray root = result.optJSONArray("root");
                // A missing root array gives no rows and a count of 0 instead of a
                // NullPointerException.
                for (int i = 0; root != null && i < root.length(); i++) {
                    JSONObject coupon = root.optJSONObject(i);
                    TextView row = new TextView(list.getContext());
                    row.setPadding(24, 24, 24, 24);
                    row.setText(coupon.optString("name") + "\n" + coupon.optString("description") + "\n有效期至 " + coupon.optString("endtime"));
                    list.addView(row);
                }
                // Counts the array's entries, so for a root of 3 coupons the event carries 3 along
                // with this page's expired flag.
                EventBus.getDefault().post(new CouponCountEvent(expired, root == null ? 0 : root.length()));
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                // A failed request reports 0, so listeners still get a count for this page.
                EventBus.getDefault().post(new CouponCountEvent(expired, 0));
            }
        });
        return list;
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }
}
