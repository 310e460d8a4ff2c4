/*
 * Supplies a view pager with one EventRenderFragment per inner list of the nested event list, and
 * builds the tab titles from those same lists. getItem, getCount and both title methods all read
 * one shared content list, so it should be replaced through setContent. setContent rebuilds every
 * page and broadcasts the new list through PropertyCenter before the pager refreshes. Page 0 is
 * titled with the total of every other list, and each later page with its own size and the event
 * text of its first entry.
 */
package com.sellarel.cloud.measure.electrocardiogram.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.electrocardiogram.EventRenderFragment;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.widget.viewpager.IDuplicateAdapter;
import com.sellarel.widget.viewpager.TabPageDuplicateIndicator;

import java.util.ArrayList;

public class EventListAdapter extends FragmentPagerAdapter implements IDuplicateAdapter {

    /**
     * The outer index is the page position; each inner list holds the events shown on that page.
     */
    private ArrayList<ArrayList<EcgReporter.TypeAndTime>> content = new ArrayList<ArrayList<EcgReporter.TypeAndTime>>();

    private EventRenderFragment.IEventSelectedListener mIEventSelectedListener;


    public EventListAdapter(FragmentManager fm, ArrayList<ArrayList<EcgReporter.TypeAndTime>> content, EventRenderFragment.IEventSelectedListener mIEventSelectedListener) {
        super(fm);
        this.content = content;
        this.mIEventSelectedListener = mIEventSelectedListener;
    }

    public void setContent(ArrayList<ArrayList<EcgReporter.TypeAndTime>> content) {
        this.content = content;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when the FragmentManager holds no fragment for this
        // position yet.
        EventRenderFragment fragment = EventRenderFragment.newInstance(content.get(position), position);
        fragment.setEventSelectedListener(mIEventSelectedListener);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // An empty list, or a position at or past the end, gives an empty title; otherwise it is
        // the size and the first entry's feel text, e.g. three entries whose first feel text is
        // "X" give "3,X".
        return isValid(position) ? (content.get(position).size() == 0 ? "" : content.get(position).size()
                + "," + content.get(position).get(0).getFeelString()) : "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment restored by the FragmentManager never passes through getItem, so the listener
        // is attached again here.
        EventRenderFragment f = (EventRenderFragment) super.instantiateItem(container, position);
        f.setEventSelectedListener(mIEventSelectedListener);
        return f;
    }

    @Override
    public void notifyDataSetChanged() {
        // Fires with the current content as the new value before the pager asks for item positions
        // again.
        PropertyCenter.getInstance().firePropertyChange("property_ecg_event_list_change", null, content);
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager drop and re-create all pages on each
        // change.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public TabPageDuplicateIndicator.PagerTitle getDuplicateTitle(int position) {
        TabPageDuplicateIndicator.PagerTitle pagerTitle;
        if (!isValid(position)) {
            pagerTitle = new TabPageDuplicateIndicator.PagerTitle("", "");
        } else {
            if (position == 0) {
                // Sums the sizes of lists 1 onward and leaves list 0 out; sizes [5, 2, 3] give a
                // count of 5.
                int tempCount = 0;
                if (content.size() > 1) {
                    for (int i = 1; i < content.size(); i++) {
                        tempCount += content.get(i).size();
                    }
                }
                pagerTitle = new TabPageDuplicateIndicator.PagerTitle(String.valueOf(tempCount), "全部");
            } else {
                if (position == 1) {
                    // Page 1 falls back to a fixed label when its first entry has no event text.
                    pagerTitle = TextUtils.isEmpty(content.get(position).get(0).getEventString()) ? new TabPageDuplicateIndicator.PagerTitle("" + content.get(position).size(), "自感标记") : new TabPageDuplicateIndicator.PagerTitle("" + content.get(position).size(), content.get(position).get(0).getEventString());
                } else {
                    pagerTitle = new TabPageDuplicateIndicator.PagerTitle("" + content.get(position).size(), content.get(position).get(0).getEventString());
                }
            }
        }
        return pagerTitle;
    }

    private boolean isValid(int position) {
        return position <= content.size() - 1;
    }
}
