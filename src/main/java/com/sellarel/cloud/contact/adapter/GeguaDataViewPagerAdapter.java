/*
 * Pages a contact's measuring data by module. setContent takes parallel lists in which
 * titles.get(i) names fragments.get(i), and the page count follows the fragment list.
 */
package com.sellarel.cloud.contact.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人测量数据的各模块页，标题与页面一一对应。
 */
public class GeguaDataViewPagerAdapter extends FragmentPagerAdapter {

	private List<String> titles = new ArrayList<String>();
	private List<Fragment> fragments = new ArrayList<Fragment>();

	public GeguaDataViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Both lists are kept as given, not copied. The titles list must be at least as long as the
	 * fragments list for every page to get a title.
	 */
	public void setContent(List<String> titles, List<Fragment> fragments) {
		this.titles = titles;
		this.fragments = fragments;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
