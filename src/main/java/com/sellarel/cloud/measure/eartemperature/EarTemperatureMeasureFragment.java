/*
 * Runs one ear-temperature measurement screen. On start it keeps the screen awake and asks the
 * hosting MeasureActivity to begin measuring, then reads the Bluetooth messages passed to
 * handleMessage. A result that starts with a digit moves on to the result screen and sets removed,
 * so later messages are ignored. Status bits in the high nibble instead raise one ErrorDialog,
 * whose listener restarts, finishes or reconnects. isCurrentPopupWindowDisplayed allows only one
 * dialog at a time until a restart clears it.
 */
package com.sellarel.cloud.measure.eartemperature;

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
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.Log;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

public class EarTemperatureMeasureFragment extends BluetoothFragment implements
		View.OnClickListener {
	private static final String TAG = EarTemperatureMeasureFragment.class.getSimpleName();
	private String temperature;
	private String deviceId;
	ImageView ivColumn;
	private View rootView;

	private final int MEASURE_TIME_OUT = 66 * 100;
	boolean isCurrentPopupWindowDisplayed = false;
	int measureTime = 0;

	Dialog dialog;
	MeasureActivity mActivity;

	/**
	 * Restart clears the popup flag so a later error can show a dialog again, replays the column
	 * animation and sends the measure command again; exit closes the whole activity.
	 */
	ErrorDialog.ErrorDialogListener restartListener = new ErrorDialog.ErrorDialogListener() {
		
		@Override
		public void restart() {
			dialog.dismiss();
			measureTime = 0;
			isCurrentPopupWindowDisplayed = false;
			scale(ivColumn);
			sendAudioMeasure();
		}
		
		@Override
		public void exit() {
			dialog.dismiss();
			mActivity.finish();
		}
	};
	
	/**
	 * Used with the single-button dialogs (type 0, null cancel text), so only restart, the confirm
	 * action, does anything: it ends the activity.
	 */
	ErrorDialog.ErrorDialogListener finishListener = new ErrorDialog.ErrorDialogListener() {
		
		@Override
		public void restart() {
			dialog.dismiss();
			mActivity.finish();
		}
		
		@Override
		public void exit() {
			
		}
	};
	
	/**
	 * Restart hands over to the connect screen without dismissing the dialog here; onDestroyView
	 * dismisses it if this view is torn down.
	 */
	ErrorDialog.ErrorDialogListener reconnectListener = new ErrorDialog.ErrorDialogListener() {
		
		@Override
		public void restart() {
			mActivity.renderConnectFragment(null);
		}
		
		@Override
		public void exit() {
			dialog.dismiss();
			mActivity.finish();
		}
	};
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (MeasureActivity) activity;
	}

	@Override
	protected void initActionBar() {
		ActionBar ab = mActivity.getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customNav = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		final TextView title = (TextView) customNav
				.findViewById(R.id.actionbar_title);
		title.setText(mActivity.getPerson().getDisplayName());
		ImageButton backbtn = (ImageButton) customNav
				.findViewById(R.id.actionbar_left);
		backbtn.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		backbtn.setOnClickListener(this);
		ab.setCustomView(customNav, lp);
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		ab.setDisplayShowCustomEnabled(true);
		// Zeroing the parent Toolbar's content insets lets the custom bar span the full width; the
		// cast assumes the custom view's parent is a Toolbar.
		if (ab.getCustomView() != null
				&& ab.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) ab.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_temperature_measure,
				container, false);

		initActionBar();

		ivColumn = (ImageView) rootView
				.findViewById(com.sellarel.mcloud.kidney.R.id.audio_measure_upward_iv);
		// The scale animation runs as soon as the view is built; restartListener runs it again on
		// retry.
		scale(ivColumn);

		return rootView;
	}

	final void scale(View view) {
		Animation anim = AnimationUtils.loadAnimation(mActivity,
				com.sellarel.mcloud.kidney.R.anim.anim_temperature_scale_action);
		view.startAnimation(anim);
	}

	@Override
	public void onStart() {
		super.onStart();
		// 启动屏幕常亮
		WakeLockUtil.acquireWakeLock();
		// Runs on every onStart, so coming back to a stopped fragment sends the start command
		// again; the wake lock is released in onStop.
		sendAudioMeasure();
	}

	@Override
	public void onStop() {
		WakeLockUtil.releaseWakeLock();
		super.onStop();
	}

	final void sendAudioMeasure() {
		// 发送测试开始指令
		mActivity.measure();
	}

	@Override
	public void onDestroyView() {
		// dialog stays null until an error popup has been created.
		if(dialog != null){
		dialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Set once the result screen is requested; from then on handleMessage drops every message.
	 */
	private boolean removed;

	private void toResultFragment() {
		Bundle args = new Bundle();
		// The result screen has to read this exact key spelling.
		args.putString("temperatue", temperature);
		args.putString("device_id", deviceId);
		mActivity.renderResultFragment(args);
		mActivity.setMeasureCompleted();
		removed = true;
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

	@Override
	public void handleMessage(Message msg) {

		Log.v(TAG, ">>>AudioMeasureFragment--->handleMessage");
		// Guards against acting on messages after detaching or after a result has already been
		// handed off.
		if (isDetached() || removed) {
			return;
		}
		// A what of 1 carries the device id, which is kept for the result bundle; it is handled
		// outside the switch below.
		if (msg.what == 1) {
			deviceId = (String) msg.obj;
		}
		switch (msg.what) {
		// connection state change
		case 512:
			// Only arg1 values 1007 and 1014 count as a lost connection; other state changes are
			// ignored.
			switch (msg.arg1) {

			// connection lost
			case 1007:
			case 1014:
				Log.w(TAG,">>>AudioMeasureFragment--->handleMessage-->disconnect");
				showPopupWindow(
						1,
						getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error),
						getString(com.sellarel.mcloud.kidney.R.string.fetal_bluetooth_disconnect),
						getString(com.sellarel.mcloud.kidney.R.string.reconnect),
						getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure),reconnectListener);
				break;
			}
			break;

		// data read from the device
		case 514:
			int cmd = msg.arg1;
			Log.v(TAG, ">>>AudioMeasureFragment--->handleMessage-->receive cmd:"+ cmd);
			// Only the low nibble picks the command, so for example cmd 0x12 masks to 2 and is
			// read as a temperature result.
			switch (cmd & 0x0F) {
			// temperature result
			case 2:
				int state = msg.arg2;
				Log.v(TAG,">>>AudioMeasureFragment--->handleMessage-->receive state:"	+ state);
				// Any bit in the high nibble of arg2 signals an error, and the low nibble is
				// dropped: state 0x35 gives 0x30, which is 48, the ambient-anomaly case.
				if ((state & 0xF0) != 0) {
					// 异常情况
					errorStatus(state & 0xF0);
				} else {
					String value = (String) msg.obj;
					// Only a reading that starts with a digit is accepted; anything else is
					// dropped without a dialog and measuring continues.
					if (Character.isDigit(value.charAt(0))) {
						temperature = value;
						Log.v(TAG,
								">>>AudioMeasureFragment--->handleMessage-->receive temperature:"
										+ temperature);
						toResultFragment();
					}
				}
				break;
			default:
				break;
			}
			break;
		}
	}

	private void errorStatus(int status) {
		Log.w(TAG, ">>>AudioMeasureFragment-->status:" + status);
		// Ambient (48, 64) and operation (16, 32) errors offer a restart, while device faults
		// (144, 160) and low battery (80) only allow leaving. Any other high-nibble value, such as
		// 112, shows nothing.
		switch (status) {
		case 48:
		case 64:
			showPopupWindow(
					1,
					getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal),
					getString(com.sellarel.mcloud.kidney.R.string.ear_ambient_temperature_anomalies),
					getString(com.sellarel.mcloud.kidney.R.string.alert_restart),
					getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure),
					restartListener);
			break;
		case 16:
		case 32:
			// 操作异常
			showPopupWindow(
					1,
					getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal),
					getString(com.sellarel.mcloud.kidney.R.string.ear_abnormal_measurements),
					getString(com.sellarel.mcloud.kidney.R.string.alert_restart),
					getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure),
					restartListener);
			break;
		case 144:
		case 160:
			showPopupWindow(0,
					getString(com.sellarel.mcloud.kidney.R.string.equipment_abnormal),
					getString(com.sellarel.mcloud.kidney.R.string.ear_equipment_malfunction),
					getString(com.sellarel.mcloud.kidney.R.string.public_submit),
					null,finishListener);
			break;
		case 80:
			showPopupWindow(
					0,
					getString(com.sellarel.mcloud.kidney.R.string.low_battery),
					getString(com.sellarel.mcloud.kidney.R.string.ear_low_battery),
					getString(com.sellarel.mcloud.kidney.R.string.public_submit),
					null,finishListener);
			break;
		}
	}

	private void showPopupWindow(int type, String title, String content,
			String okContent, String cancelContent,ErrorDialog.ErrorDialogListener listener) {

		// The flag is set before the finishing check, so if the activity is finishing no dialog
		// appears and the flag stays true.
		if (!isCurrentPopupWindowDisplayed) {
			isCurrentPopupWindowDisplayed = true;
			if(mActivity.isFinishing()){
				return;
			}
			dialog = new ErrorDialog(getActivity(), type, listener, title,
					content, okContent, cancelContent).createDialog();

			dialog.show();
		}
	}

	@Override
	public void popBackStack() {
		// Back in the action bar goes through the activity's popBackTip instead of popping the
		// stack directly.
		mActivity.popBackTip();
	}

}
