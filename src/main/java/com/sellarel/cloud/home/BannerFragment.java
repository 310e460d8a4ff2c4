/*
 * Shows one banner image that fills its container, and on tap turns the banner's open type into an
 * Assignment that it hands to TaskListController. The banner arrives in the argument Bundle from
 * newInstance(HomeBanner) and is read back in onCreate. onSaveInstanceState writes both the banner
 * and the image URL, so a recreated fragment gets them back from saved state. mUrl falls back to
 * DEFAULT_URL whenever it ends up null or empty.
 */
package com.sellarel.cloud.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.assignment.controller.TaskListController;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.HomeBanner;

/**
 * 轮播图的实现类,这个Fragment的作用就是做一个HomeBanner的储存工具
 */

public final class BannerFragment extends Fragment {

	/**
	 * Fallback image address, used by onCreate whenever mUrl is null or empty.
	 */
	private static final String DEFAULT_URL = "http://images.example/image/";
	private String mUrl = DEFAULT_URL;
	private static final String KEY_URL = "BannerFragment:Image_url";
	public static final String KEY_BANNER = "home_banner";
	/**
	 * Set in onCreate from the arguments or saved state; the click handler reads its open type and
	 * url.
	 */
	HomeBanner homeBanner;


	private static BannerFragment newInstance(String url) {
		BannerFragment f = new BannerFragment();
		f.mUrl = url;
		return f;
	}

	/**
	 * The banner goes into the arguments so the framework can recreate the fragment with it. mUrl
	 * is set only on this instance, so after recreation it comes back through KEY_URL in saved
	 * state instead.
	 */
	public static BannerFragment newInstance(HomeBanner banner) {
		BannerFragment f = new BannerFragment();

		Bundle args = new Bundle();
		args.putSerializable(KEY_BANNER, banner);
		f.setArguments(args);

		f.mUrl = banner.getImgUrl();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are read first; a banner in saved state, read below, replaces it because the
		// later assignment wins.
		if(getArguments() != null && getArguments().containsKey(KEY_BANNER))
		{
			homeBanner = (HomeBanner) getArguments().getSerializable(KEY_BANNER);
		}


		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_URL)) {
			mUrl = savedInstanceState.getString(KEY_URL);
		}
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_BANNER)) {
			homeBanner = (HomeBanner) savedInstanceState.getSerializable(KEY_BANNER);
		}
		// TextUtils.isEmpty is true for both null and "", so a banner without an image URL still
		// shows DEFAULT_URL.
		if (TextUtils.isEmpty(mUrl)) {
			mUrl = DEFAULT_URL;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		ImageView v = new ImageView(getActivity());
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Assignment assignment = null;

				// Only "webview" and "open" build an Assignment; any other open type leaves
				// assignment null, and that null is still passed to deliveryAssignment.
				switch (homeBanner.getOpenType())
				{
					// Builds a web view task with id and task id 2, carrying the banner's url as
					// the page to open.
					case "webview":
						assignment = new Assignment();
						assignment.setId(2);
						assignment.setTaskId(2);
						assignment.setName("Name");
						assignment.setDescription("");
						assignment.setUrl(homeBanner.getUrl());
						assignment.setType("webview");
						assignment.setSubType("");
						assignment.setProgressTotal(0);
						assignment.setProgress(0);
						assignment.setTip("");
						assignment.setOpen(true);
						assignment.setFinished(false);
						assignment.setTag("");
						assignment.setSnstip("");
						break;
					// Same shape as the webview case, but with id and task id 1, type "open" and
					// an empty name.
					case "open":
						assignment = new Assignment();
						assignment.setId(1);
						assignment.setTaskId(1);
						assignment.setName("");
						assignment.setDescription("");
						assignment.setUrl(homeBanner.getUrl());
						assignment.setType("open");
						assignment.setSubType("");
						assignment.setProgressTotal(0);
						assignment.setProgress(0);
						assignment.setTip("");
						assignment.setOpen(true);
						assignment.setFinished(false);
						assignment.setTag("");
						assignment.setSnstip("");
						break;
				}

				TaskListController.deliveryAssignment(getActivity(), assignment);
			}
		});
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// FIT_XY stretches the image to the full view size without keeping its aspect ratio.
		v.setScaleType(ImageView.ScaleType.FIT_XY);

		CloudImageLoader.getInstance().displayImage(mUrl, v, CloudImageLoader.normalDisplayImageOptions);
		// The image view is wrapped in a centred LinearLayout that fills the parent, and this
		// wrapper is the view returned.
		LinearLayout l = new LinearLayout(getActivity());
		l.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		l.setGravity(Gravity.CENTER);
		l.addView(v);

		return l;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both values are saved so onCreate can restore them when the fragment is rebuilt.
		outState.putString(KEY_URL, mUrl);
		outState.putSerializable(KEY_BANNER, homeBanner);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
