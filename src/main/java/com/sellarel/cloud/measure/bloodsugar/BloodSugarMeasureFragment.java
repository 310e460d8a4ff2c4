/*
 * Drives one blood-sugar measurement screen: it starts a measurement when the fragment starts,
 * then reacts to Bluetooth messages delivered to handleMessage. Status messages are routed to
 * resultHandlerByState, which switches animations, raises error dialogs, or on a finished reading
 * parses the value and passes it to the result fragment through the hosting MeasureActivity. Error
 * dialogs share the lastDialogType/currentDialogType pair: each case sets currentDialogType before
 * calling showPopupWindow, and initDialog resets both so the same error can be shown again. A wake
 * lock is held from onStart until the view is destroyed.
 */
package com.sellarel.cloud.measure.bloodsugar;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.util.TranslateUtil;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.framework.Log;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

public class BloodSugarMeasureFragment extends BluetoothFragment implements View.OnClickListener {

	private static final String TAG = BloodSugarMeasureFragment.class.getSimpleName();

	/**
	 * Sentinel meaning no dialog type is recorded; showPopupWindow refuses to show a dialog while
	 * currentDialogType still holds it.
	 */
	private static final int INITDIALOGTYPE = -268435457;
	/**
	 * Type of the last dialog request, kept so that a repeated request of the same type does not
	 * stack a second dialog.
	 */
	private int lastDialogType = INITDIALOGTYPE;
	private int currentDialogType = INITDIALOGTYPE;

	private ImageView sugarAnim;
	private TextView tvSugarInsert, tvSugarFront;

	private View rootView;
	/**
	 * Most recently shown error dialog, dismissed by the listeners and when a measurement
	 * finishes.
	 */
	Dialog dialog;

	MeasureActivity mActivity;

