/*
 * Lets the user type a body weight, check it, and then either save it as a record or pass it to
 * the result screen. In tester mode it also shows a panel that turns typed body-composition values
 * into state labels and saves them. onCreateView builds the screen: a text watcher cuts the weight
 * to one decimal, and losing focus runs the range check in checkSugar. The "conn" argument picks
 * the flow. Without it, confirm saves through comInput and back finishes the activity; with it,
 * confirm goes through toResultFragment and back returns to the connect screen.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.util.PregantUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.weight.controller.WeightResultController;
import com.sellarel.cloud.widget.ShowDateTimeUtils;
import com.sellarel.framework.Config;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.profile.R;
import com.sellarel.widget.numberpicker.NumberPickerUtil;

import java.util.Calendar;

public class WeightInputFragment extends BluetoothFragment implements View.OnClickListener {

	EditText tvWeight;
	MeasureActivity attachActivity;
	private TextView tvDate, tvTime, tvMeasureHint, tvInputHint;
	private LinearLayout llStartMeasure;
	private String str;
	Float tmp;

	/**
	 * Picked year, month and day, filled by ShowDateTimeUtils and read back by calendar.set in
	 * comInput and toResultFragment.
	 */
	private int[] YMD = new int[3];
	/**
	 * Picked hour in slot 0 and minute in slot 1; only these two slots are read when the
	 * measurement time is built.
	 */
	private int[] HM = new int[3];
	private ScrollView svTest;
	private EditText etTall, etAge, etGender, etBmi, etFat, etMu, etWater, etVFat, etBone, etBmr;
	private TextView tvBMI, tvFat, tvMu, tvWater, tvVFat, tvBone, tvBmr;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes hosting in a MeasureActivity a precondition; any other host throws
		// ClassCastException here.
		attachActivity = (MeasureActivity) activity;
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = attachActivity.getSupportActionBar();
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		LinearLayout llActionTitle = (LinearLayout) view.findViewById(R.id.ll_action_title);
		TextView actionBarTitle = (TextView) view.findViewById(R.id.actionbar_title);
		actionBarTitle.setTextColor(getResources().getColorStateList(
				com.sellarel.mcloud.kidney.R.color.selector_share_white_font));
		String nickName;

		// In supplement mode the title is a fixed string; otherwise it is the measured person's
		// nickname, or empty when no person is set.
		if (attachActivity.getMeasureProxy().getConfig("key_current_supplement", false)) {
			nickName = attachActivity.getResources().getString(
					com.sellarel.mcloud.kidney.R.string.measure_surface_actionbar_title);
		} else {
			String userName = (attachActivity.getMeasureProxy().getMeasurePerson() == null) ? ""
					: attachActivity.getMeasureProxy().getMeasurePerson().getNickname();
			nickName = userName;
		}
		actionBarTitle.setText(nickName);
		ImageView cuover = (ImageView) view.findViewById(R.id.actionbar_iv);
		// The flag defaults to true. When set, the switch-user image is assigned but kept hidden,
		// and the title area gets this fragment as its click listener.
		if (attachActivity.getMeasureProxy().getConfig("key_is_self_enter", true)) {
			cuover.setImageResource(com.sellarel.mcloud.kidney.R.drawable.guideview_ic_cutoveruser);
			cuover.setVisibility(View.GONE);
			llActionTitle.setOnClickListener(this);
		}
		ImageButton mLeftView = (ImageButton) view.findViewById(R.id.actionbar_left);
		mLeftView.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		mLeftView.setOnClickListener(this);

		ImageButton mRightView = (ImageButton) view.findViewById(R.id.actionbar_right);
		mRightView.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
		mRightView.setOnClickListener(this);

		actionBar.setCustomView(view, layout);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Zeroing the toolbar's content insets lets the custom bar span the full width; the cast
		// assumes the custom view's parent is a Toolbar.
		if ((actionBar.getCustomView() != null) && (actionBar.getCustomView().getParent() != null)) {
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_weight_input, container, false);
		tvWeight = (EditText) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_weight);
		tvDate = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_show_date);
		tvTime = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_show_time);
		tvMeasureHint = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_measure_hint);
		llStartMeasure = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.ll_start_measure);
		tvInputHint = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_input_hint);

		ShowDateTimeUtils.initTime(tvDate, tvTime, YMD, HM);

		Bundle bundle = getArguments();
		svTest = (ScrollView) view.findViewById(com.sellarel.mcloud.kidney.R.id.sv_test);
		// A "conn" argument means the screen was opened from the device connection flow. The
		// start-measure button and its hint are then hidden, which later makes onClick choose
		// toResultFragment over comInput.
		if (bundle == null || !bundle.containsKey("conn")) {
			tvMeasureHint.setText(getString(com.sellarel.mcloud.kidney.R.string.add_record_measure_hint,
					getString(com.sellarel.mcloud.kidney.R.string.weight_device)));
			tvInputHint.setText(getString(com.sellarel.mcloud.kidney.R.string.add_record_input_hint,
					getString(com.sellarel.mcloud.kidney.R.string.weight_device)));
		} else {
			llStartMeasure.setVisibility(View.GONE);
			tvMeasureHint.setVisibility(View.GONE);
			tvInputHint.setText(com.sellarel.mcloud.kidney.R.string.add_record_measure_time_hint);

		}
		// The test panel's views are looked up only in tester mode, so etTall and the other test
		// fields stay null otherwise.
		if (Config.isTesterMode) {
			svTest.setVisibility(View.VISIBLE);
			initTestValue(view);
		} else {
			svTest.setVisibility(View.GONE);
		}
		tvWeight.addTextChangedListener(new TextWatcher() {
			// Guards against re-entry, because tvWeight.setText below fires afterTextChanged again
			// on the same watcher.
			boolean isChanged = false;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!isChanged) {
					String result = s.toString();
					isChanged = true;
					boolean valistion = false;
					// keep at most one digit after the decimal point
					for (int i = result.length() - 1; i >= 0; i--) {
						if ('.' == result.charAt(i) && i == result.length() - 3) {
							result = result.substring(0, i + 1 + 1);
							if (result.endsWith(".")) {
								result = result.substring(0, i + 1);
							}
							valistion = true;
							break;
						}
					}
					if (valistion) {
						tvWeight.setText(result);

					}
					isChanged = false;
				}
			}
		});
		tvWeight.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Leaving the field validates at once, so an out-of-range value is cleared
					// before the user reaches the confirm button.
					checkSugar();
				}
			}
		});
		return view;
	}

	/**
	 * Returns true when the weight must not be used: empty text, an unparsable number (toast
	 * only), or a value outside 2 to 149.9 (toast and field cleared). For example 150 is rejected
	 * and cleared, while 2 and 149.9 pass.
	 */
	final boolean checkSugar() {
		boolean isInvaild = true;
		if (!TextUtils.isEmpty(tvWeight.getText().toString())) {
			try {
				Float weightValue = Float.parseFloat(tvWeight.getText().toString());
				if (weightValue < 2 || weightValue > 149.9) {
					Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.weight_not_pass_max_value,
							Toast.LENGTH_SHORT).show();
					tvWeight.setText("");
				} else {
					isInvaild = false;
				}
			} catch (Exception e) {
				Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.ille_input, Toast.LENGTH_SHORT)
						.show();
			}
		}

		return isInvaild;
	}

	private void initTestValue(View v) {
		etTall = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_tall);
		etAge = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_age);
		etGender = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_gender);
		etBmi = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_bmi);
		etFat = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_fat);
		etMu = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_muscle);
		etWater = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_water);
		etVFat = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_v_fat);
		etBone = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_bone);
		etBmr = (EditText) v.findViewById(com.sellarel.mcloud.kidney.R.id.et_bmr);

		tvBMI = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_value_bmi);
		tvFat = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_value_fat);
		tvMu = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_value_muscle);
		tvWater = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_value_water);
		tvVFat = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_value_v_fat);
		tvBone = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_value_bone);
		tvBmr = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_value_bmr);
		View btn_ok = v.findViewById(com.sellarel.mcloud.kidney.R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showValue();
			}
		});
	}

	/**
	 * Turns any unparsable or null text into 0 rather than throwing, so blank test fields count as
	 * zero.
	 */
	private Float paseFloat(String value) {
		Float result;
		try {
			result = Float.valueOf(value);
		} catch (Exception e) {
			result = 0f;
		}
		return result;
	}

	final void showValue() {
		String tall = etTall.getText().toString().trim();
		String age = etAge.getText().toString().trim();
		String gender = etGender.getText().toString().trim();
		String bmi = etBmi.getText().toString().trim();
		String fat = etFat.getText().toString().trim();
		String muscle = etMu.getText().toString().trim();
		String water = etWater.getText().toString().trim();
		String vFat = etVFat.getText().toString().trim();
		String bone = etBone.getText().toString().trim();
		String bmr = etBmr.getText().toString().trim();
		float[] result = new float[7];
		float h = paseFloat(tall);
		int a = paseFloat(age).intValue();
		boolean isMale = !(paseFloat(gender).intValue() == 0);
		result[0] = paseFloat(fat);
		result[1] = paseFloat(muscle);
		result[2] = paseFloat(water);
		float b = paseFloat(bmi);
		// Divides the BMI field's value by height in metres squared and rounds to one decimal. For
		// example 60 and 170 give 60 / 2.89 = 20.76, then round(207.6) = 208, so 20.8.
		result[3] = Math.round(b / (h * h / 10000) * 10) / (float) 10;
		result[4] = paseFloat(bmr);
		result[5] = paseFloat(bone);
		result[6] = paseFloat(vFat);

		// The raw BMI field value goes here unrounded, unlike result[3].
		float[] uConst = new float[] { a, h, paseFloat(bmi) };
		int[] resultState = WeightRule.getState(result, uConst, isMale);
		// State codes index the label arrays offset by 1, except BMR and visceral fat, which are
		// offset by 2 because their lowest code is taken as 2.
		tvFat.setText("" + WeightEntity.stateBodyFat[resultState[0] - 1]);
		tvWater.setText("" + WeightEntity.stateBodyWater[resultState[2] - 1]);
		tvMu.setText("" + WeightEntity.stateMuContent[resultState[1] - 1]);
		tvBMI.setText(WeightEntity.stateBMI[resultState[3] - 1] + "--" + result[3]);
		tvBmr.setText("" + WeightEntity.stateBMR[resultState[4] - 2]);
		tvBone.setText("" + WeightEntity.stateBoneContent[resultState[5] - 1]);
		tvVFat.setText("" + WeightEntity.stateVFat[resultState[6] - 2]);

		WeightResultController controller = new WeightResultController();
		// Eight values in the order createWeightByValue receives in comInput: the BMI field first,
		// then fat, muscle, water, computed BMI, BMR, bone and visceral fat from result.
		String[] data = new String[8];
		for (int i = 0; i < data.length; i++) {
			if (i == 0) {
				data[0] = paseFloat(bmi) + "";
			} else {
				data[i] = result[i - 1] + "";
			}
		}
		WeightEntity wbp = controller.createWeightByValue(data, System.currentTimeMillis(), isMale, new float[] { a,
						h });
		// Saves with the current time and no callback, so the test panel gets no success or error
		// feedback.
		controller.saveRecord(attachActivity.getPerson(), wbp, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Listeners are attached here, after onCreateView has assigned these views.
		tvDate.setOnClickListener(this);
		tvTime.setOnClickListener(this);
		llStartMeasure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			popBackStack();
			break;
		case R.id.actionbar_right:
			// Hides the soft keyboard first, which also moves focus off the weight field.
			attachActivity.keyBoardCancel();
			// A visible start-measure button means no "conn" argument: the weight is saved
			// directly. Otherwise it is handed to the result screen.
			if (llStartMeasure.getVisibility() == View.VISIBLE)
				comInput();
			else
				toResultFragment();
			break;
		case com.sellarel.mcloud.kidney.R.id.tv_show_date:
			showDate();
			break;
		case com.sellarel.mcloud.kidney.R.id.tv_show_time:
			showTime();
			break;
		case com.sellarel.mcloud.kidney.R.id.tv_weight:
			showWeightDialog(tvWeight);
			break;
		case com.sellarel.mcloud.kidney.R.id.ll_start_measure:
			attachActivity.renderConnectFragment(null);
			break;
		default:
			break;
		}
	}

	private void showTime() {
		ShowDateTimeUtils.showTime(getActivity(), tvTime, null, YMD, HM);
	}

	private void showDate() {
		ShowDateTimeUtils.showDate(getActivity(), tvDate, tvTime, YMD, HM);
	}

	private void showWeightDialog(final TextView view) {
		// The picker starts from this fixed string, split at the point into 60 and 0, not from the
		// field's current text. The integer wheel runs 2 to 149 and the decimal wheel 0 to 9.
		String value = "60.0";
		int index = value.indexOf(".");
		int current = Integer.valueOf(value.substring(0, index));
		int current2 = Integer.valueOf(value.substring(index + 1, index + 2));
		NumberPickerUtil.showDivideNumberPicker(getActivity(), current, 2, 149,
				current2, 0, 9, "设置体重", "kg",
				new NumberPickerUtil.onDialogChooseListener() {

					@Override
					public void onConfirm(Object object) {
						view.setText((String) object);
					}

					@Override
					public void onCancel() {

					}
				});
	}

	private void comInput() {
		// Sent before any validation, so a rejected entry still leaves the measurement paused.
		sendPauseMeasure();
		Calendar calendar = Calendar.getInstance();
		// Seconds and milliseconds keep the current clock values, because only year through minute
		// are set.
		calendar.set(YMD[0], YMD[1], YMD[2], HM[0], HM[1]);
		String weightValue = tvWeight.getText().toString();
		if (TextUtils.isEmpty(weightValue)) {
			Toast.makeText(getActivity(), "体重数据不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The text is not empty at this point, so true means out of range or unparsable;
			// checkSugar has already shown the toast.
			if (checkSugar()) {
				return;
			}
			// Pads the weight with seven zero fields. For example "65.5" splits into eight
			// entries, "65.5" followed by seven "0.0", the same length as the data array in
			// showValue.
			String[] value = (weightValue + ":0.0:0.0:0.0:0.0:0.0:0.0:0.0").split(":");
			WeightResultController controller = new WeightResultController();
			// An empty height is written back to the person as 165 so it is stored for later. A
			// height that fails to parse falls back to 165 for this record only.
			if (TextUtils.isEmpty(attachActivity.getPerson().getHeight())) {
				attachActivity.getPerson().setHeight("165");
			}
			float height = 165;
			try {
				height = Float.valueOf(attachActivity.getPerson().getHeight());
			} catch (Exception e) {
			}
			int age = 18;
			if (!TextUtils.isEmpty(attachActivity.getPerson().getBirthday())) {
				try {
					// Age is the difference in calendar years only, so a birthday later in the
					// year counts one year too many; any parse failure keeps 18.
					age = Calendar.getInstance().get(Calendar.YEAR)
							- PregantUtil.paseDate(attachActivity.getPerson().getBirthday()).get(Calendar.YEAR);
				} catch (Exception e) {
					age = 18;
				}
			}
			WeightEntity wbp = controller.createWeightByValue(value, calendar.getTimeInMillis(), attachActivity
					.getPerson().getGender(), new float[] { age, height });
			controller.saveRecord(attachActivity.getPerson(), wbp, new ITaskCallback() {
				@Override
				public void onComplete(int returnVal, Object attach) {
					// The callback can arrive after the screen is gone, so it stops when the
					// fragment is detached or the activity is finishing.
					if (getActivity() == null || getActivity().isFinishing())
						return;
					switch (returnVal) {
					// 11612 shows an error toast and closes the screen, 11613 and 11614 show the
					// same toast and stay open, 11615 and 11616 close silently, and any other code
					// does nothing.
					case 11612: {
						ErrorDialogUtil.showErrorToast(attachActivity, 13, 11450);
						attachActivity.finish();
					}
						break;
					case 11613: {
						ErrorDialogUtil.showErrorToast(attachActivity, 13, 11451);
						break;
					}
					case 11614: {
						ErrorDialogUtil.showErrorToast(attachActivity, 13, 11451);
						break;
					}
					case 11615:
					case 11616: {
						attachActivity.finish();
						break;
					}
					default:
						break;
					}
				}
			});
		}
	}

	private void toResultFragment() {
		sendPauseMeasure();
		Bundle bundle = new Bundle();
		Calendar calendar = Calendar.getInstance();
		calendar.set(YMD[0], YMD[1], YMD[2], HM[0], HM[1]);
		String weightValue = tvWeight.getText().toString();
		if (TextUtils.isEmpty(weightValue)) {
			Toast.makeText(getActivity(), "体重数据不能为空", Toast.LENGTH_SHORT).show();
			return;
		} else {
			if (checkSugar()) {
				return;
			}
			bundle.putLong("measureTime", calendar.getTimeInMillis());
			// Builds the same eight-entry array as comInput, padding with zeros, so the result
			// screen gets the weight in slot 0.
			String[] value = (weightValue + ":0.0:0.0:0.0:0.0:0.0:0.0:0.0").split(":");
			bundle.putStringArray("result", value);
		}
		attachActivity.renderResultFragment(bundle);
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void popBackStack() {
		Bundle argument = getArguments();
		// Mirrors the choice in onCreateView: without "conn" the whole activity closes; with it
		// the user goes back to the connect screen.
		if ((argument == null) || !argument.containsKey("conn")) {
			getActivity().finish();
		} else {
			attachActivity.renderConnectFragment(null);
		}
	}
}
