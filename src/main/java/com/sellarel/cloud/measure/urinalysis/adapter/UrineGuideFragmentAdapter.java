/*
 * Serves guide pages from an array set through setFragments; the page count is the array's length.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the urine test guide, one fragment each.
 */
public class UrineGuideFragmentAdapter extends FragmentPagerAdapter {

	/**
	 * Starts empty, so getCount is 0 until setFragments is called.
	 */
	private Fragment[] fragments = new Fragment[0];

	public UrineGuideFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setFragments(Fragment[] fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// position has to lie within the array, and the pager keeps it below getCount.
		return fragments[position];
	}

	@Override
	public int getCount() {
		return fragments.length;
	}
}
