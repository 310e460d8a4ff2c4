/*
 * Reads a typed temperature and, through the confirm button of a custom action bar, validates it
 * and hands the typed text to the host MeasureActivity's result screen. The cancel button and back
 * both finish the whole activity.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.mcloud.kidney.R;

/**
 * 手工录入耳温：确认后以参数"temperatue"进入结果界面。空值与35.0-42.0℃以外的值不接受。
 */
public class EarTemperatureInputFragment extends BluetoothFragment implements View.OnClickListener {

	/**
	 * 可录入的范围，与NumberPickDialogUtil.showDoubleNumberPicker所述的体温选择范围相同
	 */
	private static final float MIN = 35.0F, MAX = 42.0F;

	private MeasureActivity mActivity;
	private EditText etTemperature;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureActivity; it also supplies the person whose name becomes the
		// action bar title.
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
		ImageButton right = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_right);
		right.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		right.setOnClickListener(this);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// When the custom view sits in a Toolbar, its default content insets are cleared so the
		// view spans the full width.
		if (view.getParent() instanceof Toolbar)
			((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_temperature_input, container, false);
		etTemperature = (EditText) view.findViewById(R.id.et_temperature);
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.sellarel.profile.R.id.actionbar_left) {
			popBackStack();
		} else if (v.getId() == com.sellarel.profile.R.id.actionbar_right) {
			toResultFragment();
		}
	}

	final void toResultFragment() {
		// Whitespace is trimmed first, so blank input counts as empty and gets the error toast.
		String value = etTemperature.getText().toString().trim();
		if (TextUtils.isEmpty(value)) {
			ErrorDialogUtil.showErrorToast(mActivity, 13, 11414);
			return;
		}
		float temperature;
		try {
			temperature = Float.parseFloat(value);
		} catch (NumberFormatException e) {
			// Text that is not a number becomes -1, which is below MIN, so it takes the
			// out-of-range path.
			temperature = -1;
		}
		// The bounds are inclusive: 35.0 and 42.0 pass, while 42.1 fails. A rejected value clears
		// the field and shows the range.
		if (temperature < MIN || temperature > MAX) {
			Toast.makeText(mActivity, getString(R.string.temperature_out_of_range, MIN, MAX), Toast.LENGTH_SHORT).show();
			etTemperature.setText("");
			return;
		}
		mActivity.setMeasureType("input");
		Bundle args = new Bundle();
		// The trimmed text is passed as typed, not the parsed float, so "36.50" arrives as
		// "36.50". The measure type is set to "input" before this.
		args.putString("temperatue", value);
		mActivity.renderResultFragment(args);
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void popBackStack() {
		// Back closes the activity rather than popping a fragment.
		mActivity.finish();
	}
}
