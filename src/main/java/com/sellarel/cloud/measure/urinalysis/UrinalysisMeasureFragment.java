/*
 * Runs one urine test screen, driven by messages that reach handleMessage. onStart asks the
 * activity to query the device and takes a wake lock, which is released when the view is
 * destroyed. deviceID is saved from the state reply and read when the levels arrive, so the result
 * only carries an id if the state reply came first.
 */
package com.sellarel.cloud.measure.urinalysis;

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
import com.sellarel.profile.R;
import com.sellarel.widget.ErrorDialog;

/**
 * Reads a strip on the urine analyser. On start it asks the analyser's state (command 1, whose
 * reply carries the device id); an idle analyser is told to test (command 2), which answers
 * status 1 while testing and status 0 with the 11 levels "LEU,NIT,UBG,PRO,PH,BLD,SG,KET,BIL,GLU,VC"
 * once done. The levels go to the result screen as "result" (int[11]) with "device_id".
 */
public class UrinalysisMeasureFragment extends BluetoothFragment implements View.OnClickListener {

	/**
	 * Set in onAttach by casting the host, so a host that is not a MeasureActivity fails there
	 * with a ClassCastException.
	 */
	MeasureActivity mActivity;
	private ImageView ivAnim;
	private TextView tvState;
	private String deviceID;
	/**
	 * The error dialog last created, if any. It is kept so a second one is not opened while it
	 * shows, and so it can be dismissed with the view.
	 */
	Dialog dialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureActivity) activity;
	}

	@Override
	protected void initActionBar() {
		// Swaps in a custom action bar: the person's name as title, a cancel image on the left
		// button that leads to popBackStack, and the right button hidden.
		ActionBar bar = mActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		((TextView) customView.findViewById(R.id.actionbar_title)).setText(mActivity.getPerson().getDisplayName());
		ImageButton left = (ImageButton) customView.findViewById(R.id.actionbar_left);
		left.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		left.setOnClickListener(this);
		customView.findViewById(R.id.actionbar_right).setVisibility(View.GONE);
		bar.setCustomView(customView, layoutParams);
		bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		bar.setDisplayShowCustomEnabled(true);
		// Zeroes the Toolbar's content insets so the custom view spans the full width. This only
		// happens once the custom view has a parent, which is cast to Toolbar.
		if (bar.getCustomView() != null && bar.getCustomView().getParent() != null) {
			((Toolbar) bar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_urinalysis_measure, container, false);
		initActionBar();
		ivAnim = (ImageView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.iv_anim);
		tvState = (TextView) rootView.findViewById(com.sellarel.mcloud.kidney.R.id.pressure_connect_textTV);
		// Starts the connecting frame animation, which plays while the screen waits for replies.
		TranslateUtil.frameAnimation(ivAnim, com.sellarel.mcloud.kidney.R.anim.connect_device);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The query sent here opens the exchange; its reply comes back through handleMessage.
		mActivity.query();
		WakeLockUtil.acquireWakeLock();
	}

	@Override
	public void onDestroyView() {
		// Releases the wake lock taken in onStart and dismisses an open error dialog so that it
		// does not outlive the view.
		WakeLockUtil.releaseWakeLock();
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.actionbar_left) {
			popBackStack();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Only the pair what 512 with arg1 1014 brings up the connection error dialog; other 512
		// messages are ignored.
		if (msg.what == 512 && msg.arg1 == 1014) {
			showErrorDialog();
		} else if (msg.what == 514 && msg.arg1 == 1) {
			// arg1 1 is the state reply: obj holds the device id and arg2 the state, where 0
			// starts a test.
			deviceID = (String) msg.obj;
			// an analyser already testing sends its levels without being told
			if (msg.arg2 == 0) {
				mActivity.measure();
			}
		} else if (msg.what == 514 && msg.arg1 == 2) {
			// arg1 2 is the test reply. arg2 1 switches the text to measuring, arg2 0 with levels
			// moves to the result, and arg2 0 without obj is ignored.
			if (msg.arg2 == 1) {
				tvState.setText(com.sellarel.mcloud.kidney.R.string.uls_measuring);
			} else if (msg.arg2 == 0 && msg.obj != null) {
				toResultFragment((String) msg.obj);
			}
		}
	}

	private void toResultFragment(String levels) {
		// Splits the comma list and parses each trimmed item in order, so " 1, 0,2" gives {1, 0,
		// 2}. The array length follows the item count, and any item that is not a number makes
		// parseInt throw.
		String[] items = levels.split(",");
		int[] result = new int[items.length];
		for (int i = 0; i < items.length; i++) {
			result[i] = Integer.parseInt(items[i].trim());
		}
		Bundle data = new Bundle();
		data.putIntArray("result", result);
		data.putString("device_id", deviceID);
		mActivity.renderResultFragment(data);
	}

	private void showErrorDialog() {
		// Nothing happens while the activity is finishing or a dialog is already showing, so
		// repeated error messages open only one dialog.
		if (mActivity.isFinishing() || (dialog != null && dialog.isShowing())) {
			return;
		}
		// Restart dismisses the dialog and renders the connect screen with null data; exit
		// dismisses it and finishes the activity.
		dialog = new ErrorDialog(mActivity, 1, new ErrorDialog.ErrorDialogListener() {

			@Override
			public void restart() {
				dialog.dismiss();
				mActivity.renderConnectFragment(null);
			}

			@Override
			public void exit() {
				dialog.dismiss();
				mActivity.finish();
			}
		}, getString(com.sellarel.mcloud.kidney.R.string.bluetooth_connection_error),
				getString(com.sellarel.mcloud.kidney.R.string.bluetooth_disconnect),
				getString(com.sellarel.mcloud.kidney.R.string.reconnect),
				getString(com.sellarel.mcloud.kidney.R.string.action_exitmeasure)).createDialog();
		dialog.show();
	}

	@Override
	public void popBackStack() {
		// Back, including the cancel button, goes through the activity's popBackTip instead of
		// popping the fragment directly.
		mActivity.popBackTip();
	}
}
