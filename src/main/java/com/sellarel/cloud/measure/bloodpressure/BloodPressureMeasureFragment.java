/*
 * Runs one blood-pressure measurement by calling MeasureActivity's query and measure and reacting
 * to the replies delivered to handleMessage. onStart starts the sequence once. The query reply
 * stores the device id when its status is 0 and then triggers measure, pressure updates refresh
 * the live value, and the final reply leads either to the result screen or to an error dialog. A
 * wake lock is taken in onStart and released when the view is destroyed. Back asks for
 * confirmation before cancelling the measurement.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;

/**
 * 血压测量中：先查询血压计（命令1，回复设备编号），再开始测量（命令2）；测量中显示袖带压力（命令5），
 * 回复"高压;低压;心率"后以参数"high"、"low"、"rate"、"device_id"进入结果界面，回复异常时提示重新测量。
 */
public class BloodPressureMeasureFragment extends BluetoothFragment implements View.OnClickListener {

	private MeasureActivity mActivity;
	private TextView tvState, tvPressure;
	/**
	 * Set from the query reply only when its status is 0; otherwise it stays null and the result
	 * screen gets a null device_id.
	 */
	private String deviceID;
	private boolean started;
	private Dialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureActivity) activity;
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mActivity.getSupportActionBar();
		View view = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		((TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title)).setText(mActivity.getPerson().getDisplayName());
		ImageButton left = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_left);
		left.setImageResource(R.drawable.personalinformationview_ic_cancel);
		left.setOnClickListener(this);
		view.findViewById(com.sellarel.profile.R.id.actionbar_right).setVisibility(View.GONE);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		if (view.getParent() instanceof Toolbar)
			((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The action bar is rebuilt here with the right-hand button hidden, so manual input cannot
		// be opened during a measurement.
		initActionBar();
		View view = inflater.inflate(R.layout.fragment_pressure_measure, container, false);
		tvState = (TextView) view.findViewById(R.id.pressure_measure_stateTV);
		tvPressure = (TextView) view.findViewById(R.id.pressure_measure_valueTV);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Keeps the device awake while measuring; released in onDestroyView.
		WakeLockUtil.acquireWakeLock();
		// 只在第一次显示时开始，回到前台不重新加压
		if (!started) {
			started = true;
			mActivity.query();
		}
	}

	@Override
	public void onDestroyView() {
		WakeLockUtil.releaseWakeLock();
		if (dialog != null)
			dialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.sellarel.profile.R.id.actionbar_left)
			popBackStack();
	}

	@Override
	public void handleMessage(Message msg) {
		// Replies that arrive after the view is gone are dropped.
		if (getView() == null)
			return;
		// From message 512 only the disconnect status is handled here, and its dialog leads back
		// to the connect screen.
		if (msg.what == 512 && msg.arg1 == 1014) {
			showError(getString(R.string.bluetooth_disconnect), true);
		} else if (msg.what == 514) {
			switch (msg.arg1) {
			case 1:
				// measure is called even when the query failed, so a measurement still starts
				// without a device id.
				if (msg.arg2 == 0)
					deviceID = (String) msg.obj;
				mActivity.measure();
				break;
			case 5:
				tvPressure.setText(getString(R.string.bp_static_pressure, msg.obj));
				break;
			case 2:
				// Example: the reply "120;80;72" with status 0 splits into three values and opens
				// the result screen. A null reply becomes an empty array and takes the error path.
				String[] values = msg.obj == null ? new String[0] : ((String) msg.obj).split(";");
				if (msg.arg2 == 0 && values.length == 3) {
					toResultFragment(values);
				} else {
					// 血压计的异常（1-3）带有提示，超时（-1）没有
					showError(msg.arg2 > 0 && msg.obj != null ? (String) msg.obj : getString(R.string.bp_measure_failed), false);
				}
				break;
			default:
				break;
			}
		}
	}

	private void toResultFragment(String[] values) {
		Bundle data = new Bundle();
		// The values go on as the received strings, without parsing.
		data.putString("high", values[0]);
		data.putString("low", values[1]);
		data.putString("rate", values[2]);
		data.putString("device_id", deviceID);
		mActivity.renderResultFragment(data);
	}

	/**
	 * 断开时重新连接（回到连接界面），测量异常时重新测量。
	 */
	private void showError(String content, final boolean disconnected) {
		tvState.setText(R.string.measure_abnormal);
		// A second error while the dialog is showing only updates the state text.
		if (mActivity.isFinishing() || dialog != null && dialog.isShowing())
			return;
		dialog = new ErrorDialog(mActivity, 1, new ErrorDialog.ErrorDialogListener() {

			@Override
			public void restart() {
				dialog.dismiss();
				if (disconnected) {
					mActivity.renderConnectFragment(null);
				} else {
					// Retrying in place measures again without a new query, keeping the device id
					// already stored.
					tvState.setText(R.string.bp_measuring);
					mActivity.measure();
				}
			}

			@Override
			public void exit() {
				dialog.dismiss();
				mActivity.finish();
			}
		}, getString(R.string.measure_abnormal), content, getString(disconnected ? R.string.reconnect : R.string.alert_restart), getString(R.string.action_exitmeasure)).createDialog();
		dialog.show();
	}

	@Override
	public void popBackStack() {
		// Only a confirmed back cancels the measurement through the activity.
		mActivity.popBackTip(new MeasureActivity.IConfirmListener() {

			@Override
			public void onConfirm() {
				mActivity.cancelmeasure();
			}
		});
	}
}
