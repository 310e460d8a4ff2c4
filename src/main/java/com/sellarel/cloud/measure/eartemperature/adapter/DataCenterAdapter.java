/*
 * Feeds a view pager with fragments set by the caller and titles given at construction, and
 * redraws its pages whenever an observed object notifies it. The page count follows the title
 * list. setFragments must run before the pager asks for items, because getItem reads that list
 * directly.
 */
package com.sellarel.cloud.measure.eartemperature.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 数据中心的适配器
 */
public class DataCenterAdapter extends FragmentPagerAdapter implements Observer {

    protected Context mContext;
    private FragmentManager mFragmentManager;
    public ArrayList<String> titleList = new ArrayList<>();
    private ArrayList<Fragment> fragments;

    public DataCenterAdapter(Context context, FragmentManager fragmentManager, ArrayList<String> titleList) {
        super(fragmentManager);
        this.mContext = context;
        this.mFragmentManager = fragmentManager;
        this.titleList = titleList;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 to 2 are looked up in the fragment list. Any other position matches no
        // case and returns null.
        Fragment fg = null;
        switch (position) {
            case 0:
            case 1:
            case 2:
                fg = fragments.get(position);
                break;
        }
        return fg;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE tells the pager that no current page keeps its place, so each
        // notifyDataSetChanged makes it drop and re-instantiate its pages.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return titleList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any Observable this adapter watches triggers a page refresh, whatever data it sends.
        notifyDataSetChanged();
    }

}
