/*
 * The ear thermometer connect screen reacts to the host activity's audio_state. onStart and every
 * handler message recheck that state. When the audio device connects, the screen moves to
 * measuring once, guarded by the measuring flag. States 2 and -1 open one error dialog that offers
 * to reconnect or to exit. The title, the left and right action buttons and the guide link open
 * the contact picker, close the activity, open manual input and open the guide.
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
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;

/**
 * 耳温计连接界面：提示插入耳温计，音频设备连接成功（audio_state 4）后进入测量界面；拔出或出错时提示重新连接。
 */
public class EarTemperatureConnectFragment extends BluetoothFragment implements View.OnClickListener {

	private MeasureActivity attachActivity;
	/**
	 * The last error dialog. It stays set after it is dismissed, so the isShowing check decides
	 * whether a new one may open.
	 */
	private Dialog dialog;
	/**
	 * Set once the screen has moved to measuring. Later state changes are then ignored, so
	 * renderMeasureFragment is not called twice.
	 */
	private boolean measuring;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		attachActivity = (MeasureActivity) activity;
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = attachActivity.getSupportActionBar();
		View view = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(attachActivity.getPerson().getDisplayName());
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
		if (view.getParent() instanceof Toolbar)
			((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_temperature_connect, container, false);
		view.findViewById(R.id.tv_user_guide).setOnClickListener(this);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The state is checked again on every start, since it may have changed while the fragment
		// was stopped.
		updateViewByAudioState();
	}

	@Override
	public void handleMessage(Message msg) {
		// Every message triggers a recheck, whatever it contains.
		updateViewByAudioState();
	}

	private void updateViewByAudioState() {
		// Also skipped when the fragment is not added, since the dialog and navigation need the
		// attached activity.
		if (measuring || !isAdded())
			return;
		switch (attachActivity.audio_state) {
		case 4:
			measuring = true;
			// The error dialog is closed first, so it does not stay over the measure view.
			if (dialog != null)
				dialog.dismiss();
			attachActivity.renderMeasureFragment(null);
			break;
		// Only states 2 and -1 show the error; any other state leaves the screen as it is.
		case 2:
		case -1:
			showError();
			break;
		default:
			break;
		}
	}

	private void showError() {
		// Returns if the activity is finishing, or if an earlier dialog is still showing, so
		// dialogs never stack.
		if (attachActivity.isFinishing() || dialog != null && dialog.isShowing())
			return;
		dialog = new ErrorDialog(attachActivity, 1, new ErrorDialog.ErrorDialogListener() {

			@Override
			public void restart() {
				dialog.dismiss();
				// After the dialog closes, discovery starts again, and a later error may open a
				// new dialog.
				sendStartDiscover(null);
			}

			@Override
			public void exit() {
				dialog.dismiss();
				popBackStack();
			}
		}, getString(R.string.bluetooth_connection_error), getString(R.string.ear_audio_disconnect),
				getString(R.string.reconnect), getString(R.string.action_exitmeasure)).createDialog();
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
		} else if (id == R.id.tv_user_guide) {
			attachActivity.getMeasureProxy().gotoGuideView(getActivity());
		}
	}

	@Override
	public void popBackStack() {
		attachActivity.finish();
	}
}
