/*
 * Two-page FragmentPagerAdapter in which page 0 lists available coupons and page 1 lists expired
 * ones, both for the same account and service.
 */
package com.sellarel.subscribe.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellarel.framework.data.bean.Account;
import com.sellarel.subscribe.fragment.CouponListFragment;

/**
 * 卡券的两页：可用的与已过期的，标题带张数
 */
public class CouponPagerAdapter extends FragmentPagerAdapter {

    private final Account account;
    private final int serviceId;
    private int availableCount;
    private int expiredCount;

    public CouponPagerAdapter(Context context, FragmentManager fm, Account account, int serviceId) {
        super(fm);
        this.account = account;
        this.serviceId = serviceId;
    }

    /**
     * The setters only store the counts; the titles show them the next time getPageTitle is
     * called, because nothing here triggers a refresh.
     */
    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    public void setExpiredCount(int expiredCount) {
        this.expiredCount = expiredCount;
    }

    @Override
    public Fragment getItem(int position) {
        return CouponListFragment.newInstance(account, serviceId, position == 1);
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With expiredCount 3, page 1 reads "已过期(3)"; any position other than 1 gets the available
        // title.
        return position == 1 ? "已过期(" + expiredCount + ")" : "可用(" + availableCount + ")";
    }
}
