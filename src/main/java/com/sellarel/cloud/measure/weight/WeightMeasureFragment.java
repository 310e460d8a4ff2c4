/*
 * Runs the weighing screen: on view creation it starts a frame animation, builds a custom action
 * bar and, based on the MOUDLE argument, asks the host MeasureActivity to start the personal or
 * mom-baby query. Bluetooth messages arrive in handleMessage. It first checks the scale status
 * bits for overload or low power, then sends disconnection events to the reconnect dialog and data
 * events through receiveData to convertResult, which passes the parsed fields to the activity's
 * result screen. The two dialog fields are shared by showPopupWindow, initPopupWindow, receiveData
 * and onDestroyView.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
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
import android.widget.Toast;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.util.TranslateUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

/**
 * Measuring screen for the weight scale. It plays the weighing animation, turns Bluetooth messages
 * into results or error dialogs. It builds the disconnection dialog once and reuses it, and builds the
 * error dialog again each time it is shown.
 */
public class WeightMeasureFragment extends BluetoothFragment implements View.OnClickListener {

	/**
	 * Set in onAttach by a cast, so the host must be a MeasureActivity. Only showPopupWindow
	 * checks it for null; every other use assumes onAttach has run.
	 */
	MeasureActivity attachActivity;

	private ImageView ivMeasure;

