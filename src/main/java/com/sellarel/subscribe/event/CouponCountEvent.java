/*
 * Immutable message carrying how many coupons one page loaded and whether that page lists expired
 * ones; CouponListFragment posts it through EventBus.
 */
package com.sellarel.subscribe.event;

/**
 * 一页卡券（可用或已过期）的张数
 */
public class CouponCountEvent {

    private final boolean expired;
    private final int count;

    public CouponCountEvent(boolean expired, int count) {
        this.expired = expired;
        this.count = count;
    }

    public boolean isExpired() {
        return expired;
    }

    public int getCount() {
        return count;
    }
}
