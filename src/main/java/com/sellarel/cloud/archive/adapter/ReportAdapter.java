/*
 * Serves a list of fragments, each with a title, as the pages of a ViewPager through
 * FragmentPagerAdapter.
 */
package com.sellarel.cloud.archive.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellarel.framework.fragment.BaseFragment;

import java.util.List;

public class ReportAdapter extends FragmentPagerAdapter {

	public static class Item {
		public BaseFragment fragment;
		public String title;
	}

	public List<Item> data;

	public ReportAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Stores the list without notifying the adapter. getItem and getPageTitle assume the list is
	 * set, while getCount treats null as no pages.
	 */
	public void setContent(List<Item> list) {
		this.data = list;
	}

	@Override
	public Fragment getItem(int position) {
		return data.get(position).fragment;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return data.get(position).title;
	}

}
