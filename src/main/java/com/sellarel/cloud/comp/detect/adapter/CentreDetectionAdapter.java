/*
 * Splits a list of measurement modules into pages of 11 and serves each page as a
 * DeviceViewPagerFragment in a ViewPager. setContent stores the list and calls
 * notifyDataSetChanged, and the pager then asks getCount and getItemPosition again. Each of
 * getItem, instantiateItem and getItemPosition slices the current page with getGirdViewData and
 * pushes that slice and the person into the fragment. getItemPosition returns POSITION_NONE for a
 * fragment that reports it needs an update, so the pager rebuilds it. Until setContent supplies a
 * non-empty list, getCount is 0 and no page is created.
 */
package com.sellarel.cloud.comp.detect.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.comp.detect.DeviceViewPagerFragment;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.viewpager.IConPagerAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 主页功能列表,每页的Content数目是11个，满11个后则自动增加一页。
 */
public class CentreDetectionAdapter extends FragmentPagerAdapter implements IConPagerAdapter {

	protected Context context;
	private List<DeviceViewPagerFragment> fragmentList;
	/** 每页显示的功能数目 **/
	private final int pageSize = 11;
	private List<CloudMeasureModule<?>> list;
	protected ContactPerson person;

	public CentreDetectionAdapter(FragmentManager fm, Context context, ContactPerson person) {
		super(fm);
		fragmentList = new LinkedList<DeviceViewPagerFragment>();
		this.context = context;
		this.person = person;
	}

	public void setContent(List<CloudMeasureModule<?>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		DeviceViewPagerFragment fragment = DeviceViewPagerFragment.newInstance();
		fragment.setContent(position, getGirdViewData(position), person);
		// The insert index is clamped to the stored count, so a position such as 3 with one stored
		// fragment appends instead of throwing IndexOutOfBoundsException.
		fragmentList.add(Math.min(position, fragmentList.size()), fragment);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The FragmentManager may hand back an existing fragment without calling getItem, so the
		// current slice is set again here.
		DeviceViewPagerFragment fragment = (DeviceViewPagerFragment) super.instantiateItem(container, position);
		fragment.setContent(position, getGirdViewData(position), person);
		return fragment;
	}

	@Override
	public int getItemPosition(Object object) {
		DeviceViewPagerFragment fragment = (DeviceViewPagerFragment) object;
		// The fragment's own pagination index picks the slice, not its adapter position, so a
		// surviving fragment is refilled with the data of the page it already shows.
		int index = fragment.getCurPagination();
		fragment.setContent(index, getGirdViewData(index), person);

		/**
		 * 当视图数据发生变化时返回POSITION_NONE，以刷新当前视图。
		 */
		if (fragment.isNeedUpdate()) {
			fragment.invalidate();
			return PagerAdapter.POSITION_NONE;
		} else {
			return PagerAdapter.POSITION_UNCHANGED;
		}
	}

	@Override
	public int getCount() {
		if (list == null || list.isEmpty())
			return 0;
		// Ceiling division: 23 modules give 23 % 11 = 1, so 23 / 11 + 1 = 3 pages, while 22
		// modules give exactly 2.
		final int num = list.size() % pageSize > 0 ? (list.size() / pageSize + 1) : list.size() / pageSize;
		return num;
	}

	/**
	 * Reads list directly, so setContent must have stored a list before any page is built or
	 * refreshed.
	 */
	private List<CloudMeasureModule<?>> getGirdViewData(int pageCursor) {
		List<CloudMeasureModule<?>> records = new LinkedList<CloudMeasureModule<?>>();
		final int start = 0 == pageCursor ? 0 : pageCursor * pageSize;
		// The end index is clamped to the list size, so with 23 modules page 2 covers only index
		// 22 (start = 22, end = 23).
		final int end = (pageCursor + 1) * pageSize > list.size() ? list.size() : (pageCursor + 1) * pageSize;
		for (int index = start; index < end; index++) {
			records.add(list.get(index));
		}
		return records;
	}

	@Override
	public int getIconResId(int index) {
		// Every indicator position uses the same selector drawable.
		return R.drawable.selector_viewpager_indicator;
	}
}
