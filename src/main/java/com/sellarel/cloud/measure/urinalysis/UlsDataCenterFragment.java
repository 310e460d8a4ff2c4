/*
 * Shows the urinalysis data center, made of a custom action bar with back, measure and share
 * buttons and a three-page view pager for trend, statistics and list, linked to a tab indicator.
 * onAttach caches the host activity, which initActionBar and the click handlers use. onCreateView
 * builds the page list once and wires the indicator listener. onActivityCreated defers adapter
 * setup until the window has processed its queued work. The listener records the selected page,
 * and the share button forwards to that page.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinalysis.adapter.DataCenterAdapter;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.IPageIndicator;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class UlsDataCenterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Filled only while empty, so when the view is recreated the same page instances are reused
	 * rather than new ones being created.
	 */
	ArrayList<Fragment> listFragments = new ArrayList<>();
	PageEnableViewPager viewPager;
	DataCenterAdapter measureHistoryAdapter;

	Handler myHandler = new Handler();
	/**
	 * Index of the selected page. It starts at 0, is updated by the indicator listener and is read
	 * by doShare.
	 */
	int position = 0;

	private ImageButton rightShareButton;
	private MeasureDataActivity mdActivity;
	IPageIndicator indicator;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureDataActivity, otherwise this cast throws.
		mdActivity = (MeasureDataActivity) getActivity();
	}

	@Override
	protected void initActionBar() {
		// Depends on mdActivity, which is set in onAttach.
		ActionBar actionbar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// 加载自定义ActionBar
		LayoutInflater inflator = LayoutInflater.from(getActivity());
		View customActionbarView = inflator.inflate(R.layout.custom_actionbar_with_image, null, false);
		TextView actionbarTitle = (TextView) customActionbarView.findViewById(R.id.actionbar_title);
		ImageButton actionbarLeft = (ImageButton) customActionbarView.findViewById(R.id.actionbar_left);
		ImageButton actionbarRight = (ImageButton) customActionbarView.findViewById(R.id.actionbar_right_measure);
		rightShareButton = (ImageButton) customActionbarView.findViewById(R.id.actionbar_right);
		actionbarTitle.setText(com.sellarel.mcloud.kidney.R.string.module_urinalysis);
		actionbarLeft.setImageResource(R.drawable.public_ic_back);
		actionbarRight.setImageResource(com.sellarel.mcloud.kidney.R.drawable.settingview_navibar_ic_detect);
		rightShareButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
		actionbarLeft.setOnClickListener(this);
		actionbarRight.setOnClickListener(this);
		rightShareButton.setOnClickListener(this);
		actionbar.setCustomView(customActionbarView, layoutParams);
		// 设定actionbar显示模式
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar so its content insets can be zeroed and the
		// custom view can span the full bar. A parent of another type would make the cast throw.
		if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
			((Toolbar) (actionbar.getCustomView().getParent())).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		if (listFragments.isEmpty()) {
			listFragments.add(UlsTrendFragment.newInstance());
			UrinalysisStatisticDetailFragment urinalysisStatisticDetailFragment = new UrinalysisStatisticDetailFragment();
			Bundle bundle_stat = new Bundle();
			bundle_stat.putString("data_stat", "data_stat");
			urinalysisStatisticDetailFragment.setArguments(bundle_stat);
			listFragments.add(urinalysisStatisticDetailFragment);
			UrinalysisNewListFragment urinalysisNewListFragment = new UrinalysisNewListFragment();
			Bundle bundle_list = new Bundle();
			bundle_list.putString("data_list", "data_list");
			urinalysisNewListFragment.setArguments(bundle_list);
			listFragments.add(urinalysisNewListFragment);
		}

		// The layout is inflated with a null parent.
		View convertView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodoxygen_datacenter, null);
		indicator = (TabPageRecordIndicator) convertView.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);
		viewPager = (PageEnableViewPager) convertView.findViewById(com.sellarel.mcloud.kidney.R.id.viewpager);
		viewPager.setPagingEnabled(false);
		// Must follow the lookup of indicator, which the listener is attached to.
		initListener();
		return convertView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showHistoryViewPager();
	}

	private void showHistoryViewPager() {
		if (getActivity() != null) {
			// Posting first to the decor view and then to the handler delays adapter setup by two
			// queue passes. getActivity is checked only when the post is made, not when it runs.
			getActivity().getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					myHandler.post(new Runnable() {
						public void run() {
							// The adapter is built once. On later calls the existing adapter is
							// attached again to the pager and indicator, which may be new views
							// after the view is recreated.
							if (measureHistoryAdapter == null) {
								ArrayList<String> titles = new ArrayList<>();
								titles.add(getString(com.sellarel.mcloud.kidney.R.string.data_curve));
								titles.add(getString(com.sellarel.mcloud.kidney.R.string.data_stat));
								titles.add(getString(com.sellarel.mcloud.kidney.R.string.data_list));
								measureHistoryAdapter = new DataCenterAdapter(getActivity(), getChildFragmentManager(), titles);
								measureHistoryAdapter.setFragments(listFragments);
								viewPager.setAdapter(measureHistoryAdapter);
								// A limit of 2 keeps all three pages alive, since from page 0 or
								// page 2 both other pages lie within two positions.
								viewPager.setOffscreenPageLimit(2);
								indicator.setViewPager(viewPager);
							}
							viewPager.setAdapter(measureHistoryAdapter);
							indicator.setViewPager(viewPager);
							indicator.notifyDataSetChanged();
						}
					});
				}
			});
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_left:
			mdActivity.popBackStack();
			break;
		case R.id.actionbar_right_measure:
			jump2MeasureActivity();
			break;

		case R.id.actionbar_right:
			doShare();
			break;
		}
	}

	private void jump2MeasureActivity() {
		// Opens the measure screen for the urine module's measure fragment proxy.
		MeasureActivity.callMe(mdActivity, ModuleProxy.findModule(MCloudDevice.URINE).getMeasureFragmentProxy(), true);
	}

	private void initListener() {
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int selectedPosition) {
				position = selectedPosition;
				Log.w("kim", "获取的位置" + selectedPosition);
			}

			@Override
			public void onPageScrolled(int pagePosition, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Casts the page at the current position to IShare, so selecting a page that does not
	 * implement it throws here.
	 */
	private void doShare() {
		((IShare)listFragments.get(position)).doShare();
	}
}
