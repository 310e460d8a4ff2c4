/*
 * Supplies a pager with the fragments and page titles it is given. The page count comes from the
 * title list, while getItem serves only positions 0 to 2 from the fragment list. As an Observer,
 * it asks the pager to refresh whenever an observed object notifies it.
 */
package com.sellarel.cloud.measure.urinalysis.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * 数据中心Adapter
 * */
public class DataCenterAdapter extends FragmentPagerAdapter implements Observer {

	// dataActivity相关
	protected Context mContext;
	private FragmentManager mFragmentManager;

	// fragment容器相关
	private ArrayList<Fragment> fragments;

	// 标题
	public ArrayList<String> titleList = new ArrayList<String>();

	/**
	 * setFragments must also be called before the pager asks for a page, or getItem throws
	 * NullPointerException.
	 */
	public DataCenterAdapter(Context ctx, FragmentManager fm,
			ArrayList<String> title) {
		super(fm);
		mContext = ctx;
		mFragmentManager = fm;
		titleList = title;
	}

	public void setFragments(ArrayList<Fragment> fragments) {
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// For positions above 2 this returns null, even if the title list has more entries.
		Fragment fragment = null;
		switch (position) {
		case 0:
		case 1:
		case 2:
			fragment = fragments.get(position);
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {

		// POSITION_NONE makes every notifyDataSetChanged treat each page as removed, so the pager
		// sets each page up again.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public int getCount() {
		// The count follows the titles, not the fragments. With four titles, page 3 would get a
		// null fragment.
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
