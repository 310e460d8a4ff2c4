/*
 * Pages a fixed array of fragments under the titles passed in. The page count follows the title
 * list, while getItem only serves positions 0 to 2 from the array given to setFragments. Because
 * getItemPosition always reports POSITION_NONE, each observer update that calls
 * notifyDataSetChanged makes the pager drop and re-request its pages.
 */
package com.sellarel.cloud.measure.bloodoxygen.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class DataCenterAdapter extends FragmentPagerAdapter implements Observer {

	protected Context mContext;

	private Fragment[] fragments;

	public ArrayList<String> titleList = new ArrayList<String>();

	public DataCenterAdapter(Context context, FragmentManager fm,
			ArrayList<String> titles) {
		super(fm);
		this.mContext = context;
		this.titleList = titles;
	}

	public void setFragments(Fragment[] fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
		case 1:
		case 2:
			// setFragments must be called before paging, and the array needs at least position+1
			// entries; positions above 2 get null.
			fragment = fragments[position];
			break;
		}
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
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
