/*
 * Runs a live blood oxygen measurement driven by device messages that arrive through
 * handleMessage. onStart keeps the screen awake, asks the device for its ID and starts measuring,
 * while onStop and onDestroyView undo this. Each reading updates the two numbers, and pulse wave
 * data goes to the static handlers of the wave and histogram views. A long enough run of positive
 * readings moves on to the result fragment. Device status errors and disconnection appear in one
 * dialog at a time, whose buttons continue, reconnect or quit.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;
import com.sellarel.widget.OxygenHistogramViewUtil;
import com.sellarel.widget.OxygenWaveViewUtil;

/**
 * 血氧点测：显示血氧仪送来的血氧、脉率与脉搏波，读数连续稳定STEADY_MILLIS后，以参数"oxygen"、"rate"、"device_id"
 * 进入结果界面。手指未插入、电量不足或断开连接时提示。
 */
public class BloodOxygenMeasureFragment extends BluetoothFragment implements View.OnClickListener {

	/**
	 * 手指插入后读数（血氧、脉率均大于0）持续这么久才取最后一次读数
	 */
	private static final long STEADY_MILLIS = 10 * 1000;

	/**
	 * Cast from the host in onAttach. The fragment relies on MeasureActivity for the person, the
	 * device and switching between fragments.
	 */
	MeasureActivity mActivity;
	private TextView tvOxygen, tvRate;
	private LinearLayout waveViewLayout, histogramViewLayout;
	/**
	 * Set only by a command 1 reply with status 0, and stays null if none has arrived; it is
	 * passed on to the result as it stands.
	 */
	private String deviceId;
	/**
	 * 本次稳定读数开始的时刻，0为还没有读数
	 */
	private long steadySince;
	/**
	 * The last dialog created, kept so that a new prompt is not stacked on a showing one and so
	 * that it can be dismissed along with the view.
	 */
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
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		if (view.getParent() instanceof Toolbar)
			((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 测量得到的结果界面按"measure"显示（重新测量、语音播报）
		mActivity.setMeasureType("measure");
		View view = inflater.inflate(R.layout.fragment_oxygen_measure, container, false);
		initActionBar();
		tvOxygen = (TextView) view.findViewById(R.id.oxygen_measure_value_oxygenTV);
		tvRate = (TextView) view.findViewById(R.id.oxygen_measure_value_rateTV);
		waveViewLayout = (LinearLayout) view.findViewById(R.id.oxwave_ly);
		histogramViewLayout = (LinearLayout) view.findViewById(R.id.pulse_wave_histogram);
		// Both views are sized from the width and height stored on the application.
		waveViewLayout.addView(new OxygenWaveViewUtil(mActivity, null, CloudApplication.width, CloudApplication.height));
		histogramViewLayout.addView(new OxygenHistogramViewUtil(mActivity, null, CloudApplication.width, CloudApplication.height));
		histogramViewLayout.setBackgroundColor(0xffd9eeff);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The wake lock is held from onStart to onStop, so the screen stays awake for the whole
		// measurement.
		WakeLockUtil.acquireWakeLock();
		// 先问设备编号（命令1的回答），作为记录的来源
		mActivity.query();
		// Measurement restarts each time the fragment starts again, after the device ID query has
		// been sent.
		sendStartMeasureBroadCast(mActivity.getDevice());
	}

	@Override
	public void onStop() {
		WakeLockUtil.releaseWakeLock();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// Stops the device measurement and closes any open dialog, so that neither outlives the
		// view.
		sendStopMeasure();
		if (dialog != null)
			dialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.sellarel.profile.R.id.actionbar_left)
			popBackStack();
	}

