/*
 * Shows the home tab: a banner pager that scrolls itself, with a dot indicator, today's tasks as a
 * child fragment, and shortcuts to medication reminders and check reports. onCreateView builds or
 * reuses the view and asks HomeBannerController for banners. Its callback hands the list to
 * fillBanner, which binds the adapter and indicator and starts the handler's tick. The handler
 * then moves the pager every 3000 ms while the fragment is visible. It stops rescheduling once the
 * fragment is hidden, until fillBanner starts it again.
 */
package com.sellarel.cloud.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.archive.RecordReportActivity;
import com.sellarel.cloud.assignment.TaskTodayFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.home.adapter.BannerAdapter;
import com.sellarel.cloud.home.controller.HomeBannerController;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.RefResourceUtil;
import com.sellarel.framework.util.ScreenUtils;
import com.sellarel.mcloud.data.bean.dbtable.HomeBanner;
import com.sellarel.medication.ActivityMedicationContainer;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.CirclePageIndicator;

import java.util.List;

public class FragmentHome extends BaseFragment implements View.OnClickListener {

	public static final String TAG = "FragmentHome";

	private View rootView;

	private CirclePageIndicator indicator;
	ViewPager viewPager;
	private BannerAdapter adapter;

	/**
	 * Any message except a tick that arrives while hidden re-arms the next tick, so the loop lives
	 * exactly as long as the fragment stays visible.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 16 is the auto-scroll tick. Advance one page and wrap after the last banner.
			case 16:
				// When hidden, the method returns before re-arming, so the loop ends here.
				if (isVisible()) {
					if (adapter.getCount() > 0) {
						// Example: with 3 banners and page 2 showing, (2 + 1) % 3 = 0 animates
						// back to the first page.
						viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
					}
				} else {
					return;
				}
				break;
			default:
				break;
			}
			// Clearing pending ticks first keeps only one in the queue, so repeated messages don't
			// speed up the scroll.
			removeMessages(16);
			sendEmptyMessageDelayed(16, 3000);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Works on action bar views owned by the host activity, so its layout must contain these ids.
	 * The side buttons are hidden and their click listeners cleared, so no listener set on them
	 * earlier stays attached.
	 */
	@Override
	protected void initActionBar() {

		// 设置标题
		TextView tv = (TextView) getActivity().findViewById(R.id.actionbar_title);
		tv.setText(com.sellarel.mcloud.kidney.R.string.indicator_home);
		tv.setOnClickListener(this);

		ImageButton imgbtnMessage = (ImageButton) getActivity().findViewById(RefResourceUtil.getId(getActivity(), "actionbar_right"));
		imgbtnMessage.setImageResource(RefResourceUtil.getDrawableId(getActivity(), "settingview_navibar_ic_setting_highlight"));
		imgbtnMessage.setVisibility(View.GONE);
		imgbtnMessage.setOnClickListener(null);

		ImageButton btnLeft = (ImageButton) getActivity().findViewById(RefResourceUtil.getId(getActivity(), "actionbar_left"));
		btnLeft.setOnClickListener(null);
		btnLeft.setVisibility(View.GONE);

		TextView tvLeft = (TextView) getActivity().findViewById(RefResourceUtil.getId(getActivity(), "actionbar_left_message"));
		tvLeft.setOnClickListener(null);
		tvLeft.setVisibility(View.GONE);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation and reused.
		if (rootView == null) {
			rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_main_home, container, false);
		}
		// Today's tasks sit under the shortcuts (again after the tab was left: the children went with it).
		if (getChildFragmentManager().findFragmentById(com.sellarel.mcloud.kidney.R.id.home_today_task) == null)
			getChildFragmentManager().beginTransaction().add(com.sellarel.mcloud.kidney.R.id.home_today_task, new TaskTodayFragment()).commit();

		viewPager = (ViewPager) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.vp_banner);
		indicator = (CirclePageIndicator) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.indicator_banner);
		rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_checklist).setOnClickListener(this);
		rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_medication).setOnClickListener(this);

		// Banners are fetched on every view creation, but fillBanner builds an adapter only the
		// first time.
		loadBanner();

		// A reused view may still hang on the old container. It is detached so the fragment
		// manager can add it again without a child-already-has-a-parent error.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	/**
	 * 获取banner信息
	 */
	private void loadBanner() {
		HomeBannerController.getInstance().obtainBannerList(new ITaskCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(int taskFingerPrint, Object data) {
				// A null result is ignored, and so is one that comes while the tab is off (its next
				// view creation loads again); only task fingerprint 0 fills the banner.
				if (data == null || !isAdded()) {
					return;
				}
				List<HomeBanner> dataList = (List<HomeBanner>) data;
				switch (taskFingerPrint) {
				case 0:
					// 填充banner数据
					fillBanner(dataList);
					break;
				default:
					break;

				}
			}
		});
	}

	/**
	 * Needs viewPager and indicator from onCreateView. The first call creates the adapter on the
	 * child fragment manager and opens page 1. Later calls keep that adapter and only re-bind the
	 * indicator and restart the tick.
	 */
	final void fillBanner(List<HomeBanner> list) {
		if (adapter == null) {
			adapter = new BannerAdapter(getChildFragmentManager(), list);
			viewPager.setAdapter(adapter);

			viewPager.setCurrentItem(1);
		}

		// 设置点条
		indicator.setPageColor(Color.parseColor("#dadddf"));
		indicator.setFillColor(Color.parseColor("#4acddd"));
		// The dot radius is 4 dp converted to pixels for this screen.
		indicator.setRadius(ScreenUtils.dpToPx(getActivity(), 4.0F));
		indicator.setViewPager(viewPager);

		// Replaces any pending tick with one sent at once, so the first move happens now and the
		// next after 3000 ms, even if the loop had stopped while hidden.
		handler.removeMessages(16);
		handler.sendEmptyMessage(16);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Medication reminders open with the current account's access token bundle; the check list
		// shortcut opens RecordReportActivity with no extras.
		case com.sellarel.mcloud.kidney.R.id.tv_medication:
			// 去服药提醒
			ActivityMedicationContainer.callMe(getActivity(), AccountProxy.getInstance().getAccessTokenBundle());
			break;

		case com.sellarel.mcloud.kidney.R.id.tv_checklist:
			startActivity(new Intent(getActivity(),RecordReportActivity.class));
			break;
		}
	}
}
