/*
 * Pages a fragment array titled by a list given to the constructor. The page count comes from
 * titleList, while getItem reads the array stored by setContent. So setContent must run before the
 * pager asks for pages, and the array needs an entry for every title position up to 4.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ArchiveAdapter extends FragmentStatePagerAdapter {

    protected Context mContext;

    private Fragment[] fragments;

    /**
     * The constructor replaces this with its argument, so the initial empty list is never used.
     */
    public ArrayList<String> titleList = new ArrayList<>();

    public ArchiveAdapter(Context mContext, FragmentManager fm, ArrayList<String> titleList) {
        super(fm);
        this.mContext = mContext;
        this.titleList = titleList;

    }


    /**
     * Stores the caller's array reference; only indexes 0 to 4 are ever read.
     */
    public void setContent(Fragment[] fragments) {
        this.fragments = fragments;
    }

    /**
     * Positions 0 to 4 map straight through, so page i shows fragments[i] under titleList's i-th
     * title; any position above 4 returns null.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        switch (position) {

            case 0:
                f = fragments[0];
                break;
            case 1:
                f = fragments[1];
                break;
            case 2:
                f = fragments[2];
                break;
            case 3:
                f = fragments[3];
                break;
            case 4:
                f = fragments[4];
                break;
        }
        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
        // all pages are rebuilt through getItem.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return titleList.size();
    }

    /**
     * The position must lie within titleList, or get throws.
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }
}
