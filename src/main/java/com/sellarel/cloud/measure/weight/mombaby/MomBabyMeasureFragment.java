/*
 * Drives the Bluetooth mother-and-baby weighing screen inside a MeasureActivity. It requests the
 * measurement when the view is built, then reacts to messages delivered to handleMessage. A
 * connection message with arg1 1014 raises a disconnection dialog. Data messages (what 514, arg1
 * 3) go through recData and convertResult, which either switch the prompt to the second weighing
 * step or open MomBabyResultFragment with the weight. A 15 second handler timeout shows a timeout
 * dialog unless the first reading has arrived. The two dialogs are created lazily per tag and
 * share the disConnection and isError flags, which decide whether retry returns to the connect
 * screen or ends the activity.
 */
package com.sellarel.cloud.measure.weight.mombaby;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

public class MomBabyMeasureFragment extends BluetoothFragment implements
		View.OnClickListener {

	/**
	 * Set in onAttach; the host must be a MeasureActivity or the cast fails.
	 */
	MeasureActivity attachActivity;

	Dialog dialog;
	Dialog timeOutDialog;
	private ImageView ivPerson;// 人像
	private TextView tvConnHint;// 连接提示
	private TextView tvHint;// 提示

	/**
	 * Becomes true once the first single reading arrives, after which the timeout message does
	 * nothing.
	 */
	boolean hintFlag = false;// 提示语是否已显示

	/** 超时消息 */
	private static final int DELAY_TIME = 2;
	/**
	 * Handles only DELAY_TIME messages; one is posted 15 s after onCreateView, and recTimeOut runs
	 * then unless hintFlag is already set.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DELAY_TIME) {
				if (hintFlag)
					return;
				recTimeOut();
			}

		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.attachActivity = (MeasureActivity) activity;
	}

	@Override
	public void initActionBar() {
		final ActionBar mActionBar = attachActivity.getSupportActionBar();
		final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View mActionBarContainer = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);

		LinearLayout linearLayout = (LinearLayout) mActionBarContainer
				.findViewById(R.id.ll_action_title);
		final TextView tvTitle = (TextView) mActionBarContainer
				.findViewById(R.id.actionbar_title);

		tvTitle.setTextColor(getResources().getColorStateList(
				com.sellarel.mcloud.kidney.R.color.selector_share_white_font));
		// The title shows the measured person's display name.
		final String name = attachActivity.getPerson().getDisplayName();
		tvTitle.setText(name);

		ImageView action_icon = (ImageView) mActionBarContainer
				.findViewById(R.id.actionbar_iv);
		// With config "key_is_self_enter" (default true) the switch-user icon is set and the title
		// area becomes clickable, though the icon is hidden right after in every case and onClick
		// only acts on the left button.
		final Boolean flag = attachActivity.getMeasureProxy().getConfig(
				"key_is_self_enter", true);
		if (flag) {
			action_icon
					.setImageResource(com.sellarel.mcloud.kidney.R.drawable.guideview_ic_cutoveruser);
			linearLayout.setOnClickListener(this);
		}
		action_icon.setVisibility(View.GONE);

		final ImageButton ib_left = (ImageButton) mActionBarContainer
				.findViewById(R.id.actionbar_left);
		ib_left.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		ib_left.setOnClickListener(this);

		final ImageButton ib_right = (ImageButton) mActionBarContainer
				.findViewById(R.id.actionbar_right);
		ib_right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.actionbar_icon_add);
		ib_right.setOnClickListener(this);
		ib_right.setVisibility(View.GONE);
		mActionBar.setCustomView(mActionBarContainer, layoutParams);

		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);

		// Zeroing the toolbar insets lets the custom view span the full width; this only happens
		// when the custom view already has a parent.
		if (mActionBar.getCustomView() != null
				&& mActionBar.getCustomView().getParent() != null) {
			final Toolbar toolbar = (Toolbar) mActionBar.getCustomView()
					.getParent();
			toolbar.setContentInsetsAbsolute(0, 0);
		}

	}

	private void sendMeasureWeight() {
		attachActivity.querymombabay();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Asks the host activity to start the query before the layout is inflated.
		sendMeasureWeight();

		View view = inflater.inflate(
				com.sellarel.mcloud.kidney.R.layout.fragment_mombaby_measure,
				container, false);
		tvConnHint = (TextView) view
				.findViewById(com.sellarel.mcloud.kidney.R.id.tv_conn_hint);

		ivPerson = (ImageView) view
				.findViewById(com.sellarel.mcloud.kidney.R.id.iv_person);

		tvHint = (TextView) view
				.findViewById(com.sellarel.subscribe.R.id.tv_hint);
		tvHint.setVisibility(View.GONE);

		// Arms the receive timeout at 15 * 1000 ms.
		mHandler.sendEmptyMessageDelayed(DELAY_TIME, 15 * 1000);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Leaving the view closes the weight connection, cancels the pending timeout and dismisses
		// whichever dialog is still showing.
		attachActivity.closeWeight();
		mHandler.removeCallbacksAndMessages(null);
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		if (timeOutDialog != null && timeOutDialog.isShowing())
			timeOutDialog.dismiss();
	}

	private void convertResult(String result) {
		// Example: "12.5" has no colon and length 4 and parses as a float, so the prompt changes,
		// the hint hides and the timeout is cancelled. "60.2:3.4" is split and "3.4" (index 1)
		// goes to the result fragment as "weight". A colon-free string longer than five
		// characters, or one that does not parse, changes nothing.
		if (!result.contains(":") && result.length() <= 5) {
			try {
				Float.valueOf(result);
				tvConnHint.setText("请妈妈先下称\n再抱上宝宝站上体脂秤");
				ivPerson.setImageResource(com.sellarel.mcloud.kidney.R.drawable.iv_mom_hold_baby);
				hintFlag = true;
				tvHint.setVisibility(View.GONE);
				mHandler.removeCallbacksAndMessages(null);

			} catch (Exception e) {
			}
		} else if (result.contains(":")) {
			String[] weights = result.split(":");
			MomBabyResultFragment fragment = new MomBabyResultFragment();
			Bundle bundle = new Bundle();
			// The weight connection is closed before the result fragment is shown.
			attachActivity.closeWeight();

			bundle.putString("weight", weights[1]);
			fragment.setArguments(bundle);
			attachActivity.renderFragment(fragment);
		}
	}

	private void recData(Message msg) {
		// Readings are dropped while either dialog is on screen.
		if ((this.dialog != null && this.dialog.isShowing())
				|| (this.timeOutDialog != null && this.timeOutDialog.isShowing()))
			return;
		String result = (String) msg.obj;
		// arg2 picks the action: -1 shows the timeout dialog, and 9 passes a non-empty obj to
		// convertResult. Other values are ignored.
		int weixin_weight = Integer.parseInt("" + msg.arg2);
		switch (weixin_weight) {
		case -1:
			recTimeOut();
			break;
		case 9:
			if (!TextUtils.isEmpty(result)) {
				convertResult(result);
			}
			break;

		}

	}

	@Override
	public void handleMessage(Message msg) {
		// Every message is printed to standard output before dispatch.
		System.out.println("<<>># what = " + msg.what + ",arg1 = " + msg.arg1
				+ ",arg2 = " + msg.arg2 + ",obj = " + msg.obj);
		switch (msg.what) {
			// 连接状态变化，1014 为已断开连接
			case 512 : {
				switch (msg.arg1) {
					case 1014 : {
						if (timeOutDialog != null && timeOutDialog.isShowing()) {
							timeOutDialog.dismiss();
						}
						registerBluetoothDisconnection();
					}
					default : {
						
					}
				}
				break;
			}
			// Only data messages with arg1 3 are processed.
			case 514 : {
				switch (msg.arg1) {
					case 3 : {
						recData(msg);
						break;
					}
				}
				break;
			}

			default :
				break;
		}
	}

	@Override
	public void popBackStack() {
		// Closes the weight connection and finishes the activity; the left action bar button calls
		// this.
		attachActivity.closeWeight();
		attachActivity.finish();
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.actionbar_left: {
			popBackStack();
			break;
		}
		}
	}

	/**
	 * Tag 1 maps to dialog (disconnection) and every other tag to timeOutDialog; isTimeOutDialog
	 * uses the same split.
	 */
	private Dialog dialogFor(int tag) {
		return tag == 1 ? dialog
				: timeOutDialog;
	}

	final boolean isTimeOutDialog(int tag) {
		return tag != 1;
	}

	/**
	 * 创建弹出对话框。tag 为 1 : 蓝牙断开连接对话框，其他 : 超时对话框
	 * 
	 * @param tag
	 *            对话框的tag
	 * @param title
	 *            标题
	 * @param msg
	 *            对话框显示的消息
	 * @param positive
	 *            确定按钮的显示文字
	 */

	private void initPopupWindow(final int tag, String title, String msg,
			String positive) {
		// Builds the dialog only once per tag. Later calls reuse the stored instance, so the title
		// and messages from the first call stay.
		if (dialogFor(tag) == null) {
			ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {
				@Override
				public void restart() {
					if (!isTimeOutDialog(tag)) {
						dialog.dismiss();
					} else {
						timeOutDialog.dismiss();
					}

					// Retry after a disconnection goes back to the connect screen through
					// renderConnectFragment; otherwise retry closes and finishes, like exit.
					if (disConnection) {
						attachActivity
								.closeWeight();
						attachActivity.renderConnectFragment(null);
					} else {
						disConnection = false;
						isError = false;
						attachActivity.closeWeight();
						attachActivity.finish();
					}
				}

				@Override
				public void exit() {
					if (!isTimeOutDialog(tag)) {
						dialog.dismiss();
					} else {
						timeOutDialog.dismiss();
					}

					attachActivity.closeWeight();
					attachActivity.finish();
				}
			};

			if (isTimeOutDialog(tag)) {
				this.timeOutDialog = new ErrorDialog(attachActivity,
						tag, listener, title, msg,
						positive, getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure)).createDialog();
			} else
				this.dialog = new ErrorDialog(attachActivity,
						tag, listener, title, msg,
						positive, getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure)).createDialog();
		}
	}

	private void showPopupWindow(int tag, String title, String msg,
			String positive) {
		// Nothing is shown unless the fragment is visible. For the disconnection tag, isError is
		// set even when the activity check below returns early.
		if (isVisible()) {
			if (!isTimeOutDialog(tag))
				isError = true;
			if (attachActivity == null || !attachActivity.isActive)
				return;
			if (dialogFor(tag) == null)
				initPopupWindow(tag, title, msg, positive);
			dialogFor(tag).show();
		}
	}

	/**
	 * 超时
	 */
	final void recTimeOut() {
		// The timeout uses tag 0, so it goes to timeOutDialog.
		showPopupWindow(0, "提示", "接收数据失败", "确定");
	}

	boolean disConnection = false;
	boolean isError = false;

	/**
	 * 蓝牙断开连接对话框
	 */
	private void registerBluetoothDisconnection() {
		// disConnection is recorded first so that retry routes to the connect screen; the dialog
		// is skipped once isError is set.
		disConnection = true;
		if(!isError)
		showPopupWindow(1, getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error),
				getString(com.sellarel.mcloud.kidney.R.string.bluetooth_disconnect),
				getString(com.sellarel.mcloud.kidney.R.string.reconnect));
	}

}
