/*
 * Turns a typed oxygen value, pulse rate and note into a saved blood oxygen record for the
 * activity's current person. The cancel button goes back to the connect screen, and the confirm
 * button runs completeInputting. That method parses both numbers and stops with an error toast
 * when validation returns a nonzero code. Otherwise it builds a record stamped with the current
 * time, sets its abnormal state from the rule set and saves it. Only two callback task codes then
 * open the record's detail screen and finish the hosting activity.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenInputController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.RuleController;

/**
 * 手工录入血氧：按BloodOxygenModule.numericalValidation校验（空值不接受），判定状态后由BloodOxygenInputController保存，
 * 然后打开这条记录的详情。
 */
public class BloodOxygenInputFragment extends BluetoothFragment implements View.OnClickListener {

	/**
	 * Cast from the host in onAttach, so this fragment works only inside MeasureActivity; any
	 * other host throws ClassCastException there.
	 */
	private MeasureActivity mActivity;
	private EditText etOxygen, etRate, etReadme;
	private BloodOxygenInputController controller;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureActivity) activity;
		controller = new BloodOxygenInputController();
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mActivity.getSupportActionBar();
		// The custom bar shows the person's display name, with a cancel image on the left and a
		// confirm image on the right; both buttons route to onClick.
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
		// Clears the toolbar's content insets so the custom view spans the full width.
		if (view.getParent() instanceof Toolbar)
			((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_oxygen_input, container, false);
		etOxygen = (EditText) view.findViewById(R.id.et_oxygen);
		etRate = (EditText) view.findViewById(R.id.et_rate);
		etReadme = (EditText) view.findViewById(R.id.et_readme);
		// The action bar is rebuilt on every view creation, replacing whatever custom view another
		// fragment of the activity installed.
		initActionBar();
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.sellarel.profile.R.id.actionbar_left) {
			popBackStack();
		} else if (v.getId() == com.sellarel.profile.R.id.actionbar_right) {
			completeInputting();
		}
	}

	/**
	 * 空的或不是数字的值为-1，由校验拒绝
	 */
	private static int valueOf(EditText et) {
		try {
			// Example: "  98 " trims to "98" and gives 98, while "9.5", or a number beyond int
			// range, throws and gives -1.
			return Integer.parseInt(et.getText().toString().trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	final void completeInputting() {
		int oxygen = valueOf(etOxygen), rate = valueOf(etRate);
		// The nonzero code goes to the toast together with category 13, and nothing is built or
		// saved in that case.
		int code = BloodOxygenModule.numericalValidation(oxygen, rate);
		if (code != 0) {
			ErrorDialogUtil.showErrorToast(mActivity, 13, code);
			return;
		}
		final ContactPerson cp = mActivity.getPerson();
		// The measure time is the moment the confirm button is pressed, not the time the values
		// were typed.
		final BloodOxygen bo = controller.createItemByValue(null, oxygen, rate, etReadme.getText().toString().trim(), false,
				System.currentTimeMillis());
		// The state is set before saveRecord is called, so the record handed to the controller
		// already carries it.
		bo.setAbnormal(RuleController.getInstance().getRulebyData(bo).getState());
		controller.saveRecord(cp, bo, new ITaskCallback() {
			@Override
			public void onComplete(int taskTypeCode, Object response) {
				// 11615（自己的）与11616（联系人的）在写入本地前报出，都打开这条记录的详情
				if ((taskTypeCode == 11615 || taskTypeCode == 11616) && getActivity() != null && !getActivity().isFinishing()) {
					// The person is stored under "key_cp" before navigating, because
					// toSingleDetail itself receives only the context, the measure UID and a flag.
					TemporaryData.save("key_cp", cp);
					CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.OXY)
							.toSingleDetail(getActivity(), bo.getMeasureUID(), false);
					// The detail screen is started first, and the measuring activity is finished
					// afterwards.
					mActivity.finish();
				}
			}
		});
	}

	/**
	 * Device messages are ignored, because values on this screen come only from typing.
	 */
	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public void popBackStack() {
		// Going back switches to the connect fragment instead of popping a back stack entry.
		mActivity.renderConnectFragment(null);
	}
}
