/*
 * Shows the screen a user sees before a fetal heart measurement, driven by the host
 * MeasureActivity's audio_state. When the state is 2 it asks the user to insert the device and
 * disables start. When it is 4 it shows the measuring posture and enables start. onActivityCreated
 * syncs the view with the current state, starts device discovery when the state is -1, and sends
 * male accounts to a refusal screen. onStart holds a wake lock until onDestroy, installs a custom
 * action bar and calls open() on the activity. Each message from the Bluetooth base class re-reads
 * audio_state and refreshes the view.
 */
package com.sellarel.cloud.measure.fetalheart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.Constants;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.RefuseMeausreFetalDialogActivity;
import com.sellarel.cloud.setting.SettingChangePregnantActivity;
import com.sellarel.framework.Log;
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

/**
 * 胎心连接Fragment
 */
public class FetalHeartConnectFragment extends BluetoothFragment implements View.OnClickListener {
	MeasureActivity attachActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is not a MeasureActivity; the rest of the
		// fragment depends on this field.
		attachActivity = (MeasureActivity) activity;
	}

	@Override
	protected void initActionBar() {
		ActionBar mActionBar = attachActivity.getSupportActionBar();
		// 强制为横向充满
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		// The view is inflated with no parent, so the ActionBar layout params passed to
		// setCustomView decide its size.
		View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

		TextView tv = (TextView) customView.findViewById(R.id.actionbar_title);
		tv.setTextColor(getResources().getColorStateList(com.sellarel.mcloud.kidney.R.color.selector_share_white_font));
		tv.setText(attachActivity.getPerson().getDisplayName());

		ImageButton imgbtn = (ImageButton) customView.findViewById(R.id.actionbar_left);
		imgbtn.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		imgbtn.setOnClickListener(this);

		mActionBar.setCustomView(customView, layout);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);

		// Clears the toolbar's default content insets so the full-width custom view starts at the
		// edge; the custom view's parent is cast to Toolbar and must be one.
		if (mActionBar.getCustomView() != null && mActionBar.getCustomView().getParent() != null)
			((Toolbar) mActionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
	}

	private View view;
	private ImageView imgFhr;
	private Button btnStart;
	private TextView tvHint;
	private TextView tvVersion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_fhr_connect, container, false);
		// 初始化控件
		btnStart = (Button) view.findViewById(com.sellarel.mcloud.kidney.R.id.btn_fetalheart_start);
		imgFhr = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.fhr_img);
		tvHint = (TextView) view.findViewById(com.sellarel.subscribe.R.id.tv_hint);
		tvVersion = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.constans_version);
		// 显示软件版本
		tvVersion.setText(Constants.V_BLOODFETAL);

		view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_user_guide).setOnClickListener(this);

		btnStart.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateViewByAudioState();
		comeBackDealWith();
		PregnantPrompt();
	}

	/**
	 * Only states 2 and 4 change the view; 0, 1, 3 and any other value leave the current image,
	 * hint and button state as they are.
	 */
	public void updateViewByAudioState() {
		switch (attachActivity.audio_state) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			fillConnectView(false);
			break;
		case 3:
			break;
		case 4:
			fillConnectView(true);
		default:
			break;
		}
	}

	/**
	 * 根据audio_state的状态填充连接界面
	 * 
	 * @param b
	 */
	private void fillConnectView(boolean b) {
		// True means the device is ready: it enables start and closes the error dialog if it is
		// open; false means the device is not inserted and start is disabled.
		if (b) {
			imgFhr.setBackgroundResource(com.sellarel.mcloud.kidney.R.drawable.pic_fetal_correct_posture);
			tvHint.setText(com.sellarel.mcloud.kidney.R.string.please_measure_the_correct_posture);
			btnStart.setEnabled(true);
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
		} else {
			imgFhr.setBackgroundResource(com.sellarel.mcloud.kidney.R.drawable.pic_fetal_insert_device);
			tvHint.setText(com.sellarel.mcloud.kidney.R.string.measure_fhr_insert_in);
			btnStart.setEnabled(false);
		}
	}

	/**
	 * For 0 this does nothing, for -1 it starts discovery for the activity's device, and any other
	 * value refreshes the view through updateViewByAudioState.
	 */
	private void comeBackDealWith() {
		if (attachActivity.audio_state == 0) {
			// TODO 显示的界面提示没有接入耳机
		} else if (attachActivity.audio_state != 0 && attachActivity.audio_state != -1) {
			// 说明监听器已经继续工作
			// 并且 是在连接界面，更新视图即可
			updateViewByAudioState();
		} else if (attachActivity.audio_state == -1)
			sendStartDiscover(attachActivity.getDevice());

	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with releaseWakeLock in onDestroy, so the screen stays awake for as long as this
		// fragment exists.
		WakeLockUtil.acquireWakeLock();
		initActionBar();
		attachActivity.open();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		WakeLockUtil.releaseWakeLock();
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 接受广播服务的消息，处理胎心音频模块反馈的数据
	 */
	@Override
	public void handleMessage(Message msg) {
		Log.i("msg:", "what:" + msg.what + ",arg1" + msg.arg1 + ",arg2:" + msg.arg2 + ",obj:" + msg.obj);
		// Only arg1 1007 is acted on, by counting it in headsetFlag; the view refresh reads
		// audio_state from the activity, not from the message.
		switch (msg.arg1) {
		case 1007:
			headsetFlag++;
			break;
		default:
			break;
		}
		updateViewByAudioState();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			// Leaves the measurement by finishing the activity, through the popBackStack override
			// below.
			popBackStack();
			break;
		case com.sellarel.mcloud.kidney.R.id.tv_user_guide:// 进入使用帮助界面
			attachActivity.getMeasureProxy().gotoGuideView(getActivity());
			break;
		// Navigation to measuring happens only in state 4, so a click in any other state does
		// nothing even if the button is enabled.
		case com.sellarel.mcloud.kidney.R.id.btn_fetalheart_start:
			// 根据当前工作状态进行衔接界面
			if (attachActivity.audio_state == 4)
				attachActivity.renderMeasureFragment(null);
			break;
		default:
			break;
		}
	}

	/**
	 * Shared with fillConnectView, which dismisses it once the device is ready; isError stops the
	 * error dialog being shown again until restart clears the flag.
	 */
	Dialog dialog;
	boolean isError = false;

	@Deprecated
	private void initPopupWindow(String title, String message) {
		// The dialog is built once and reused, so the title and message of later calls have no
		// effect once it exists.
		if (dialog == null)
			dialog = new ErrorDialog(attachActivity, 1, new ErrorDialog.ErrorDialogListener() {

				@Override
				public void restart() {
					isError = false;
					dialog.dismiss();
				}

				@Override
				public void exit() {
					dialog.dismiss();
					attachActivity.finish();
				}
			}, title, message, getString(com.sellarel.mcloud.kidney.R.string.alert_restart), getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure)).createDialog();

	}

	@Deprecated
	private void showPopupWindow(String title, String message) {
		if (!isError) {
			isError = true;
			// The dialog is shown only while the activity is not finishing; isError is set even
			// when it is not shown.
			if (!attachActivity.isFinishing()) {
				if (dialog == null)
					initPopupWindow(title, message);
				dialog.show();
			}
		}

	}

	private int headsetFlag = 0;

	/*------------------------------怀孕模式
	 * 操作----------------------------------------------------------------------------------*/

	private void showPrePregnantPrompt(int msgId) {
		// Not cancelable, so the user must pick a button; "set" opens
		// SettingChangePregnantActivity, and cancel only dismisses because its listener is null.
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(getString(com.sellarel.mcloud.kidney.R.string.fhr_title)).setMessage(msgId)
				.setPositiveButton(getString(com.sellarel.mcloud.kidney.R.string.fhr_set), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getActivity(), SettingChangePregnantActivity.class);
						getActivity().startActivity(intent);
					}
				}).setNegativeButton(getString(com.sellarel.mcloud.kidney.R.string.public_cancle), null).setCancelable(false).create();
		dialog.show();

	}
	
	
	/**
	 * 
	 * TODO<如果用户为男性，则给出禁止使用的说明>
	 */
	private void PregnantPrompt(){
		// A null result counts as not male, so measuring goes on; for a male account the refusal
		// screen starts and the host activity finishes.
		Boolean isCurrentUserMale = AccountProxy.getInstance().getCurrentAccount().isMale();
		if (isCurrentUserMale != null && isCurrentUserMale) {
			Intent intent = new Intent(getActivity(), RefuseMeausreFetalDialogActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		}
		
	}

	/*-----------------------------------------------------------------------------------------------------------------------------*/

	@Override
	public void popBackStack() {
		// Finishes the whole activity instead of popping a fragment back stack.
		attachActivity.finish();
	}
}
