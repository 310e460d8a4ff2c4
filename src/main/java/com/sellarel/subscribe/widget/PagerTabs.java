/*
 * TabLayout that remembers its ViewPager, so the tab titles can be refreshed from the adapter
 * without connecting again.
 */
package com.sellarel.subscribe.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 跟随ViewPager的标签栏：setupWithViewPager(pager)连接并记下pager，notifyDataSetChanged()按适配器刷新各标签的标题
 */
public class PagerTabs extends TabLayout {

    private ViewPager pager;

    public PagerTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setupWithViewPager(ViewPager pager) {
        this.pager = pager;
        super.setupWithViewPager(pager);
    }

    public void notifyDataSetChanged() {
        for (int i = 0; i < getTabCount(); i++) {
            // setupWithViewPager must already have run with a pager that has an adapter; tab i
            // takes the adapter's getPageTitle(i).
            getTabAt(i).setText(pager.getAdapter().getPageTitle(i));
        }
    }
}