	/**
	 * 514：arg1为命令（1设备编号，2读数"血氧;脉率"，6脉搏波），arg2为状态（非0时detail为设备的提示）；512/1014为连接断开。
	 */
	@Override
	public void handleMessage(Message msg) {
		// A disconnect opens the dialog with reconnect set to true, so its first button returns to
		// the connect screen instead of restarting the measurement.
		if (msg.what == 512 && msg.arg1 == 1014) {
			showDialog(getString(R.string.bluetooth_connection_error), getString(R.string.bluetooth_disconnect),
					getString(R.string.reconnect), true);
		} else if (msg.what == 514 && msg.arg1 == 1 && msg.arg2 == 0) {
			// Only a command 1 reply with status 0 reaches this line; any other status leaves
			// deviceId unchanged.
			deviceId = (String) msg.obj;
		} else if (msg.what == 514 && msg.arg1 == 2) {
			onReading(msg.arg2, (String) msg.obj);
		} else if (msg.what == 514 && msg.arg1 == 6) {
			// The same payload goes to both views; drawWave skips a handler that is still null.
			drawWave(OxygenWaveViewUtil.oxWaveHandler, msg.obj);
			drawWave(OxygenHistogramViewUtil.oxHistogramHandler, msg.obj);
		}
	}

	private void onReading(int status, String detail) {
		if (status != 0) {
			// A status error restarts the steadiness count, so after continuing, the full
			// STEADY_MILLIS must pass again.
			steadySince = 0;
			showDialog(getString(R.string.measure_abnormal), detail, getString(R.string.continue_measure), false);
			return;
		}
		String[] values = detail.split(";");
		// detail is read as "oxygen;rate"; for example, "97;72" gives 97 and 72. The raw strings,
		// not the parsed ints, are shown and passed on to the result.
		int oxygen = Integer.parseInt(values[0]), rate = Integer.parseInt(values[1]);
		tvOxygen.setText(oxygen > 0 ? values[0] : getString(R.string.no_value));
		tvRate.setText(rate > 0 ? values[1] : getString(R.string.no_value));
		// Example: the first positive pair at time t sets steadySince to t, and pairs at t+4s and
		// t+9s change nothing. The first positive pair at or after t+10s moves on using its own
		// values. Any pair with a zero or negative value resets the count.
		if (oxygen <= 0 || rate <= 0) {
			steadySince = 0;
		} else if (steadySince == 0) {
			steadySince = System.currentTimeMillis();
		} else if (System.currentTimeMillis() - steadySince >= STEADY_MILLIS) {
			toResultFragment(values[0], values[1]);
		}
	}

	private void drawWave(Handler handler, Object detail) {
		if (handler != null)
			handler.obtainMessage(0, detail).sendToTarget();
	}

	final void toResultFragment(String oxygen, String rate) {
		Bundle args = new Bundle();
		args.putString("oxygen", oxygen);
		args.putString("rate", rate);
		args.putString("device_id", deviceId);
		mActivity.renderResultFragment(args);
		mActivity.setMeasureCompleted();
	}

	/**
	 * 一次只显示一个提示：again为重新连接（回到连接界面）时reconnect为true，否则重新开始测量；另一按钮退出测量。
	 */
	private void showDialog(String title, String content, String again, final boolean reconnect) {
		// While another dialog is showing, or the activity is finishing, the new prompt is dropped
		// rather than queued.
		if (dialog != null && dialog.isShowing() || mActivity.isFinishing())
			return;
		// The listener reads the dialog field, which is assigned before any of its buttons can be
		// pressed.
		dialog = new ErrorDialog(mActivity, 1, new ErrorDialog.ErrorDialogListener() {

			@Override
			public void restart() {
				dialog.dismiss();
				// Continuing after a device error only rebroadcasts the start command; the
				// steadiness count was already reset when the error arrived.
				if (reconnect)
					mActivity.renderConnectFragment(null);
				else
					sendStartMeasureBroadCast(mActivity.getDevice());
			}

			@Override
			public void exit() {
				dialog.dismiss();
				// Exit finishes the whole measuring activity, not just this fragment.
				mActivity.finish();
			}
		}, title, content, again, getString(R.string.action_exitmeasure)).createDialog();
		dialog.show();
	}

	@Override
	public void popBackStack() {
		// Back is handed to the activity's popBackTip rather than handled here.
		mActivity.popBackTip();
	}
}
