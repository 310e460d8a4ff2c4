/*
 * Builds one blood pressure record from the fragment arguments, grades it against the rule set,
 * and shows the rounded systolic/diastolic pair, unit, heart rate and state icon. onAttach must
 * run before initActionBar and onCreateView, because both read the MeasureActivity cast there. The
 * record made in onCreateView is shared with initVoiceMaterial, which turns the two pressures into
 * voice clips. It is also shared with completeMeasure, which adds the note, saves through the
 * controller, and on success opens the single-record detail and closes the activity. The "again"
 * button goes back to measuring or to manual input, following the proxy's measure type.
 */
package com.sellarel.cloud.measure.bloodpressure;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.VoiceMaterialUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureResultController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.media.bean.Media;

import java.util.ArrayList;
import java.util.List;

/**
 * 血压测量结果：显示参数"high"、"low"（mmHg）、"rate"的数值与规则匹配的状态，完成时保存并打开详情。
 * 手工录入的带有测量时间"measureTime"，否则为现在。
 */
public class BloodPressureResultFragment extends BaseResultFragment implements View.OnClickListener {

	/**
	 * Host activity; the cast throws ClassCastException if the fragment is attached to any other
	 * activity.
	 */
	private MeasureActivity mActivity;
	private ContactPerson cp;
	private BloodPressureResultController controller;
	/**
	 * Built once in onCreateView and null before that, which initVoiceMaterial checks.
	 */
	private BloodPressure bp;
	private EditText etReadme;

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
		ImageButton right = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_right);
		right.setImageResource(R.drawable.testresultsview_ic_voicebroadcast);
		right.setOnClickListener(this);
		// The custom view fills the whole bar, and only custom content is shown.
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// Zero insets on the Toolbar parent so the custom view reaches both edges.
		if (view.getParent() instanceof Toolbar)
			((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		cp = mActivity.getPerson();
		Bundle args = getArguments();
		controller = new BloodPressureResultController();
		// Each value is parsed from a string, so a missing or non-numeric "high", "low" or "rate"
		// throws here. A missing "measureTime" falls back to the current time.
		bp = controller.createItemByValue(args.getString("device_id"), Float.valueOf(args.getString("high")),
				Float.valueOf(args.getString("low")), Integer.valueOf(args.getString("rate")), args.getLong("measureTime", System.currentTimeMillis()));
		Rule rule = RuleController.getInstance().getRulebyData(bp);
		// When no rule matches, the record gets state 0.
		bp.setAbnormal(rule == null ? 0 : rule.getState());

		View view = inflater.inflate(R.layout.fragment_pressure_result, container, false);
		((TextView) view.findViewById(R.id.tv_value_1)).setText(Math.round(bp.getHigh()) + "/" + Math.round(bp.getLow()));
		((TextView) view.findViewById(R.id.tv_unit_1)).setText(bp.getPressureUnit(false));
		((TextView) view.findViewById(R.id.tv_value_2)).setText(String.valueOf(bp.getRate()));
		((ImageView) view.findViewById(R.id.iv_result_icon)).setImageResource(
				ModuleProxy.findChatRecordStateResource(MCloudDevice.BP, bp.getAbnormal()));
		((TextView) view.findViewById(R.id.measure_bottom_againTV)).setText(
				mActivity.getMeasureProxy().isMeasureType() ? R.string.remeasure : R.string.reinput);
		// Kept so completeMeasure can read the note later.
		etReadme = (EditText) view.findViewById(R.id.et_readme);
		view.findViewById(R.id.measure_bottom_completeLL).setOnClickListener(this);
		view.findViewById(R.id.measure_bottom_againLL).setOnClickListener(this);
		// Voice playback starts on its own thread each time the view is created.
		new AutoPlayVoiceThread().start();
		return view;
	}

	@Override
	protected List<Media> initVoiceMaterial() {
		List<Media> list = new ArrayList<Media>();
		// Returns an empty list if called before onCreateView has built the record.
		if (bp == null)
			return list;
		// Only the two pressures feed the voice clips; the rate is not spoken.
		for (Integer id : VoiceMaterialUtil.preparePressureVoiceFiles(bp.getHigh(), bp.getLow(), false)) {
			Media media = new Media();
			media.setRawId(id);
			list.add(media);
		}
		return list;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.sellarel.profile.R.id.actionbar_left) {
			mActivity.finish();
		} else if (id == com.sellarel.profile.R.id.actionbar_right) {
			playVoiceImpl();
		} else if (id == R.id.measure_bottom_againLL) {
			// Uses the same test as the button label set in onCreateView, so the label and the
			// target agree.
			if (mActivity.getMeasureProxy().isMeasureType())
				mActivity.renderMeasureFragment(null);
			else
				mActivity.renderInputFragment(null);
		} else if (id == R.id.measure_bottom_completeLL) {
			completeMeasure();
		}
	}

	final void completeMeasure() {
		// The note is trimmed first, so whitespace-only text is stored as an empty string.
		bp.setReadme(etReadme.getText().toString().trim());
		controller.saveRecord(cp, bp, new ITaskCallback() {

			@Override
			public void onComplete(int code, Object result) {
				// The save callback can arrive after the fragment has detached or while the
				// activity is finishing; in that case nothing is done.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				// Either of these two codes counts as success; any other code shows an error toast
				// instead.
				if (code == 11615 || code == 11616) {
					// The contact person is stored under "key_cp" before the detail screen is
					// opened.
					TemporaryData.save("key_cp", cp);
					ModuleProxy.findModule(MCloudDevice.BP).toSingleDetail(getActivity(), bp.getMeasureUID(), false);
					mActivity.finish();
				} else {
					ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
				}
			}
		});
		// Runs right after the save is started, without waiting for its callback.
		sendStopMeasure();
	}

	/**
	 * Messages sent to this fragment are ignored.
	 */
	@Override
	public void handleMessage(Message msg) {
	}
}
