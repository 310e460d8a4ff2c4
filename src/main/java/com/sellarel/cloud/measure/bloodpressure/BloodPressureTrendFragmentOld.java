/*
 * Shows one of two child report fragments, a recent blood pressure trend or a monthly report, in a
 * single container, and switches between them from a two-part title in the host activity's action
 * bar. onCreateView first builds the custom bar through initActionBar and routes the back, share
 * and both title clicks to onClick. onActivityCreated then recovers children by tag and opens the
 * one picked by the activity's trend category. Each switch hides the other child and adds or shows
 * the target, and switchActionBar records isRecentState, which doShare reads to pick the child
 * that shares.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureMonthlyController;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureRecentlyController;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.kidney.R;

public class BloodPressureTrendFragmentOld extends BaseFragment implements
		View.OnClickListener {	

	private LinearLayout titleLL;
	private TextView titleLeft;
	private TextView titleRight;

	/** 月报表 */
	private BloodPressureMonthlyFragment monthFragment;
	/** 近期报表 */
	private BloodPressureRecentlyFragment recentFragment;
	/** Activity */
	private MeasureDataActivity mdActivity;
	/**  是否为当前趋势(true:近期趋势, false:月报)*/
	private boolean isRecentState = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to a MeasureDataActivity host, which later supplies the
		// action bar, the trend category and back navigation.
		mdActivity = (MeasureDataActivity) activity;
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mdActivity.getSupportActionBar();
		// Both dimensions match the parent and content is centred, so the custom view fills the
		// whole bar.
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				android.support.v7.widget.Toolbar.LayoutParams.MATCH_PARENT,
				android.support.v7.widget.Toolbar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image_text, null);
		this.titleLeft = (TextView) view
				.findViewById(R.id.actionbar_title_left);
		this.titleRight = (TextView) view
				.findViewById(R.id.actionbar_title_right);
		this.titleLL = (LinearLayout) view.findViewById(R.id.actionbar_center);

		ImageButton back = (ImageButton) view
				.findViewById(com.sellarel.profile.R.id.actionbar_left);
		ImageButton share = (ImageButton) view
				.findViewById(com.sellarel.profile.R.id.actionbar_right);
		
		this.titleLeft.setOnClickListener(this);
		this.titleRight.setOnClickListener(this);
		back.setOnClickListener(this);
		share.setOnClickListener(this);
		back.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		share.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
		this.titleLeft.setText(getString(R.string.history_trend_recent));
		this.titleRight.setText(getString(R.string.history_trend_monthly_report));

		// This must run after titleLeft, titleRight and titleLL are assigned, because
		// switchActionBar uses all three; it reapplies the stored state, so a rebuilt bar keeps
		// the current tab highlighted.
		switchActionBar(isRecentState);

		actionBar.setCustomView(view, layout);
		// Passing only DISPLAY_SHOW_CUSTOM clears the other display flags, so the default title
		// and home views are not shown beside the custom view.
		actionBar.setDisplayOptions(
				android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Zeroing the parent Toolbar's content insets lets the custom view reach both edges; the
		// check skips this while the view has no parent.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			((Toolbar) actionBar.getCustomView().getParent())
					.setContentInsetsAbsolute(0, 0);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The action bar is built here, before onActivityCreated, so the title views exist when
		// the switch methods call switchActionBar.
		initActionBar();
		View view = inflater.inflate(R.layout.fragment_container, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Child fragments restored by the framework are picked up again by their tags.
		if (null == recentFragment)
			recentFragment = (BloodPressureRecentlyFragment) getChildFragmentManager()
					.findFragmentByTag("recent");
		if (null == monthFragment)
			monthFragment = (BloodPressureMonthlyFragment) getChildFragmentManager()
					.findFragmentByTag("monthly");
		// Only a category of 1 opens the monthly report; every other value falls back to the
		// recent trend.
		int type = mdActivity.getTrendCategory();
		if (type == 1) {
			// 月报
			switchMonthlyReportFragment();
		} else {
			// 近期报表
			switchRecentlyReportFragment();
		}
	}

	/**
	 * 切换到月报表
	 */
	private void switchMonthlyReportFragment() {
		switchActionBar(false);
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// The child is built once through the controller and then reused; its tag "monthly" must
		// match the lookup in onActivityCreated.
		if (null == monthFragment)
			monthFragment = (BloodPressureMonthlyFragment) new BloodPressureMonthlyController()
					.getFragment(4103, false);
		// The first switch adds the fragment, and later switches only show it; the other child is
		// only hidden, so it stays added and keeps its state.
		if (!monthFragment.isAdded()) {
			if (null != recentFragment) {
				transaction.hide(recentFragment);
			}
			transaction.add(R.id.fragment_container, monthFragment, "monthly");
		} else {
			if (null != recentFragment) {
				transaction.hide(recentFragment);
			}
			transaction.show(monthFragment);
		}
		// commitAllowingStateLoss lets a switch go through even after the state has been saved,
		// though such a transaction may be lost on restore.
		transaction.commitAllowingStateLoss();

	}

	/**
	 * 切换到近期报表
	 */
	private void switchRecentlyReportFragment() {
		switchActionBar(true);
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		// Built once and reused; the tag "recent" is the one onActivityCreated looks up.
		if (null == recentFragment)
			recentFragment = (BloodPressureRecentlyFragment) new BloodPressureRecentlyController()
					.getFragment(4104, false);
		if (!recentFragment.isAdded()) {
			if (null != monthFragment) {
				transaction.hide(monthFragment);
			}
			transaction.add(R.id.fragment_container, recentFragment, "recent");
		} else {
			if (null != monthFragment) {
				transaction.hide(monthFragment);
			}
			transaction.show(recentFragment);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * The selected side gets light blue text and the other side white, and the background drawable
	 * marks which half is active.
	 */
	private void switchActionBar(boolean isRecentLy) {
		if (isRecentLy) {
			this.titleLeft.setTextColor(getResources().getColor(
					R.color.font_measure_title_lightblue));
			this.titleRight.setTextColor(getResources().getColor(
					android.R.color.white));
			titleLL.setBackgroundResource(R.drawable.detectionhistory_switch_recent);
		} else {
			this.titleLeft.setTextColor(getResources().getColor(
					android.R.color.white));
			this.titleRight.setTextColor(getResources().getColor(
					R.color.font_measure_title_lightblue));
			titleLL.setBackgroundResource(R.drawable.detectionhistory_switch_monthly);
		}
		// Stored so that initActionBar and doShare follow the tab currently shown.
		isRecentState = isRecentLy;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			mdActivity.popBackStack();
			break;
		case com.sellarel.profile.R.id.actionbar_right:
			doShare();
			break;
		case R.id.actionbar_title_left:
			switchRecentlyReportFragment();
			break;
		case R.id.actionbar_title_right:
			switchMonthlyReportFragment();
			break;
		default:
			break;
		}
	}

	private void doShare() {
		// Without a network connection, an error dialog is shown and nothing is shared.
		if (!NetUtil.isConnect(getActivity())) {
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
			return;
		}

		if (isRecentState) {
			recentFragment.doShare();
		} else {
			monthFragment.doShare();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
}
