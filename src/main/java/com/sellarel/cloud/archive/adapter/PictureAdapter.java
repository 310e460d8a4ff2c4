/*
 * Pages through a list of image URLs, one fragment per URL, with a zoomable image that closes the
 * host activity when tapped. setData swaps the URL list and refreshes the pager.
 */
package com.sellarel.cloud.archive.adapter;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.CloudImageLoader;
import com.sellarel.widget.image.GestureImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 看图：每张图片一页，点击图片关闭。
 */
public class PictureAdapter extends FragmentStatePagerAdapter {

	private List<String> urls = new ArrayList<String>();

	public PictureAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * @param deletable 图片能否删除（看图页只看不删）
	 */
	public void setData(List<String> urls, boolean deletable) {
		this.urls = urls;
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		PictureFragment fragment = new PictureFragment();
		Bundle args = new Bundle();
		// The URL travels in the fragment's arguments Bundle rather than a field, so a fragment
		// the pager restores from saved state can still find its image.
		args.putString("url", urls.get(position));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	/** 一张图片 */
	public static class PictureFragment extends Fragment {

		@Nullable
		@Override
		public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
			// The view is built in code rather than inflated, so the page's whole view is this one
			// image.
			GestureImageView imageView = new GestureImageView(getActivity(), null);
			CloudImageLoader.displayImageNormal(getArguments().getString("url"), imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any tap on the image finishes the activity hosting the pager.
					getActivity().finish();
				}
			});
			return imageView;
		}
	}
}
