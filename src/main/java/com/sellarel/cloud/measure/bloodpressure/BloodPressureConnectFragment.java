/*
 * Drives the blood-pressure connect screen from the Bluetooth state kept by the hosting
 * MeasureActivity and from the messages it delivers to handleMessage. onStart reacts to the
 * current bluetooth_state each time the screen becomes visible. After that, messages switch
 * between the connected view, the error dialog and the measure screen. The code enables the start
 * button only in receiverDeviceConnected and disables it on every error, and the click handler
 * checks bluetooth_state again before moving on. The action bar offers exit, switching person and
 * manual input.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;

/**
 * 血压计连接界面：MeasureActivity打开设备后等待蓝牙连接（bluetooth_state 2），连接成功后"开始测量"进入测量界面；
 * 血压计已在测量（1015）时直接进入测量界面；连接失败、断开或未找到时提示重新连接。
 */
public class BloodPressureConnectFragment extends BluetoothFragment implements View.OnClickListener {

	/**
	 * Set in onAttach by casting the host, so any other activity type fails at attach with a
	 * ClassCastException.
	 */
	private MeasureActivity attachActivity;
	private TextView textTV;
	private Button startMeasureBtn;
	/**
	 * The error dialog shown most recently. It is kept so a second one is not stacked and so it
	 * can be dismissed along with the view.
	 */
	private Dialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachActivity = (MeasureActivity) activity;
	}

	@Override
	protected void initActionBar() {
		// Rebuilt on each onStart, because the other screens of the same activity, such as the
		// measure screen, install their own custom action bar.
		ActionBar actionBar = attachActivity.getSupportActionBar();
		View view = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		((TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title)).setText(attachActivity.getPerson().getDisplayName());
		view.findViewById(com.sellarel.profile.R.id.ll_action_title).setOnClickListener(this);
		ImageButton left = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_left);
		left.setImageResource(R.drawable.personalinformationview_ic_cancel);
		left.setOnClickListener(this);
		ImageButton right = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_right);
		right.setImageResource(R.drawable.testresultsview_ic_input);
		right.setOnClickListener(this);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Clears the toolbar's content insets so the custom bar spans the full width.
		if (view.getParent() instanceof Toolbar)
			((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pressure_connect, container, false);
		textTV = (TextView) view.findViewById(R.id.pressure_connect_textTV);
		startMeasureBtn = (Button) view.findViewById(R.id.pressure_connect_start_btn);
		startMeasureBtn.setOnClickListener(this);
		view.findViewById(R.id.tv_user_guide).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		initActionBar();
		// 回到此界面时按当前的连接状态显示；失败、断开或未找到后重新搜索
		if (attachActivity.bluetooth_state == 2)
			receiverDeviceConnected();
		else if (attachActivity.bluetooth_state == -1 || attachActivity.bluetooth_state == 4 || attachActivity.bluetooth_state == 5)
			sendStartDiscover(null);
	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog from outliving the view it belongs to.
		if (dialog != null)
			dialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages can arrive after the view is destroyed; without this check the text and button
		// fields would point at a dead view.
		if (getView() == null)
			return;
		if (msg.what == 513) {
			textTV.setText(R.string.measure_connect_open_device_in);
		} else if (msg.what == 512) {
			switch (msg.arg1) {
			case 1012:
				receiverDeviceConnected();
				break;
			case 1015:
				attachActivity.renderMeasureFragment(null);
				break;
			case 1013:
				showError(R.string.bluetooth_connection_failure, R.string.bluetooth_connection_mistakes);
				break;
			case 1014:
				showError(R.string.bluetooth_connection_error, R.string.bluetooth_disconnect);
				break;
			case 1006:
				showError(R.string.not_find_device, R.string.bluetooth_no_fond_device);
				break;
			default:
				break;
			}
		}
	}

	private void receiverDeviceConnected() {
		// A connection that succeeds while the error dialog is still up also closes the dialog.
		if (dialog != null)
			dialog.dismiss();
		textTV.setText(R.string.bp_connected);
		startMeasureBtn.setEnabled(true);
	}

	private void showError(int title, int content) {
		// The button and text are reset on every error, even when no new dialog is shown.
		startMeasureBtn.setEnabled(false);
		textTV.setText(R.string.bp_open_device);
		// No new dialog is built while the activity is finishing or while one is already showing,
		// so repeated failures produce a single dialog.
		if (attachActivity.isFinishing() || dialog != null && dialog.isShowing())
			return;
		dialog = new ErrorDialog(attachActivity, 1, new ErrorDialog.ErrorDialogListener() {

			@Override
			public void restart() {
				// Reconnect closes the dialog and starts a new discovery; the next 512 message
				// decides what is shown.
				dialog.dismiss();
				sendStartDiscover(null);
			}

			@Override
			public void exit() {
				dialog.dismiss();
				// Exit goes through popBackStack, which here finishes the whole activity.
				popBackStack();
			}
		}, getString(title), getString(content), getString(R.string.reconnect), getString(R.string.action_exitmeasure)).createDialog();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.profile.R.id.actionbar_left) {
			popBackStack();
		} else if (id == com.sellarel.profile.R.id.ll_action_title) {
			attachActivity.renderContactMeasureFragment();
		} else if (id == com.sellarel.profile.R.id.actionbar_right) {
			attachActivity.renderInputFragment(null);
		} else if (id == R.id.pressure_connect_start_btn) {
			// A click before a connection does nothing, even if the button was left enabled.
			if (attachActivity.bluetooth_state == 2)
				attachActivity.renderMeasureFragment(null);
		} else if (id == R.id.tv_user_guide) {
			attachActivity.getMeasureProxy().gotoGuideView(getActivity());
		}
	}

	@Override
	public void popBackStack() {
		// Leaving this first screen ends the measure activity instead of popping a fragment.
		attachActivity.finish();
	}
}
