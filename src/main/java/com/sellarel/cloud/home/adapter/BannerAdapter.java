/*
 * A FragmentPagerAdapter for the home banner. It builds one BannerFragment per HomeBanner and maps
 * pager positions through LoopViewPager.toRealPosition to a list index. The list is replaced
 * through the constructor or setContent.
 */
package com.sellarel.cloud.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.sellarel.cloud.home.BannerFragment;
import com.sellarel.mcloud.data.bean.dbtable.HomeBanner;
import com.sellarel.widget.LoopViewPager;

import java.util.ArrayList;
import java.util.List;

public class BannerAdapter extends FragmentPagerAdapter {

	private List<HomeBanner> homeBanners = new ArrayList<HomeBanner>();

	public BannerAdapter(FragmentManager fm) {
		super(fm);
	}

	public BannerAdapter(FragmentManager fragmentManager, List<HomeBanner> homeBanner) {
		super(fragmentManager);
		homeBanners.clear();
		// ArrayList.addAll throws a NullPointerException for a null list, so this constructor
		// needs a non-null banner list.
		homeBanners.addAll(homeBanner);
	}
	
	public void setContent(List<HomeBanner> content){
		if(content!=null){
			homeBanners.clear();
			homeBanners.addAll(content);
			notifyDataSetChanged();
		}
	}

	@Override
	public Fragment getItem(int position) {
		// The pager's position is converted to an index in homeBanners, using the banner count as
		// the range.
		int realPostion = LoopViewPager.toRealPosition(position, getCount());
		return BannerFragment.newInstance(homeBanners.get(realPostion));
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Unlike getItem, this uses the position unmapped, and the title is the banner's image URL
		// in upper case.
		return homeBanners.get(position).getImgUrl().toUpperCase();
	}

	@Override
	public int getCount() {
		return homeBanners.size();
	}
}