	Dialog timeOutDialog;
	Dialog dialog;

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		attachActivity = (MeasureActivity) activity;
	}

	@Override
	public void initActionBar() {

		ActionBar actionBar = attachActivity.getSupportActionBar();
		ActionBar.LayoutParams mParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View customNav = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		LinearLayout ll_action_title = (LinearLayout) customNav
				.findViewById(R.id.ll_action_title);
		TextView actionBarTitle = (TextView) customNav
				.findViewById(R.id.actionbar_title);
		actionBarTitle.setTextColor(getResources().getColorStateList(
				com.sellarel.mcloud.kidney.R.color.selector_share_white_font));

		actionBarTitle.setText(attachActivity.getPerson().getDisplayName());
		ImageView iv = (ImageView) customNav.findViewById(R.id.actionbar_iv);

		// The stored key_is_self_enter flag defaults to true when unset, and only then is the
		// title area registered with onClick. The icon below is hidden in both cases.
		Boolean isSelf = attachActivity.getMeasureProxy().getConfig(
				"key_is_self_enter", true);
		if (isSelf) {
			iv.setImageResource(com.sellarel.mcloud.kidney.R.drawable.guideview_ic_cutoveruser);
			ll_action_title.setOnClickListener(this);
		}
		iv.setVisibility(View.GONE);

		ImageButton actionbar_back = (ImageButton) customNav
				.findViewById(R.id.actionbar_left);
		actionbar_back
				.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		actionbar_back.setOnClickListener(this);

		ImageButton actionbar_right = (ImageButton) customNav
				.findViewById(R.id.actionbar_right);
		actionbar_right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.actionbar_icon_add);
		actionbar_right.setOnClickListener(this);
		actionbar_right.setVisibility(View.GONE);

		actionBar.setCustomView(customNav, mParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The parent of the custom view is cast to Toolbar so its content insets can be set to
		// zero, letting the custom bar span the full width.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}

	}

	/**
	 * Copies the MOUDLE argument into moudle and starts the matching query. Without arguments or
	 * without the key, moudle keeps its default of 1 (PERSONAL_MOUDLE), but no query is started.
	 */
	private void sendMeasureWeight() {

		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey(MOUDLE)) {
				moudle = bundle.getInt(MOUDLE);
				{
					if (moudle == PERSONAL_MOUDLE) {
						attachActivity.queryPersonal();
						attachActivity.queryPersonal();
					}
					if (moudle == MOMBABY_MOUDLE) {
						attachActivity.querymombabay();
					}
				}
			}
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View mView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_weight_measure,
				container, false);

		ivMeasure = (ImageView) mView.findViewById(com.sellarel.mcloud.kidney.R.id.iv_weight_measure);

		TranslateUtil.frameAnimation(ivMeasure, com.sellarel.mcloud.kidney.R.anim.anim_weight_measure);

		initActionBar();
		sendMeasureWeight();

		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Open dialogs belong to the activity window, so they are dismissed here rather than left
		// showing after this view is gone.
		attachActivity.closeWeight();
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (timeOutDialog != null && timeOutDialog.isShowing()) {
			timeOutDialog.dismiss();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionbar_left:
			popBackStack();
			break;

		default:
			break;
		}
	}

	public static final int MOMBABY_MOUDLE = 2;// 孕妇宝宝
	/**
	 * Chooses the query started in sendMeasureWeight and gates receiveData: results are converted
	 * only while this equals PERSONAL_MOUDLE.
	 */
	int moudle = 1;
	public static final String MOUDLE = "moudle";
	public static final int PERSONAL_MOUDLE = 1;// 个人

	/**
	 * A result containing "err" only shows a toast. One with a colon is split on ":" and needs at
	 * least 8 fields, so "a:b:c" gives 3 fields and is rejected with a toast. A string with
	 * neither "err" nor ":" is silently ignored.
	 */
	private void convertResult(String result) {
		Bundle bundle;
		if (result.contains("err")) {
			Toast.makeText(getActivity(), "返回数据超时", Toast.LENGTH_SHORT).show();
		} else if (result.contains(":")) {
			String[] params = result.split(":");
			if (params.length < 8) {
				Toast.makeText(getActivity(), "数据有误", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			bundle = new Bundle();
			bundle.putLong("measureTime", System.currentTimeMillis());
			bundle.putStringArray("result", params);
			attachActivity.renderResultFragment(bundle);
		}

	}

	// 收到数据
	private void receiveData(Message message) {

		String result = (String) message.obj;
		// Data is dropped while either dialog is open, so a new result cannot replace the screen
		// behind an error the user has not answered.
		if (dialog != null && dialog.isShowing() || timeOutDialog != null
				&& timeOutDialog.isShowing()) {
			return;
		}

		// An arg2 of -1 means no data arrived in time and opens the error dialog; 9 marks a
		// message whose obj carries a result string.
		switch (message.arg2) {
		case -1:// UI超时,未找到数据
			recTimeOut();
			break;
		case 9:
			if (!TextUtils.isEmpty(result) && moudle == PERSONAL_MOUDLE) {
				convertResult(result);
			}
			
			break;
		default:
			break;
		}

	}

	/**
	 * 接受数据超时
	 */
	private void recTimeOut() {
		showPopupWindow(
				POPUP_WINDOW_TIME_OUT_ERROR_INDEX,
				"测量异常",
				getString(com.sellarel.mcloud.kidney.R.string.rec_time_out),
				"确定"
				);		
	}

	/**
	 * 过载
	 */
	private void recOverLoad() {
		showPopupWindow(POPUP_WINDOW_TIME_OUT_ERROR_INDEX,
				"测量异常",
				getString(com.sellarel.mcloud.kidney.R.string.rec_over_load),
				"确定"
				);		
	}

	/**
	 * 电量不足
	 */
	private void recPowerLow() {
		showPopupWindow(
				POPUP_WINDOW_TIME_OUT_ERROR_INDEX,
				"电量过低",
				getString(com.sellarel.mcloud.kidney.R.string.rec_power_low),
				"确定"
				);
	}

	@Override
	public void handleMessage(Message msg) {
		System.out.println("<<>># what = " + msg.what + ",arg1 = " + msg.arg1
				+ ",arg2 = " + msg.arg2 + ",obj = " + msg.obj);

		// Status bits are checked only when arg1 is positive and before the what switch, so
		// overload or low power ends handling of the message.
		if (msg.arg1 > 0) {
			int result = 0x00;
			// arg2 的高四位为秤的状态码
			result = msg.arg2 >> 4;
			if (result < 0) {
				result += 0x10;
			}
			
			if(result == 1)
			{
				// 超过最大重量
				recOverLoad();
				return;
			}
			
			if(result == 8)
			{
				// 电量过低
				recPowerLow();
				return;
			}
		}

		switch (msg.what) {

		// what 512 with arg1 1014 signals a disconnection. Any error dialog is closed first so the
		// reconnect dialog is the only one left.
		case 512:
			switch (msg.arg1) {
			case 1014:
				if (timeOutDialog != null && timeOutDialog.isShowing()) {
					timeOutDialog.dismiss();
				}
				registerBluetoothDisconnection();
				break;
			}
			break;
		// what 514 with arg1 2 carries measurement data.
		case 514:
			switch (msg.arg1) {

			case 2:
				receiveData(msg);
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}

	}

	// 测量异常弹框

	private static final int POPUP_WINDOW_BT_ERROR_INDEX = 1;
	private static final int POPUP_WINDOW_TIME_OUT_ERROR_INDEX = 0;

	/**
	 * disConnection decides whether restart opens the connect screen or finishes the activity.
	 * isError stops registerBluetoothDisconnection from showing its dialog again, and restart
	 * clears it only on the finishing path.
	 */
	boolean disConnection = false;
	boolean isError = false;

	private Dialog dialogFor(int flag) {

		// Any flag other than POPUP_WINDOW_BT_ERROR_INDEX selects timeOutDialog.
		return flag == POPUP_WINDOW_BT_ERROR_INDEX ? dialog : timeOutDialog;

	}

	/**
	 * A dialog is built only once per flag, so the title and content passed on later calls are
	 * ignored. Timeout, overload and low power all use index 0, so showPopupWindow clears that
	 * dialog before each build.
	 */
	private void initPopupWindow(final int flag, String title,String content, String cancelTitle) {

		if (dialogFor(flag) == null) {

			ErrorDialog.ErrorDialogListener errorDialogListener = new ErrorDialog.ErrorDialogListener() {

				@Override
				public void restart() {
					// Each listener closes the dialog of its own flag before acting, because both
					// dialog types share this code.
					if (flag == POPUP_WINDOW_BT_ERROR_INDEX) {
						dialog.dismiss();
					} else if (flag == POPUP_WINDOW_TIME_OUT_ERROR_INDEX) {
						timeOutDialog.dismiss();
					}
					attachActivity.closeWeight();
					if (disConnection) {
						attachActivity.renderConnectFragment(null);
						return;
					}
					isError = false;
					attachActivity.finish();
				}

				@Override
				public void exit() {
					if (flag == POPUP_WINDOW_BT_ERROR_INDEX) {
						dialog.dismiss();
					} else if (flag == POPUP_WINDOW_TIME_OUT_ERROR_INDEX) {
						timeOutDialog.dismiss();
					}
					attachActivity.closeWeight();
					attachActivity.finish();
				}

			};
			if (flag == POPUP_WINDOW_BT_ERROR_INDEX) {

				dialog = new ErrorDialog(attachActivity, flag,
						errorDialogListener, title,
						content, cancelTitle,
						getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure)).createDialog();

			} else if (flag == POPUP_WINDOW_TIME_OUT_ERROR_INDEX) {

				timeOutDialog = new ErrorDialog(attachActivity, flag,
						errorDialogListener, title,
						content,cancelTitle,
						getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure)).createDialog();

			}
		}
	}

	private void showPopupWindow(int flag, String title, String content,String cancelTitle) {
		// Nothing is shown unless the fragment is visible and the activity reports isActive, so no
		// dialog opens on a screen that is not in front.
		if (!(isVisible() && attachActivity != null && attachActivity.isActive)) {
			return;
		}
		if (flag == POPUP_WINDOW_BT_ERROR_INDEX) {
			isError = true;
			if (dialog == null) {
				initPopupWindow(flag, title, content, cancelTitle);
			}
			dialog.show();
		} else if (flag == POPUP_WINDOW_TIME_OUT_ERROR_INDEX) {
			if (timeOutDialog != null && timeOutDialog.isShowing()) {
				timeOutDialog.dismiss();
			}
			// Nulling the field forces a rebuild. Without it, an overload message would show on a
			// dialog first built with timeout text.
			timeOutDialog = null;
			initPopupWindow(flag, title, content, cancelTitle);
			timeOutDialog.show();
		}
	}

	private void registerBluetoothDisconnection() {
		// Set on every disconnection, even when the dialog is already up, so restart always leads
		// to the connect screen afterwards.
		disConnection = true;
		if (!isError) {
			showPopupWindow(POPUP_WINDOW_BT_ERROR_INDEX,
					getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error),
					getString(com.sellarel.mcloud.kidney.R.string.bluetooth_disconnect),
					getString(com.sellarel.mcloud.kidney.R.string.reconnect));
		}
	}

	@Override
	public void popBackStack() {
		// Back ends the whole measurement by closing the scale and finishing the activity, rather
		// than popping a fragment.
		attachActivity.closeWeight();
		attachActivity.finish();
	}
}
