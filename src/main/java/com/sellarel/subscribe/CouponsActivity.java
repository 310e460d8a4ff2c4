/*
 * Shows coupons in tabs backed by CouponPagerAdapter, optionally tied to one service id. The
 * activity registers on the EventBus in preInitUI and unregisters in onDestroy. While registered,
 * each CouponCountEvent updates the expired or available count on the adapter and redraws the tab
 * labels.
 */
package com.sellarel.subscribe;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.ResourceUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.adapter.CouponPagerAdapter;
import com.sellarel.subscribe.databinding.ActivityCouponsBinding;
import com.sellarel.subscribe.event.CouponCountEvent;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 卡券
 */

public class CouponsActivity extends BaseActivity {

    Account account;
    /**
     * -1 is used when no service is given, both by start and as the intent default.
     */
    int serviceId = -1;

    ActivityCouponsBinding binding;
    CouponPagerAdapter adapter;

    public static void start(Context context, Account account) {
        startWithService(context, account, -1);
    }

    public static void startWithService(Context context, Account account, int serviceId) {
        Intent intent = new Intent(context, CouponsActivity.class);
        intent.putExtra("service_id", serviceId);
        intent.putExtra(Account.TAG, (Serializable) account);
        context.startActivity(intent);
    }

    @Override
    protected void preInitUI() {
        super.preInitUI();

        // The check prevents a second registration if preInitUI runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        serviceId = getIntent().getIntExtra("service_id", -1);
        account = (Account) getIntent().getSerializableExtra(Account.TAG);
    }

    @Override
    protected void initUI() {
        super.initUI();
        binding = DataBindingUtil.setContentView(this, R.layout.activity_coupons);
        bindViews();

    }

    private void bindViews() {
        binding.actionbarLeft.setImageResource(ResourceUtil.getDrawableId(getBaseContext(), "public_ic_back"));
        binding.actionbarLeft.setOnClickListener(new CouponsBackListener(this));
    }

    @Override
    protected void postInitUI() {
        super.postInitUI();

        // Built after preInitUI has read the account and service id, which the adapter needs.
        adapter = new CouponPagerAdapter(this, getSupportFragmentManager(), account, serviceId);
        binding.viewPager.setAdapter(adapter);
        // The tabs take their titles from the pager adapter.
        binding.tabs.setupWithViewPager(binding.viewPager);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread because it touches views, and it uses the adapter created in
     * postInitUI.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setCouponCount(CouponCountEvent event) {
        if (event.isExpired()) {
            adapter.setExpiredCount(event.getCount());
        } else {
            adapter.setAvailableCount(event.getCount());
        }
        // Redraws the tab titles so the new count shows.
        binding.tabs.notifyDataSetChanged();
    }
}
