/*
 * Hosts the weight data center screen inside MeasureDataActivity: a custom action bar over a
 * two-tab pager whose pages are a trend fragment and a history fragment. onCreateView builds the
 * page list and pager, and onActivityCreated binds them through WeightDataCenterAdapter and the
 * tab indicator. The indicator's page listener records the selected tab in position. The action
 * bar buttons go through onClick to go back, open a weight measurement, or ask the selected page
 * to share.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.contact.controller.ContactController;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.weight.adapter.WeightDataCenterAdapter;
import com.sellarel.cloud.measure.weight.proxy.WeightProxy;
import com.sellarel.cloud.share.IShare;
import com.sellarel.framework.Config;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.PageEnableViewPager;
import com.sellarel.widget.viewpager.TabPageRecordIndicator;

import java.util.ArrayList;

public class WeightDataCenterFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Host activity, set in onAttach and used by initActionBar and onClick; the cast fails at
	 * attach unless the host is a MeasureDataActivity.
	 */
	private MeasureDataActivity	mdActivity;
	/**
	 * Page fragments in tab order: index 0 is the trend page and index 1 the history page, and
	 * doShare indexes into this list with position.
	 */
	private ArrayList<Fragment>	listFragments	= new ArrayList<Fragment>();
	private PageEnableViewPager	viewPager;
	private TabPageRecordIndicator	indicator;
	private WeightDataCenterAdapter	dataCenterAdapter;
	private ImageButton		rightShareButton;

	/**
	 * Index of the selected tab, updated by the indicator's page listener; it starts at 0, the
	 * trend page.
	 */
	int				position		= 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdActivity = (MeasureDataActivity) getActivity();
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

		TextView actionbar_title = (TextView) view.findViewById(R.id.actionbar_title);
		ImageButton actionbar_left = (ImageButton) view.findViewById(R.id.actionbar_left);
		ImageButton actionbar_right_measure = (ImageButton) view.findViewById(R.id.actionbar_right_measure);
		rightShareButton = (ImageButton) view.findViewById(R.id.actionbar_right);

		// 设置actionbar样式
		actionbar_title.setText(com.sellarel.mcloud.kidney.R.string.module_weight);
		actionbar_left.setImageResource(R.drawable.public_ic_back);
		actionbar_right_measure.setImageResource(com.sellarel.mcloud.kidney.R.drawable.selector_actionbar_bp_data_center);
		rightShareButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);

		// 测试功能：点击标题从服务器拉取新数据
		if (Config.isDeveloperMode) {
			actionbar_title.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The weight module's cache controller for the current account is cast to
					// AbstractUsePagingTaskCacheController, and all three request arguments are
					// passed as null.
					AbstractUsePagingTaskCacheController abstractUsePagingTaskCacheController = (AbstractUsePagingTaskCacheController) CloudMeasureModuleCentreRoot
							.getInstance().obtain(AccountProxy.getInstance().getCurrentAccount(), MCloudDevice.WEIGHT)
							.getCacheController();
					abstractUsePagingTaskCacheController.getNewItemsFromServer(null, null, null);
				}
			});
		}

		actionbar_left.setOnClickListener(this);
		actionbar_right_measure.setOnClickListener(this);
		rightShareButton.setOnClickListener(this);

		actionBar.setCustomView(view, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// When the custom view sits inside a Toolbar, its content insets are set to zero so the
		// custom layout spans the full width without the default start gap.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listFragments.add(new WeightTrendFragment());
		listFragments.add(new WeightHistoryFragment());

		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodoxygen_datacenter, null);
		indicator = (TabPageRecordIndicator) view.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);
		viewPager = (PageEnableViewPager) view.findViewById(com.sellarel.mcloud.kidney.R.id.viewpager);
		// Paging is disabled on the pager itself, so the page changes through tab selection on the
		// indicator.
		viewPager.setPagingEnabled(false);
		// The page listener is attached to the indicator, not the pager, so position follows the
		// tab the indicator reports.
		initListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Does nothing if the fragment no longer has an activity.
		showHistoryViewPager();
	}

	private void showHistoryViewPager() {
		if (getActivity() != null) {
			// The adapter is created only once and then reused; the title list is in the same
			// order as listFragments, so the first label goes with the trend page.
			if (dataCenterAdapter == null) {
				ArrayList<String> list = new ArrayList<String>();
				list.add("曲线");
				list.add("列表");
				dataCenterAdapter = new WeightDataCenterAdapter(getActivity(), getChildFragmentManager(), list);
				dataCenterAdapter.setFragments(listFragments);
				viewPager.setAdapter(dataCenterAdapter);
				indicator.setViewPager(viewPager);
			}
			// Runs on every call, so a later call rebinds the existing adapter to the pager and
			// refreshes the indicator's tabs.
			viewPager.setAdapter(dataCenterAdapter);
			indicator.setViewPager(viewPager);
			indicator.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			mdActivity.popBackStack();
			break;
		case R.id.actionbar_right_measure:
			jump2MeasureActivity();
			break;
		case R.id.actionbar_right:
			doShare();
			break;
		default:
			break;
		}
	}

	private void jump2MeasureActivity() {
		// The weight module's measure proxy is cast to WeightProxy, and the person to measure is
		// set to the contact from ContactController.initFakeContactPerson before MeasureActivity
		// starts with that proxy.
		WeightProxy proxy = (WeightProxy) ModuleProxy.findModule(MCloudDevice.WEIGHT).getMeasureFragmentProxy();
		proxy.setMeasurePerson(ContactController.initFakeContactPerson());
		MeasureActivity.callMe(mdActivity, proxy, false);
	}

	private void initListener() {
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				position = page;
			}

			@Override
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Delegates to the selected page, so the fragment at position must implement IShare or the
	 * cast throws; on the history page this shows a toast.
	 */
	private void doShare() {
		((IShare) listFragments.get(position)).doShare();
	}
}
