/*
 * Drives the connection screen for a Bluetooth oximeter before a long-term blood-oxygen
 * measurement. Bluetooth events arrive in handleMessage, with msg.what 512 carrying a status in
 * arg1, and switch the screen between a connecting panel, a success panel and an error dialog. On
 * a new view, the host activity's bluetooth_state is read so the same screen is restored. Three
 * java.util.Timer tasks run on background threads and post frame codes to an inner Handler, which
 * changes images on its own thread. isError and the shared dialog field gate the error popups, and
 * a separate dialog lets the user pick a device from the activity's list.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.Constants;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.util.TranslateUtil;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.comp.detect.adapter.ShowDeviceAdapter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.Config;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Requires the host to be a MeasureActivity, because onAttach casts to it and every handler reads
 * its bluetooth_state, device and measure proxy.
 */
public class BloodOxygenLongConnectFragment extends BluetoothFragment
		implements
			View.OnClickListener {

	private TextView tvVersion;

	private ContactPerson person;

	private LayoutInflater inflater;
	private View layout;

	private ImageButton btnInput;

	private LinearLayout llTitle;
	private ImageView titleImage;

	private Button startMeasureBtn;
	private View rootView;
	private LinearLayout connectionLL, successLL;
	ImageView flagIV;
	FrameLayout openDeviceFL;
	ImageView oximeterIV;
	TextView textTV;

	private Timer bluetoothConnectionTimer;
	private TimerTask bluetoothConnectionTask;

	private Timer handSlidingTimer;
	private TimerTask handSlidingTask;

	private Timer openDeviceTimer;
	private TimerTask openDeviceTask;

	MeasureActivity attachActivity;

	Dialog dialog;
	/**
	 * The three values are Handler message codes. connectFlag cycles 0, 1, 2 for the connection
	 * frames. slidingFlag posts 3 once and then -1, which the Handler ignores. openDeviceFlag
	 * stays 5, which starts the fade.
	 */
	int connectFlag = 0;
	int slidingFlag = 3;
	int openDeviceFlag = 5;

	/**
	 * Blocks a second error popup until restart or a new view of this fragment clears it. It is
	 * also set when the view is destroyed so that late callbacks open no dialog.
	 */
	boolean isError = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachActivity = (MeasureActivity) activity;
	}

	private void initData() {
		// initActionBar reads person.getDisplayName, so this must run first; onCreateView calls it
		// before onStart builds the action bar.
		person = attachActivity.getMeasureProxy().getMeasurePerson();
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = attachActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View v = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		llTitle = (LinearLayout) v.findViewById(com.sellarel.profile.R.id.ll_action_title);
		TextView title = (TextView) v.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setTextColor(getResources().getColorStateList(
				R.color.selector_share_white_font));
		// In developer mode, tapping the title opens the measure fragment with no check of the
		// connection state.
		if (Config.isDeveloperMode)
			llTitle.setOnClickListener(this);

		title.setText(person.getDisplayName());

		titleImage = (ImageView) v.findViewById(com.sellarel.profile.R.id.actionbar_iv);

		ImageButton back = (ImageButton) v.findViewById(com.sellarel.profile.R.id.actionbar_left);
		back.setImageResource(R.drawable.personalinformationview_ic_cancel);
		back.setOnClickListener(this);

		btnInput = (ImageButton) v.findViewById(com.sellarel.profile.R.id.actionbar_right);
		// Only a kind with an input view (spot oxygen, not long-term oxygen) offers hand entry.
		if (attachActivity.getMeasureProxy().getInputView(null) != null) {
			btnInput.setImageResource(R.drawable.testresultsview_ic_input);
			btnInput.setOnClickListener(this);
		}

		actionBar.setCustomView(v, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is cast to Toolbar and its insets are zeroed, so the custom bar
		// can span the full width.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initData();
		rootView = inflater.inflate(R.layout.fragment_oxygen_connect,
				container, false);
		connectionLL = (LinearLayout) rootView
				.findViewById(R.id.oxygen_connect_in_ll);
		successLL = (LinearLayout) rootView
				.findViewById(R.id.oxygen_connect_success_ll);
		flagIV = (ImageView) rootView
				.findViewById(R.id.oxygen_connect_flag_iv);
		oximeterIV = (ImageView) rootView
				.findViewById(R.id.device_oxygen_hander);
		textTV = (TextView) rootView.findViewById(R.id.oxygen_connect_textTV);
		tvVersion = (TextView) rootView.findViewById(R.id.constans_version);
		tvVersion.setText(Constants.V_BLOODOXYGEN);
		startMeasureBtn = (Button) rootView
				.findViewById(R.id.oxygen_connect_start_btn);
		openDeviceFL = (FrameLayout) rootView
				.findViewById(R.id.oxygen_open_device_fl);
		rootView.findViewById(R.id.tv_user_guide).setOnClickListener(this);
		// setText replaces the whole text, so each caller appends the activation hint again after
		// setting the main line.
		appendTextTv();
		return rootView;
	}

	final void appendTextTv() {
		textTV.append("\n" + getString(R.string.sbol_blood_oxygen_active));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Dismisses a dialog left over from an earlier view. The field is not cleared here, but
		// showPopupWindow clears it before building a new one.
		if (dialog != null)
			dialog.dismiss();
		startMeasureBtn.setOnClickListener(this);
		// onDestroyView set isError to true, so it is reset here to allow popups on the new view.
		isError = false;
		comeBackDealWith();
	}
	/******************************************************
	 * 展示连接异常的对话框
	 */
	private void initPopupWindow(String title, String content) {

		// The dialog is built only when none exists. showPopupWindow clears the old one first, so
		// each error shows its own title and content.
		if (dialog == null) {
			// Type 1 dialog with two buttons: reconnect runs restart and exit-measurement runs
			// exit.
			dialog = new ErrorDialog(attachActivity, 1, new ErrorDialog.ErrorDialogListener() {

				@Override
				public void restart() {
					dialog.dismiss();

					// Resets the frame codes to their first values, so the connection frames start
					// at 01 and the hand slide plays again once the timers restart.
					connectFlag = 0;
					slidingFlag = 3;
					openDeviceFlag = 5;
					isError = false;
					textTV.setText(R.string.measure_connect_open_device_bo);
					appendTextTv();

					flagIV.setImageResource(R.drawable.guideview_connection_01);
					// Stops any measurement before discovery restarts. Discovery is skipped if the
					// fragment is no longer attached, but the timers still start.
					sendStopMeasure();
					if(getActivity() != null)
						sendStartDiscover(attachActivity.getDevice());
					startHandSlidingTimer();
					startOpenDeviceTimer();
				}

				@Override
				public void exit() {
					dialog.dismiss();
					attachActivity.finish();
				}
			}, title, content, getString(R.string.reconnect), getString(R.string.action_exitmeasure)).createDialog();
		}

	}

	/**
	 * 展示连接异常的对话框
	 *
	 * @param title
	 * @param content
	 */
	private void showPopupWindow(String title, String content) {
		// Set before anything else, so callbacks that arrive while the dialog is up open no second
		// popup. stopTimer halts every animation.
		isError = true;
		stopTimer();
		// When the activity is not active, no dialog is shown but isError stays true, so later
		// errors stay silent until onActivityCreated or restart clears the flag.
		if (attachActivity != null && attachActivity.isActive) {
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (dialog == null) {
				initPopupWindow(title, content);
			}
			dialog.show();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// The wake lock is acquired here and released in onStop, so it is held only while the
		// fragment is started.
		WakeLockUtil.acquireWakeLock();
		initActionBar();
	}

	@Override
	public void onStop() {
		WakeLockUtil.releaseWakeLock();
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		stopTimer();

		isError = true;

		if (dialog != null) {
			dialog.dismiss();
		}

		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.sellarel.profile.R.id.actionbar_left :
				attachActivity.finish();

				break;
			case R.id.oxygen_connect_start_btn :
				// Measuring starts only in state 2, the state that updateViewByBluetoothState maps
				// to receiverDeviceConnected.
				if (attachActivity.bluetooth_state == 2) {
					attachActivity.renderMeasureFragment(null);
				}
				break;
			case com.sellarel.profile.R.id.actionbar_right :
				// 跳转到手动输入界面
				attachActivity.setMeasureType("input");
				attachActivity.renderInputFragment(null);
				break;
			case R.id.tv_user_guide :
				attachActivity.getMeasureProxy().gotoGuideView(getActivity());
				break;
			case com.sellarel.profile.R.id.ll_action_title :

				attachActivity.renderMeasureFragment(null);
				break;
			default :
				break;
		}
	}

	/**
	 * 界面重新切换时状态处理
	 */
	private void comeBackDealWith() {
		// State 0 only starts the animations. States -1, 4 and 5 also restart discovery and clear
		// isError. Any other state redraws through updateViewByBluetoothState; for example,
		// returning in state 2 shows the success panel.
		if (attachActivity.bluetooth_state == 0) {

			startHandSlidingTimer();
			startOpenDeviceTimer();
		} else if (attachActivity.bluetooth_state == -1
				|| attachActivity.bluetooth_state == 4
				|| attachActivity.bluetooth_state == 5) {
			sendStartDiscover(attachActivity.getDevice());
			startHandSlidingTimer();
			startOpenDeviceTimer();

			isError = false;
		} else {

			updateViewByBluetoothState();
		}

	}

	private void updateViewByBluetoothState() {
		// Maps bluetooth_state to the same receivers as the live callbacks: 3 found, 2 connected,
		// -1 connect error, 4 disconnected, 5 not found, 6 no Bluetooth support. Other values
		// change nothing.
		switch (attachActivity.bluetooth_state) {

			case 3 :
				receiverDeviceFound();

				break;
			case 2 :
				receiverDeviceConnected();

				break;

			case -1 :
				receiverDeviceConnectError();

				break;

			case 4 :
				receiverDeviceDisconnected();

				break;

			case 5 :
				receiverDeviceNotFound();

				break;
			case 6 :
				receiverNotSupportBluetooth();
				break;
			default :
				break;
		}
	}

	@SuppressLint("NewApi")
	private void receiverDeviceFound() {

		// Stops the hand and open-device animations, then starts the connection timer, which
		// cycles the three connection frames.
		stopTimer();
		textTV.setText(R.string.measure_connect_open_device_in);
		appendTextTv();
		startBluetoothConnectionTimer();
		openDeviceFL.setVisibility(View.VISIBLE);
		// Full opacity is set only when isNewAPI reports the HONEYCOMB_MR2 level, which guards the
		// View.setAlpha call.
		if (CloudApplication.isNewAPI(Build.VERSION_CODES.HONEYCOMB_MR2)) {
			openDeviceFL.setAlpha(1);
		}
	}

	private void receiverDeviceConnected() {
		stopTimer();

		// Enables the start button and swaps the connecting panel for the success panel.
		startMeasureBtn.setEnabled(true);
		successLL.setVisibility(View.VISIBLE);
		connectionLL.setVisibility(View.GONE);
	}

	/**
	 * 其他设备连入返回码处理
	 */
	private void receiverOtherDeviceConnected() {
		// Like the other failure receivers, it shows the connecting panel, disables start and
		// opens a popup only while isError is false.
		connectionLL.setVisibility(View.VISIBLE);
		successLL.setVisibility(View.GONE);

		startMeasureBtn.setEnabled(false);

		if (isError == false) {
			showPopupWindow(getString(R.string.find_other_device),
					getString(R.string.other_device_connected));
		}
	}

	/**
	 * 设置当前为测量状态
	 */
	private void receiverDeviceMeasuring() {

		// Any state from 2 upward opens the measure screen for an offline measurement; states 0
		// and -1 leave this screen as it is.
		if (attachActivity.bluetooth_state >= 2) {
			attachActivity.renderMeasureFragment(null);
		}
	}

	/**
	 * 其他设备测量时返回码处理
	 */
	private void receiverOtherDeviceMeasuring() {
		connectionLL.setVisibility(View.VISIBLE);
		successLL.setVisibility(View.GONE);

		startMeasureBtn.setEnabled(false);

		if (isError == false) {

			showPopupWindow(getString(R.string.find_other_device),
					getString(R.string.other_device_measuring));
		}
	}

	/**
	 * 设置设备连接失败提示
	 */
	private void receiverDeviceConnectError() {
		connectionLL.setVisibility(View.VISIBLE);
		successLL.setVisibility(View.GONE);

		startMeasureBtn.setEnabled(false);

		if (isError == false) {
			showPopupWindow(getString(R.string.bluetooth_connection_failure),
					getString(R.string.bluetooth_connection_mistakes));
		}
	}

	/**
	 * 蓝牙设备断开连接处理
	 */
	private void receiverDeviceDisconnected() {
		successLL.setVisibility(View.GONE);
		connectionLL.setVisibility(View.VISIBLE);
		startMeasureBtn.setEnabled(false);

		// In states 0 and 3, a disconnect only resets the panels and opens no popup.
		if (attachActivity.bluetooth_state != 0
				&& attachActivity.bluetooth_state != 3) {
			if (isError == false) {
				showPopupWindow(getString(R.string.bluetooth_connection_error),
						getString(R.string.bluetooth_disconnect));
			}
		}

	}

	/**
	 * 设备无法找到
	 */
	private void receiverDeviceNotFound() {

		// Only opens the popup and leaves the panels and start button unchanged.
		if (isError == false) {
			showPopupWindow(getString(R.string.not_find_device),
					getString(R.string.bluetooth_no_fond_device));
		}

	}

	/**
	 * 此设备不支持蓝牙
	 */
	private void receiverNotSupportBluetooth() {
		// Type 0 dialog with one button, whose restart callback closes the activity; exit does
		// nothing. It is built without checking isError and replaces whatever the dialog field
		// held.
		dialog = new ErrorDialog(attachActivity, 0, new ErrorDialog.ErrorDialogListener() {

			@Override
			public void restart() {
				dialog.dismiss();
				attachActivity.finish();
			}

			@Override
			public void exit() {

			}
		}, getString(R.string.device_not_support),
				getString(R.string.device_not_support_details),
				getString(R.string.public_submit), null).createDialog();
		dialog.show();

	}

	/**
	 * Shows the open-device frame and replays the fade animation on the given view; the
	 * open-device timer calls this on each tick.
	 */
	final void alpha(View iv) {
		openDeviceFL.setVisibility(View.VISIBLE);
		iv.startAnimation(AnimationUtils.loadAnimation(attachActivity,
				R.anim.anim_open_device_alpha));
	}

	/**
	 * Reuses any existing Timer and task. Timer.schedule throws IllegalStateException if the task
	 * is already scheduled or the timer is cancelled, so stopTimer must run between two starts.
	 */
	final void startHandSlidingTimer() {
		if (handSlidingTimer == null) {
			handSlidingTimer = new Timer();
		}
		if (handSlidingTask == null) {
			handSlidingTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = slidingFlag;
					handler.sendMessage(message);
					// The first tick, at 100 ms, posts 3 and starts the hand slide. Every later
					// tick, each 1600 ms, posts -1, which the Handler ignores.
					if (slidingFlag == 3) {
						slidingFlag = -1;
					}
				}
			};
		}
		handSlidingTimer.schedule(handSlidingTask, 100, 1600);
	}

	final void startOpenDeviceTimer() {
		if (openDeviceTimer == null) {
			openDeviceTimer = new Timer();
		}
		if (openDeviceTask == null) {
			openDeviceTask = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = openDeviceFlag;
					handler.sendMessage(message);
				}
			};
		}
		// The first fade comes at 1600 ms, then one every 800 ms.
		openDeviceTimer.schedule(openDeviceTask, 1600, 800);
	}

	/**
	 * 蓝牙连接,定时器
	 */
	private void startBluetoothConnectionTimer() {
		if (bluetoothConnectionTimer == null) {
			bluetoothConnectionTimer = new Timer();
		}
		if (bluetoothConnectionTask == null) {
			bluetoothConnectionTask = new TimerTask() {

				@Override
				public void run() {
					Message message = new Message();
					message.what = connectFlag;
					handler.sendMessage(message);
					// Trace: post 0, becomes 1; post 1, becomes 2; post 2, set to -1, becomes 0.
					// Frames therefore go 01, 02, 03, 01, and so on, every 800 ms, starting at
					// once.
					if (connectFlag == 2) {
						connectFlag = -1;
					}
					connectFlag++;
				}
			};
		}

		bluetoothConnectionTimer.schedule(bluetoothConnectionTask, 0, 800);
	}

	/**
	 * Cancels each Timer and TimerTask and nulls the fields. A cancelled Timer can take no more
	 * tasks, so the start methods then build new objects.
	 */
	private void stopTimer() {
		if (bluetoothConnectionTimer != null) {
			bluetoothConnectionTimer.cancel();
			bluetoothConnectionTimer = null;
		}
		if (bluetoothConnectionTask != null) {
			bluetoothConnectionTask.cancel();
			bluetoothConnectionTask = null;
		}
		if (handSlidingTimer != null) {
			handSlidingTimer.cancel();
			handSlidingTimer = null;
		}
		if (handSlidingTask != null) {
			handSlidingTask.cancel();
			handSlidingTask = null;
		}

		if (openDeviceTimer != null) {
			openDeviceTimer.cancel();
			openDeviceTimer = null;
		}
		if (openDeviceTask != null) {
			openDeviceTask.cancel();
			openDeviceTask = null;
		}
	}

	/**
	 * Handler() with no argument binds to the Looper of the thread that creates the fragment. The
	 * timer threads post here, so all image changes run on that thread.
	 */
	Handler handler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0 :
					flagIV.setImageResource(R.drawable.guideview_connection_01);
					break;
				case 1 :
					flagIV.setImageResource(R.drawable.guideview_connection_02);
					break;
				case 2 :
					flagIV.setImageResource(R.drawable.guideview_connection_03);
					break;
				/**
				 * 手的晃动的标志
				 */
				case 3 :
					// From the HONEYCOMB level upward, any running animation is cleared and the
					// slide starts from getX. Below that level, the screen x is used, and the
					// slide is skipped when that x is 0.
					if (CloudApplication.isNewAPI(Build.VERSION_CODES.HONEYCOMB)) {
						oximeterIV.clearAnimation();
						TranslateUtil.TranslatesUtil(oximeterIV,
								oximeterIV.getX());
					} else {
						int[] location = new int[2];
						oximeterIV.getLocationOnScreen(location);
						if (location[0] != 0) {
							TranslateUtil.TranslatesUtil(oximeterIV,location[0]);
						}
					}

					break;
				case 5 :
					alpha(openDeviceFL);
					break;

				default :
					break;
			}
		}
	};

	/*********************************************************
	 * 蓝牙的回调方法
	 */
	@Override
	public void handleMessage(Message msg) {
		// The 512 arg1 codes not listed are ignored. 256, 257 and 258 show, refresh and hide the
		// device chooser, and 513 reports a found device.
		switch (msg.what) {
			case 512 :
				switch (msg.arg1) {
					case 1012 : // 蓝牙连接成功
						receiverDeviceConnected();
						break;
					case 1013 : // 蓝牙连接失败
						receiverDeviceConnectError();
						break;
					case 1014 : // 蓝牙连接断开
						receiverDeviceDisconnected();
						break;
					case 1006 : // 蓝牙设备不可见
						receiverDeviceNotFound();
						break;
					case 1015 : // 离线测量
						receiverDeviceMeasuring();
						break;
				}
				break;

			case 256 :
				showDeviceList();
				break;

			case 257 :
				updateDeviceList();
				break;

			case 258 :
				hideDeviceList();
				break;
			case 513 :
				receiverDeviceFound();

				break;
			default :
				break;

		}
	}

	private ShowDeviceAdapter deviceAdapter;

	/**
	 * The layout and list view are inflated again on every call. The first call builds the dialog
	 * through getDeviceDialog; while the dialog exists, later calls refill it and show it again.
	 */
	private void showDeviceList() {
		inflater = (LayoutInflater) attachActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layout = inflater.inflate(R.layout.dialog_list, null);

		mDeviceListView = (ListView) layout.findViewById(R.id.device_list);

		if (mDevListDialog != null) {
			updateDeviceList();
			mDevListDialog.show();
		} else {
			mList = attachActivity.getDeviceList();
			mDevListDialog = getDeviceDialog(mList);
		}
	}

	/**
	 * deviceAdapter is created only in getDeviceDialog, so this needs showDeviceList to have built
	 * the dialog first. The list is cleared and refilled in the order of the activity's names,
	 * duplicates included.
	 */
	private void updateDeviceList() {
		mList = attachActivity.getDeviceList();
		deviceAdapter._list.clear();
		deviceAdapter._list.addAll(Arrays.asList(mList));
		mDeviceListView.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();
		mDeviceListView.invalidate();
	}

	/**
	 * Clears the field so the next 256 message builds a new dialog.
	 */
	private void hideDeviceList() {
		if (mDevListDialog != null) {

			mDevListDialog.dismiss();
			mDevListDialog = null;

		}
	}

	private Dialog mDevListDialog = null;
	private ListView mDeviceListView = null;

	private String[] mList = null;

	/**
	 * The adapter starts with the default name "mCloud-O" and holds a reference to the dialog.
	 * Cancelling by back or by a touch outside closes the activity, so leaving without picking a
	 * device ends the measurement.
	 */
	public Dialog getDeviceDialog(String[] name) {
		deviceAdapter = new ShowDeviceAdapter(attachActivity);
		deviceAdapter.setDefault("mCloud-O");

		deviceAdapter._list.addAll(Arrays.asList(name));

		mDeviceListView.setAdapter(deviceAdapter);
		deviceAdapter.notifyDataSetChanged();

		AlertDialog aleart = new AlertDialog.Builder(attachActivity)
				.setTitle(R.string.use_device_select).setView(layout).create();
		deviceAdapter.setParent(aleart);
		aleart.setCanceledOnTouchOutside(true);

		aleart.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				attachActivity.finish();
			}
		});
		aleart.show();
		return aleart;
	}

	@Override
	public void popBackStack() {
		attachActivity.finish();
	}

}
