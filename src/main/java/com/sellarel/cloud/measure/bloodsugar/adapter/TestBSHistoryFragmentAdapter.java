/*
 * Serves up to four pre-built fragments as ViewPager pages, titled from the list passed to the
 * constructor. The page count follows titleList while getItem reads listFragments, so setFragments
 * must be called before the pager asks for pages, and positions above 3 get null.
 */
package com.sellarel.cloud.measure.bloodsugar.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class TestBSHistoryFragmentAdapter extends FragmentPagerAdapter implements Observer {

    public ArrayList<String> titleList = new ArrayList<String>();
    private ArrayList<Fragment> listFragments;
    protected Context mContext;
    private FragmentManager mFragmentManager;

    public TestBSHistoryFragmentAdapter(Context pContext, FragmentManager fm, ArrayList<String> listTitle) {
        super(fm);
        mContext = pContext;
        mFragmentManager = fm;
        titleList = listTitle;
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.listFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;

        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                fragment = listFragments.get(position);
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as changed, so each notifyDataSetChanged, including the
        // one from update, makes the pager rebuild its pages.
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
        notifyDataSetChanged();
    }
}
