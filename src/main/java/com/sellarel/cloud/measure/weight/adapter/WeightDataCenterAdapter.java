/*
 * Pager adapter that takes its page count and titles from titleList and its pages from a
 * separately set fragments list. Returning POSITION_NONE makes every notifyDataSetChanged,
 * including the ones caused by observer updates, treat all existing pages as gone and rebuild
 * them.
 */
package com.sellarel.cloud.measure.weight.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class WeightDataCenterAdapter extends FragmentPagerAdapter implements Observer {
	private FragmentManager fm;
	private Context cotnext;
	private List<String> titleList;
	private List<Fragment> fragments;

	public WeightDataCenterAdapter(Context cotnext, FragmentManager fm, List<String> titleList) {
		super(fm);
		this.cotnext = cotnext;
		this.fm = fm;
		this.titleList = titleList;
	}

	public void setFragments(List<Fragment> fragments) {
		this.fragments = fragments;
	}

	/**
	 * A null title list means zero pages and empty titles, and no call fails.
	 */
	private boolean isNull() {
		return titleList == null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return isNull() ? "" : titleList.get(position);
	}

	@Override
	public int getItemPosition(Object object) {
		return PagerAdapter.POSITION_NONE;
	}

	/**
	 * fragments must be set with setFragments and hold at least getCount() entries before pages
	 * are requested.
	 */
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return isNull() ? 0 : titleList.size();
	}

	@Override
	public void update(Observable observable, Object data) {
		notifyDataSetChanged();
	}

}
