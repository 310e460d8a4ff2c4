/*
 * Serves pages to a ViewPager from a fragment array given by setContent, with titles and page
 * count taken from titleList. As an Observer, any notification triggers notifyDataSetChanged.
 * Because getItemPosition returns POSITION_NONE, the pager then treats every page as changed and
 * rebuilds it.
 */
package com.sellarel.cloud.measure.bloodpressure.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DataCenterAdapter extends FragmentPagerAdapter implements Observer {

	private Fragment[] fragments;

	protected Context mContext;
	
	public ArrayList<String> titleList = new ArrayList<String>();

	public DataCenterAdapter(Context mContext, FragmentManager manager,ArrayList<String> titleList) {
		super(manager);
		this.mContext = mContext;
		// The field holds the caller's list itself, so later edits to that list change the titles
		// and the count.
		this.titleList = titleList;
	}

	public void setContent(Fragment[] fgs) {
		fragments = fgs;
	}

	@Override
	public Fragment getItem(int pos) {
		Fragment item = null;
		// Only positions 0 to 2 are mapped, each to the same index of the array from setContent,
		// so setContent must run before the pager requests items.
		switch (pos) {
		case 0:
			item = fragments[0];
			break;
		case 1:
			item = fragments[1];
			break;
		case 2:
			item =  fragments[2];
			break;
		default:
			;
		}
		return item;
	}

	@Override
	public CharSequence getPageTitle(int pos) {
		return titleList.get(pos);
	}

	@Override
	public int getCount() {
		// The count comes from the titles, not from the fragment array, so both need the same
		// length.
		return titleList.size();
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void update(Observable observable, Object data) {
		this.notifyDataSetChanged();
	}

	public Fragment[] getFs() {
		return fragments;
	}
}