	/**
	 * Filled from a message with what == 1 and sent to the result fragment as "device_id"; stays
	 * null if that message never arrives.
	 */
	private String deviceID;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// initActionBar and every other method use this reference, so onAttach must run before
		// onCreateView; the cast fails for any host that is not a MeasureActivity.
		this.mActivity = (MeasureActivity) activity;
	}

	@Override
	protected void initActionBar() {
		// Replaces the action bar content with a custom layout: the person's name as title, a
		// cancel button that leaves and an add button that opens the input fragment, both handled
		// by onClick.
		ActionBar bar = mActivity.getSupportActionBar();
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;
		int gravity = Gravity.CENTER;

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(width, height, gravity);

		View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

		TextView tvTitel = (TextView) customView.findViewById(R.id.actionbar_title);
		tvTitel.setText(mActivity.getPerson().getDisplayName());

		ImageButton left = (ImageButton) customView.findViewById(R.id.actionbar_left);
		left.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		left.setOnClickListener(this);

		ImageButton right = (ImageButton) customView.findViewById(R.id.actionbar_right);
		right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.actionbar_icon_add);
		right.setOnClickListener(this);

		bar.setCustomView(customView, layoutParams);

		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		// 去掉Toolbar的内边距
		if (bar.getCustomView() != null && bar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) bar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodsugar_measure, container, false);
		// Called here rather than in onAttach because it inflates views through getActivity and
		// the action bar must be ready.
		initActionBar();
		sugarAnim = (ImageView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.device_sugar);
		tvSugarInsert = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_sugar_insert);
		tvSugarFront = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_sugar_front);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each start, including a return from the background, asks the activity to begin a new
		// measurement and resets the hint to the insert-strip animation.
		sendBloodSugarMeasure();
		testPaperAnim();
        WakeLockUtil.acquireWakeLock();
	}

    @Override
    public void onDestroyView() {

        // Releases the lock taken in onStart before the superclass tears the view down.
        WakeLockUtil.releaseWakeLock();

        super.onDestroyView();
    }

    @Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.actionbar_left:
			popBackStack();
			break;
		case R.id.actionbar_right:
			// A null argument opens the input fragment with no preset data.
			mActivity.renderInputFragment(null);
			break;
		}
	}

	@Override
	public void handleMessage(Message message) {
		Log.w(TAG, ">>>#handler-->what:" + message.what + "--arg1:" + message.arg1 + "---arg2:" + message.arg2 + "--" + (String) message.obj);
		// Only a message with what == 1 carries the device id; it is stored before the switch so a
		// later result can include it.
		if (message.what == 1) {
			deviceID = (String) message.obj;
		}
		switch (message.what) {
		case 512:
			// Codes 1007 and 1014 raise the same reconnect dialog but record different dialog
			// types, so one directly after the other shows a second dialog.
			switch (message.arg1) {
			case 1007:
				currentDialogType = 1007;
				showPopupWindow(1, getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error), getString(com.sellarel.mcloud.kidney.R.string.sugar_bluetooth_disconnect), getString(com.sellarel.mcloud.kidney.R.string.reconnect),
						getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure), reconnectListener);
				break;
			case 1014:
				currentDialogType = 1014;
				showPopupWindow(1, getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error), getString(com.sellarel.mcloud.kidney.R.string.sugar_bluetooth_disconnect), getString(com.sellarel.mcloud.kidney.R.string.reconnect),
						getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure), reconnectListener);
				break;
			default:
				break;
			}
			break;
		case 514:
			// Only the low four bits of arg1 select the device type; for example arg1 = 0x12 gives
			// 2 and is handled here, while any other value is just logged.
			switch (message.arg1 & 0xf) {
			case 2:
				resultHandlerByState(message);
				break;
			default:
				Log.w(TAG, ">>>设备类型出错");
				break;
			}
			break;
		}
	}

	/**
	 * 处理测量返回结果
	 * 
	 * @param message
	 */
	private void resultHandlerByState(Message message) {
		// Only the high nibble of the low byte of arg2 is the state; for example arg2 = 0x53 gives
		// 0x50 = 80, the measurement-finished case.
		int state = message.arg2 & 0xF0;
		String result = (String) message.obj;
		switch (state) {
		case 16:
			// 等待测量
			testPaperAnim();
			break;
		case 32:
			// 抽取血样品
			bloodSamplingAnim();
			break;
		case 80:
			// 测量结束
			Log.d("bloodglucose", "dialog state: " + (dialog == null ? -1 : dialog.isShowing()));
			// Closes any error dialog still open and resets the dialog state so errors in the next
			// measurement are shown again.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				initDialog();
			}
			waitMeausreAnim();
			Log.d("bloodglucose", "detail: " + result);
			if (result.contains("mmol")) {
				// 跳转测量结果页面
				String[] detal = result.split("mmol");
				Log.d("bloodglucose", "split detal: " + detal + "," + (detal == null ? 0 : detal.length));
				if (detal.length < 2 || detal[0].length() <= 0) {
					toResultFragment("", result);
				} else {
					toResultFragment(detal[0], null);
				}
			} else {
				toResultFragment("", result);
			}
			break;
		case 144:
			// 测量失败，测试条被拔出
			testPaperAnim();
			currentDialogType = 144;
			Log.d(TAG, ">>>#BLOODGLUCOSE_TEST_STRIP_REMOVED--" + "currentDialogType:" + currentDialogType + "--lastDialogType:" + lastDialogType);
			showPopupWindow(1, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.sugar_removed), getString(com.sellarel.mcloud.kidney.R.string.alert_restart),
					getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure), restartListener);
			testPaperAnim();
			break;
		case 160:
			// 测量失败，采集量不足
			currentDialogType = 160;
			showPopupWindow(1, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.sugar_collection_less), getString(com.sellarel.mcloud.kidney.R.string.alert_restart),
					getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure), restartListener);
			testPaperAnim();
			break;
		case 176:
			// 测量失败，仪器故障
			currentDialogType = 176;
			showPopupWindow(0, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.sugar_malfunction), getString(com.sellarel.mcloud.kidney.R.string.public_submit), null, reconnectListener);
			testPaperAnim();
			break;
		case 208:
			// 测量失败，仪器故障
			currentDialogType = 176;
			showPopupWindow(0, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.sugar_malfunction), getString(com.sellarel.mcloud.kidney.R.string.public_submit), null, reconnectListener);
			testPaperAnim();
			break;
		case 224:
			// 测量失败，仪器故障
			currentDialogType = 176;
			showPopupWindow(0, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.sugar_malfunction), getString(com.sellarel.mcloud.kidney.R.string.public_submit), null, reconnectListener);
			testPaperAnim();
			break;
		case 240:
			// 测量失败，仪器故障
			currentDialogType = 176;
			showPopupWindow(0, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.sugar_malfunction), getString(com.sellarel.mcloud.kidney.R.string.public_submit), null, reconnectListener);
			testPaperAnim();
			break;
		case 128:
			// 测量失败，测试条已使用
			currentDialogType = 128;
			showPopupWindow(1, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.sugar_measurements_use), getString(com.sellarel.mcloud.kidney.R.string.alert_restart),
					getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure), restartListener);
			testPaperAnim();
			break;
		case 96:
			// 测量失败，结果过高
			currentDialogType = 96;
			showPopupWindow(0, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.sugar_measurements_height), getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure), null,
					finishListener);
			waitMeausreAnim();
			break;
		case 112:
			// 测量失败，结果过低
			currentDialogType = 112;
			showPopupWindow(0, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.sugar_measurements_low), getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure), null,
					finishListener);
			testPaperAnim();
			break;
		case 192:
			// 测量失败，设备电量低
			currentDialogType = 192;
			showPopupWindow(0, getString(com.sellarel.mcloud.kidney.R.string.measure_abnormal), getString(com.sellarel.mcloud.kidney.R.string.ear_low_battery), getString(com.sellarel.mcloud.kidney.R.string.public_submit), null, finishListener);
			testPaperAnim();
			break;
		}

	}

	private void toResultFragment(String result, String orignalMessage) {
		// Ends the measurement and closes the connection through the activity before switching
		// fragments; the Bundle records the current time as the measurement time.
		mActivity.cancelmeasure();
		mActivity.close();
		Bundle data = new Bundle();
		data.putString("blood_sugar", result);
		data.putString("device_id", deviceID);
		data.putLong("measureTime", System.currentTimeMillis());

		// "validity" is only set when the reading could not be parsed, carrying the raw device
		// text instead.
		if (orignalMessage != null) {
			data.putString("validity", orignalMessage);
		}
		mActivity.renderResultFragment(data);
	}

	final void sendBloodSugarMeasure() {
		// Guards against a call before onAttach has stored the activity.
		if (mActivity != null) {
			mActivity.measure();
		}
	}

	/**
	 * 弹出框
	 * */
	private void showPopupWindow(int dialogType, String title, String content, String buttonCenterText, String buttonLeftText, ErrorDialog.ErrorDialogListener mListener) {
		// Does nothing once the activity is finishing. A dialog is created only if the requested
		// type differs from the last one and is not the sentinel; for example two reports of state
		// 160 in a row show one dialog. The type is recorded even when no dialog is shown.
		if (!mActivity.isFinishing()) {
			if (lastDialogType != currentDialogType && currentDialogType != INITDIALOGTYPE) {
				dialog = new ErrorDialog(mActivity, dialogType, mListener, title, content, buttonCenterText, buttonLeftText).createDialog();
				dialog.show();
			} else {
				Log.d(TAG, ">>>lastDialogType:" + lastDialogType + "--currentDialogType:" + currentDialogType);
			}
			lastDialogType = currentDialogType;
		}
	}

	/**
	 * 重置状态
	 * */
	final void initDialog() {
		lastDialogType = INITDIALOGTYPE;
		currentDialogType = INITDIALOGTYPE;
	}

	/**
	 * Restart opens the connect fragment for a new Bluetooth link; exit closes the activity. Both
	 * reset the dialog state first.
	 */
	ErrorDialog.ErrorDialogListener reconnectListener = new ErrorDialog.ErrorDialogListener() {

		@Override
		public void restart() {
			initDialog();
			mActivity.renderConnectFragment(null);
		}

		@Override
		public void exit() {
			initDialog();
			if (dialog != null) {
				dialog.dismiss();
			}
			mActivity.finish();
		}
	};
	/**
	 * Restart dismisses the dialog and asks the device for a new measurement on the same
	 * connection; exit closes the activity.
	 */
	ErrorDialog.ErrorDialogListener restartListener = new ErrorDialog.ErrorDialogListener() {

		@Override
		public void restart() {
			if (dialog != null) {
				dialog.dismiss();
			}
			initDialog();
			sendBloodSugarMeasure();
		}

		@Override
		public void exit() {
			if (dialog != null) {
				dialog.dismiss();
			}
			initDialog();
			mActivity.finish();
		}
	};
	/**
	 * Only used with single-button dialogs (type 0, no left text), so only restart, which closes
	 * the activity, has work to do.
	 */
	ErrorDialog.ErrorDialogListener finishListener = new ErrorDialog.ErrorDialogListener() {

		@Override
		public void restart() {
			if (dialog != null) {
				dialog.dismiss();
			}
			initDialog();
			mActivity.finish();
		}

		@Override
		public void exit() {
		}
	};

	/**
	 * 等待测量
	 */
	private void waitMeausreAnim() {
		// Shows the measuring animation and clears the insert hint while the result is awaited.
		TranslateUtil.TranslatesBloodSugarUtisl(sugarAnim, com.sellarel.mcloud.kidney.R.anim.anim_guideview_pic_bloodsugar_bloodsugarmeasure);
		tvSugarInsert.setText("");
		tvSugarFront.setText(com.sellarel.mcloud.kidney.R.string.bloodsugar_measure_in);
	}

	/**
	 * 插入测试纸
	 */
	private void testPaperAnim() {
		// Shows the insert-strip animation; most error states return to this view so the user can
		// retry.
		TranslateUtil.TranslatesBloodSugarUtisl(sugarAnim, com.sellarel.mcloud.kidney.R.anim.anim_guideview_pic_bloodsugar_dipstick_insertedandremove);
		tvSugarInsert.setText(com.sellarel.mcloud.kidney.R.string.blood_sugar_testpaper_hint);
		tvSugarFront.setText(com.sellarel.mcloud.kidney.R.string.blood_sugar_testpaper_direction);
	}

	/**
	 * 抽取血样品
	 */
	private void bloodSamplingAnim() {
		TranslateUtil.TranslatesBloodSugarUtisl(sugarAnim, com.sellarel.mcloud.kidney.R.anim.anim_guideview_pic_bloodsugar_bloodcollectingsamples);
		tvSugarInsert.setText(com.sellarel.mcloud.kidney.R.string.blood_sugar_bloodSampling_hint);
		tvSugarFront.setText("");
	}

	@Override
	public void popBackStack() {
		// Back navigation is delegated to the activity instead of popping the fragment directly.
		mActivity.popBackTip();
	}

}
