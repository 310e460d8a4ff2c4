/*
 * Feeds a ViewPager one fragment per measurement module, keeping only modules whose status is
 * INSTALL or DISPLAY. setContent stores the full list, rebuilds the filtered newList from it and
 * notifies the pager. Every page method then indexes newList, so positions always refer to the
 * filtered modules.
 */
package com.sellarel.cloud.home.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;

import java.util.ArrayList;
import java.util.List;

public class AdapterMeasureRecord extends FragmentPagerAdapter {

    protected Context mContext;
    private List<CloudMeasureModule<?>> sourceList;

    private List<CloudMeasureModule<?>> newList;

    public AdapterMeasureRecord(Context context, FragmentManager fragmentManager) {
        super(fragmentManager);
        mContext = context;
    }

    public void setContent(List<CloudMeasureModule<?>> list) {
        sourceList = list;
        filterSourceList();
        notifyDataSetChanged();
    }

    private void filterSourceList() {
        newList = new ArrayList<>();
        if (sourceList != null) {
            for (CloudMeasureModule<?> cloudMeasureModule : sourceList) {
                switch (cloudMeasureModule.getModuleStatus()) {
                    case INSTALL:
                    case DISPLAY:
                        newList.add(cloudMeasureModule);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public int getDisplayModuleCount() {
        return newList == null ? 0 : newList.size();
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment comes from the module's cache controller; the cast requires every displayed
        // module to use a paging task cache controller.
        return ((AbstractUsePagingTaskCacheController) newList.get(position).getCacheController()).getFragment(4097, true);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags its fragments by this id, so a module keeps its fragment even
        // if filtering moves it to another position.
        return newList.get(position).getOnlyItemId();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
        // rebuilds all pages after setContent.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return newList == null ? 0 : newList.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return newList == null || newList.get(position) == null ? "" : newList.get(position).getName();
    }
}
