/*
 * Hosts two child fragments, recent records and a monthly report, in one container and switches
 * between them from a custom action bar. onAttach keeps the host activity. onCreateView builds the
 * action bar before it inflates the container. onActivityCreated then picks the first view from
 * the activity's trend category. A switch hides the other child and either adds or shows the
 * chosen one, reusing children found under the tags "monthly" and "recently". isRecentState is
 * changed only by switchActionBar and tells sharing which child to ask.
 */
package com.sellarel.cloud.measure.bloodsugar;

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
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarMonthlyController;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarRecentlyController;
import com.sellarel.framework.fragment.BaseModuleFragment;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.kidney.R;

/**
 * 测量-血糖-历史趋势
 */
public class BloodSugarTrendFragmentOld extends BaseModuleFragment implements View.OnClickListener {

	private BloodSugarMonthlyFragment monthFragment;
	private BloodSugarRecentlyFragment recentFragment;
	private TextView titleLeft;
	private TextView titleRight;
	private LinearLayout titleLL;

	/**
	 * Starts true, so the first action bar build highlights the recent tab; onActivityCreated then
	 * sets the real state through one of the switch methods.
	 */
	private boolean isRecentState = true;

	private MeasureDataActivity mdActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException under any other activity; getTrendCategory,
		// getSupportActionBar and popBackStack are all called on it.
		mdActivity = (MeasureDataActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Runs before onActivityCreated so titleLeft, titleRight and titleLL exist when
		// switchActionBar uses them; otherwise that call would hit null views.
		initActionBar();
		return inflater.inflate(R.layout.fragment_container, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation the child fragment manager can already hold the children, so looking
		// them up by tag keeps the switch methods from adding a second copy.
		if (monthFragment == null)
			monthFragment = (BloodSugarMonthlyFragment) getChildFragmentManager().findFragmentByTag("monthly");
		if (recentFragment == null)
			recentFragment = (BloodSugarRecentlyFragment) getChildFragmentManager().findFragmentByTag("recently");
		// 1 表示月报，其余显示近期记录
		if (mdActivity.getTrendCategory() == 1) {
			switchMonthlyReportFragment();
		} else
			switchRecentlyReportFragment();
	}

	private void switchMonthlyReportFragment() {
		switchActionBar(false);
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();

		// Created through its controller only on first use, then kept for later switches.
		if (monthFragment == null)
			monthFragment = (BloodSugarMonthlyFragment) new BloodSugarMonthlyController().getFragment(4103, false);

		// The first time, the child is added under "monthly" so it can be found again; later it is
		// only shown. Both branches hide the recent child when it exists, so one child is visible
		// at a time. Example: start on recent, tap monthly, recent is hidden and monthly added;
		// tap recent, monthly is hidden and recent shown.
		if (!monthFragment.isAdded()) {
			if (recentFragment != null)
				trans.hide(recentFragment);
			trans.add(R.id.fragment_container, monthFragment, "monthly");
		} else {
			if (recentFragment != null)
				trans.hide(recentFragment);
			trans.show(monthFragment);
		}

		// Allowing state loss lets a click switch views even after the state was saved, but the
		// change may then be missing on restore.
		trans.commitAllowingStateLoss();
	}

	private void switchRecentlyReportFragment() {
		switchActionBar(true);
		FragmentTransaction trans = getChildFragmentManager().beginTransaction();

		if (recentFragment == null)
			recentFragment = (BloodSugarRecentlyFragment) new BloodSugarRecentlyController().getFragment(4104, false);

		// Mirrors switchMonthlyReportFragment with the roles swapped, using the tag "recently".
		if (!recentFragment.isAdded()) {
			if (monthFragment != null)
				trans.hide(monthFragment);
			trans.add(R.id.fragment_container, recentFragment, "recently");
		} else {
			if (monthFragment != null)
				trans.hide(monthFragment);
			trans.show(recentFragment);
		}

		trans.commitAllowingStateLoss();
	}

	/**
	 * Swaps the two title colours and the switch background to mark the shown view, and records it
	 * for doShare and later action bar rebuilds.
	 */
	private void switchActionBar(boolean isRecently) {
		if (isRecently) {
			titleLeft.setTextColor(getResources().getColor(R.color.font_measure_title_lightblue));
			titleRight.setTextColor(getResources().getColor(android.R.color.white));
			titleLL.setBackgroundResource(R.drawable.detectionhistory_switch_recent);
		} else {
			titleLeft.setTextColor(getResources().getColor(android.R.color.white));
			titleRight.setTextColor(getResources().getColor(R.color.font_measure_title_lightblue));
			titleLL.setBackgroundResource(R.drawable.detectionhistory_switch_monthly);
		}

		this.isRecentState = isRecently;
	}

	@Override
	protected void initActionBar() {

		// A new custom view replaces the action bar content each time this fragment's view is
		// created.
		ActionBar bar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View acticonView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image_text, null);

		titleLeft = (TextView) acticonView.findViewById(R.id.actionbar_title_left);
		titleRight = (TextView) acticonView.findViewById(R.id.actionbar_title_right);
		titleLL = (LinearLayout) acticonView.findViewById(R.id.actionbar_center);

		ImageButton btnLeft = (ImageButton) acticonView.findViewById(com.sellarel.profile.R.id.actionbar_left);
		ImageButton btnRight = (ImageButton) acticonView.findViewById(com.sellarel.profile.R.id.actionbar_right);
		titleLeft.setText(getString(R.string.history_trend_recent));
		titleRight.setText(getString(R.string.history_trend_monthly_report));

		btnLeft.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		btnRight.setImageResource(R.drawable.detailsoftheresultsview_ic_share);

		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		btnRight.setOnClickListener(this);
		btnLeft.setOnClickListener(this);

		// Reapplies the stored state so a rebuilt bar highlights the child last shown, not the
		// default.
		switchActionBar(isRecentState);

		bar.setCustomView(acticonView, layoutParams);
		// With DISPLAY_SHOW_CUSTOM as the only option, the default title and home views are
		// hidden.
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		// 去掉Toolbar的默认内边距，使自定义视图铺满
		if ((bar.getCustomView() != null) && (bar.getCustomView().getParent() != null))
			((Toolbar) bar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
	}

	/**
	 * 分享当前显示页面的内容，无网络时提示错误
	 */
	private void doShare() {
		// Sharing is only attempted online; offline, an error dialog is shown instead.
		if (!NetUtil.isConnect(getActivity())) {
			ErrorDialogUtil.showErrorDialog(getActivity(), 13, 18100, true);
		} else {
			// The child for the current state exists here because onActivityCreated always runs
			// one switch, which creates it.
			if (isRecentState)
				recentFragment.doShare();
			else
				monthFragment.doShare();
		}
	}

	@Override
	public void onClick(View v) 
	{
		// The back button pops the activity's back stack, share goes to doShare, and the two
		// titles switch views.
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
}
