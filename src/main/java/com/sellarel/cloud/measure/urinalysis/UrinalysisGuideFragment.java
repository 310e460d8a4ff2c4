/*
 * Shows a three-page swipe guide before the urinalysis measurement and then hands over to the
 * activity's connect screen. The pager's page-change listener posts a UlsAnimBean on EventBus and
 * starts the selected page's animation. This fragment is registered from onCreateView to
 * onDestroyView, so it receives those events too and moves the pager itself until the user first
 * drags, which sets isSliding. On the last page, a drag past a third of the view width, the skip
 * button or an event for page 3 opens the connect screen. Devices without Bluetooth LE get a
 * dialog whose buttons finish the activity.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.urinalysis.adapter.UrineGuideFragmentAdapter;
import com.sellarel.cloud.measure.urinalysis.cache.UlsAnimBean;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

import de.greenrobot.event.EventBus;

public class UrinalysisGuideFragment extends BluetoothFragment implements
		View.OnClickListener {

	MeasureActivity attachActivity;
	Dialog otherErrorDialog;
	private ViewPager viewPager;
	/**
	 * Set on the first ACTION_MOVE seen by the touch listener and never reset here; once true,
	 * onEventMainThread stops moving the pager on its own.
	 */
	boolean isSliding = false;// 判断是否滑动过
	/**
	 * Pages in pager order, so index 2 is the last page that the touch listener treats specially;
	 * each is cast to IStartAnim when its animation starts.
	 */
	Fragment[] fragments = new Fragment[] { new UlsGuideOne(),
			new UlsguideTwo(), new UlsGuideThree() };
	/**
	 * Index of the selected page, kept by onPageSelected; it starts at 0 because ViewPager does
	 * not call that callback for the initial page.
	 */
	int pos = 0;
	private float startX = 0;
	/**
	 * Pixel width of the inflated root, filled in by the runnable posted in onCreateView; it stays
	 * 0 until that runnable runs.
	 */
	int viewWidth = 0;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast ties this fragment to MeasureActivity; every other method reaches the person,
		// config, finishing and screen switching through attachActivity.
		attachActivity = (MeasureActivity) activity;
	}

	// 初始化actionbar
	@Override
	protected void initActionBar() {
		ActionBar actionBar = attachActivity.getSupportActionBar();

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);

		View customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);

		LinearLayout mNameSwitchInclude = (LinearLayout) customView
				.findViewById(R.id.ll_action_title);
		TextView mActionBarTitle = (TextView) customView
				.findViewById(R.id.actionbar_title);
		mActionBarTitle.setTextColor(this.getResources().getColorStateList(
				com.sellarel.mcloud.kidney.R.color.selector_share_white_font));
		mActionBarTitle.setText(attachActivity.getPerson().getDisplayName());

		// With this config flag true, the title container gets a null click listener, so taps on
		// the name do nothing.
		if (attachActivity.getMeasureProxy().getConfig(
				"key_is_self_enter", true)) {
			mNameSwitchInclude.setOnClickListener(null);
		}

		/** left menu */
		ImageButton mActionBarLeftButton = (ImageButton) customView
				.findViewById(R.id.actionbar_left);
		mActionBarLeftButton
				.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		mActionBarLeftButton.setOnClickListener(this);

		ImageButton mBattionBarRightButton = (ImageButton) customView
				.findViewById(R.id.actionbar_right);
		mBattionBarRightButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.actionbar_icon_add);
		actionBar.setCustomView(customView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		mBattionBarRightButton.setVisibility(View.GONE);
		// Clearing the toolbar's content insets lets the custom view reach both edges; the null
		// checks skip this when the view has no parent yet.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.uls_guide, container,
				false);
		// The width is only known after layout, so it is read in a posted runnable rather than
		// right after inflating.
		view.post(new Runnable() {

			@Override
			public void run() {
				viewWidth = view.getWidth();
			}
		});
		this.viewPager = (ViewPager) view.findViewById(com.sellarel.mcloud.kidney.R.id.vp_guide);
		view.findViewById(com.sellarel.mcloud.kidney.R.id.btn_skip).setOnClickListener(this);

		initListener();
		// Paired with the unregister in onDestroyView, so events are not delivered to a fragment
		// whose view is gone.
		EventBus.getDefault().register(this);
		return view;
	}

	private void initAdapter() {
		UrineGuideFragmentAdapter adapter = new UrineGuideFragmentAdapter(
				getChildFragmentManager());
		adapter.setFragments(fragments);
		viewPager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Setting the adapter does not trigger onPageSelected for page 0, so its animation is
		// started here on a later main-thread pass; this path runs without the Bluetooth LE check.
		viewPager.post(new Runnable() {

			@Override
			public void run() {
				((IStartAnim) fragments[0]).startAnim(isSliding);
			}
		});
	}

	private void initListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				pos = index;
				// Animation and the event are only sent when Bluetooth LE is present; without it
				// onActivityCreated shows the error dialog instead.
				if (isSupportBLE()) {
					// 告诉下一页该播放动画了
					UlsAnimBean animBean = new UlsAnimBean();
					animBean.nextPage = index;
					// This fragment gets its own event as well; nextPage equals the page just
					// selected, so the pager stays where it is.
					EventBus.getDefault().post(animBean);
					((IStartAnim) fragments[index]).startAnim(isSliding);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		viewPager.setOnTouchListener(new ugOnTouchListener());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initAdapter();
		// Checked after the adapter is set, so the guide pages are already in the pager behind the
		// dialog.
		if (!isSupportBLE()) {
			showErrorDialog(-1);
		}
	}

	// 设备是否支持蓝牙4.0
	final boolean isSupportBLE() {
		final boolean ble = attachActivity.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
		return ble;
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_left:
			getActivity().finish();
			break;
		case R.id.ll_action_title:
			attachActivity.renderContactMeasureFragment();
			break;
		case com.sellarel.mcloud.kidney.R.id.btn_skip:
			attachActivity.renderConnectFragment(null);
			break;

		default:
			break;
		}
	}

	// 初始化error dialog
	private void initErrorDialog(String title, String msg, int errorCode) {
		// The dialog is built once and reused; both callbacks dismiss it and finish the activity,
		// so neither button returns to the guide.
		if (otherErrorDialog == null) {
			otherErrorDialog = new ErrorDialog(attachActivity,
					0,
					new ErrorDialog.ErrorDialogListener() {

						@Override
						public void restart() {
							otherErrorDialog.dismiss();
							attachActivity.finish();
						}

						@Override
						public void exit() {
							otherErrorDialog.dismiss();
							attachActivity.finish();
						}
					}, title, "设备不支持蓝牙4.0,无法检测尿检", "退出测量", null)
					.createDialog();
		}
	}

	// 显示dialog
	private void showErrorDialog(int errorCode) {
		// Nothing is shown when the fragment is detached or the activity is finishing or not
		// attached.
		if (!isDetached()) {
			if (attachActivity != null && !attachActivity.isFinishing()) {
				if (otherErrorDialog == null) {
					initErrorDialog("提示", null, errorCode);
				}
				otherErrorDialog.show();
			}
		}
	}

	@Override
	public void popBackStack() {
		// Going back from the guide leaves the whole measurement activity rather than popping a
		// fragment.
		attachActivity.finish();
	}

	@Override
	public void onDestroyView() {
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	public void onEventMainThread(UlsAnimBean event) {
		if (!isSliding) {
			// 3 is one past the last of the three pages, so an event naming it opens the connect
			// screen instead of paging.
			if (event.nextPage != 3) {
				viewPager.setCurrentItem(event.nextPage);
			} else {
				attachActivity.renderConnectFragment(null);
			}
		}
	}

	/**
	 * Records that the user has dragged and, on the last page, turns a long leftward drag into
	 * opening the connect screen; other events go to the pager's own onTouchEvent.
	 */
	private class ugOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				isSliding = true;
			}
			boolean flag = false;
			if (pos != 2) {
				flag = viewPager.onTouchEvent(event);
			} else {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startX = event.getRawX();
					break;
				case MotionEvent.ACTION_MOVE:
					// Positive when the finger moved left. Example: a viewWidth of 1080 gives a
					// threshold of 360 by integer division, and a drag from x 900 to 500 gives
					// 400, which opens the connect screen. While viewWidth is still 0, any
					// leftward move passes.
					float moveX = startX - event.getRawX();
					if (moveX > viewWidth / 3) {
						attachActivity.renderConnectFragment(null);
						// Returning here skips forwarding this move to the pager.
						return false;
					}
					break;
				}
				flag = viewPager.onTouchEvent(event);
			}

			return flag;
		}

	}

}
