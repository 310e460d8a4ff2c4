/*
 * Shows the result of one weight measurement, lets the user attach labels and a note, and saves
 * the record. onAttach sets up the host activity, a fresh controller and the weight module.
 * onCreateView binds the views and requests the "weight" label tags, which arrive in a callback.
 * onActivityCreated then builds the entity from the fragment arguments and the person's age and
 * height, and fills the screen. Tapping complete joins the checked tags and the note, checks their
 * length, and saves through the controller, whose case code decides whether the detail screen
 * opens before the activity finishes.
 */
package com.sellarel.cloud.measure.weight;

import android.annotation.TargetApi;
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
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.label.CloudLabelsAdapter;
import com.sellarel.cloud.base.label.LabelUtil;
import com.sellarel.cloud.base.label.LabelingController;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.weight.adapter.WeightItemAdapter;
import com.sellarel.cloud.measure.weight.controller.WeightResultController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Labeling;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.util.MultiClickUtil;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.OnTagClickListener;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.util.List;

@TargetApi(11)
public class WeightResultFragment extends BaseResultFragment implements View.OnClickListener, OnTagClickListener {

	/**
	 * Created in onAttach; it builds the entity in fillResult and saves it in completeMeasure.
	 */
	private WeightResultController controller;

	/**
	 * Cast from the host in onAttach, so any host that is not a MeasureActivity throws
	 * ClassCastException there.
	 */
	MeasureActivity mActivity;

	/**
	 * Stays null until fillResult runs from onActivityCreated; the time display and
	 * completeMeasure both read it afterwards.
	 */
	WeightEntity entity;

	/** 体重体质数据 */
	private TextView tvResult;

	private TextView tvBMI;
	private ImageView ivState;

	private GridView gvResult;
	private TextView tvShowTime;

	private CleanableEditText readMe;
	private LinearLayout llComplate;
	private LinearLayout llReMeasure;

	TagView tagVLabels;

	/**
	 * Looked up for the WEIGHT device in onAttach; fillResult uses it to turn the entity's
	 * abnormal flag into a state icon resource.
	 */
	private WeightModule moudle;

	@Override
	protected List<Media> initVoiceMaterial() {
		return null;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	/**
	 * Finishes the whole host activity instead of popping a fragment back stack, so leaving this
	 * screen ends the measurement flow.
	 */
	@Override
	public void popBackStack() {
		getActivity().finish();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureActivity) activity;
		controller = new WeightResultController();
		moudle = (WeightModule) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.WEIGHT);
	}

	@Override
	protected void initActionBar() {
		// The title shows the person's display name, the left button leads to popBackStack through
		// onClick, and the right voice button is hidden.
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.FILL_PARENT, Gravity.CENTER);
		View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);

		TextView tvTitle = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		tvTitle.setText(mActivity.getPerson().getDisplayName());
		tvTitle.setOnClickListener(this);

		ImageButton ibLeft = (ImageButton) actionBarView.findViewById(R.id.actionbar_left);
		ibLeft.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		ibLeft.setOnClickListener(this);

		ImageButton ibRight = (ImageButton) actionBarView.findViewById(R.id.actionbar_right);
		ibRight.setImageResource(com.sellarel.mcloud.kidney.R.drawable.testresultsview_ic_voicebroadcast);
		ibRight.setOnClickListener(this);
		ibRight.setVisibility(View.GONE);

		actionBar.setCustomView(actionBarView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar and its content insets are zeroed so the
		// custom bar spans the full width; a non-Toolbar parent would throw ClassCastException.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_weight_result, container, false);
		initView(view);
		initLintener();
		return view;
	}

	private void initView(View view) {
		tvResult = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_weight);
		tvBMI = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_bmi);
		gvResult = (GridView) view.findViewById(com.sellarel.mcloud.kidney.R.id.gv_result);
		tvShowTime = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_show_time);
		ivState = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.iv_weight_state);
		readMe = (CleanableEditText) view.findViewById(com.sellarel.mcloud.kidney.R.id.ce_weight_result_readme);
		llComplate = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL);
		llReMeasure = (LinearLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL);
		tagVLabels = (TagView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_weight);
		// Runs only after tagVLabels is bound, because the label callback adds tags straight into
		// it.
		postLabels();
		// 目前暂时不需要用户主动再测量
		llReMeasure.setVisibility(View.GONE);
		tvShowTime.setVisibility(View.INVISIBLE);

	}

	private void postLabels() {
		LabelingController mLabelingController = new LabelingController();
		mLabelingController.getTag("weight", new ITaskCallback() {
			@Override
			public void onComplete(int caseCode, Object object) {

				// The tag request completes later, so it is ignored once the activity is gone or
				// finishing, to avoid touching a dead view tree.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// Unchecked cast: the callback object is expected to be a List of Labeling.
				List<Labeling> mTags = (List<Labeling>) object;
				tagVLabels.addTags(new CloudLabelsAdapter().obtainTags(mTags));
			}
		});
	}

	private void initLintener() {
		llComplate.setOnClickListener(this);
		llReMeasure.setOnClickListener(this);
		tagVLabels.setOnTagClickListener(this);
	}

	/**
	 * Returns [age, height, 0]; the third slot is never written here. Age falls back to 25 when
	 * missing or not positive, and height falls back to 160 when missing or not positive. Example:
	 * age null and height "172" give [25, 172, 0].
	 */
	private float[] getPrm() {
		float[] prm = new float[3];
		int age = 25;
		final float defHeight = 160F;
		float height = defHeight;
		ContactPerson cp = mActivity.getPerson();
		if (cp.getAge() != null && cp.getAge() > 0) {
			age = cp.getAge();
		}
		if (cp.getHeight() != null) {
			// A height string that is not a number makes Float.valueOf throw
			// NumberFormatException, which this method does not catch.
			float h = parseHeight(cp.getHeight());
			if (!(h <= 0)) {
				height = h;
			}
		}
		prm[0] = age;
		prm[1] = height;

		return prm;
	}

	private void fillResult() {
		ContactPerson person = mActivity.getPerson();
		// The arguments must hold a "result" string array with the weight text at index 0; if
		// "measureTime" is missing, getLong yields 0.
		Bundle data = getArguments();

		final String[] result = data.getStringArray("result");
		final Long measureTime = data.getLong("measureTime");
		entity = controller.createWeightByValue(result, measureTime, person.getGender(), getPrm());

		// 显示BMI
		float bmi = entity.getBMI();
		// A BMI of zero or below is shown as a dash instead of a number.
		if (bmi > 0) {
			tvBMI.setText(String.valueOf(bmi));
		} else {
			tvBMI.setText("—");
		}
		ivState.setImageResource(moudle.getRecordStateResourceId(entity.getAbnormal()));

		// 获取体重设置
		String weight = result[0];
		tvResult.setText(weight);
		convertResult(result);
	}

	private void convertResult(String[] result) {
		// The grid is filled from the entity's factor item list, not from the raw result strings.
		WeightItemAdapter adapter = new WeightItemAdapter(getActivity());
		adapter.setContent(entity.getShowFactorItemList());
		gvResult.setAdapter(adapter);
	}

	private float parseHeight(String height) {
		return Float.valueOf(height).floatValue();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before the next line, since entity is only created inside fillResult.
		fillResult();
		long time = entity.getMeasureTime();
		tvShowTime.setText(TimeUtils.getYearToSecond(time));
	}

	/**
	 * Joins each checked tag's text followed by a space, then appends the trimmed note. Example:
	 * tags "A" and "B" with note "x" give "A B x". A length check result of 1 stops with a toast.
	 * The readme is only set when the joined text is not empty.
	 */
	final void completeMeasure() {
		String readmeStr = readMe.getText().toString().trim();
		List<Tag> checksTag = tagVLabels.getCheckTags();
		String mLableBuPa = "";
		for (Tag tag : checksTag) {
			mLableBuPa += tag.text + " ";
		}
		if (!TextUtils.isEmpty(readmeStr)) {
			mLableBuPa += readmeStr.trim();
		}
		// 1 表示标签内容过长
		if (LabelUtil.checkLabelLen(mLableBuPa) == 1) {
			Toast.makeText(getContext(), com.sellarel.mcloud.kidney.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!TextUtils.isEmpty(mLableBuPa)) {
			String str = mLableBuPa.trim();
			entity.setReadme(str);
		}

		controller.saveRecord(mActivity.getPerson(), entity, new ITaskCallback() {

			@Override
			public void onComplete(int caseCode, Object object) {

				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				// Two codes open the detail screen, one of them also showing an error toast; the
				// others show only an error toast. Every listed code finishes the activity, and
				// unlisted codes do nothing.
				switch (caseCode) {
				case 11612:
					ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
					mActivity.finish();
					break;
				case 11613:
					ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
					getActivity().finish();
					break;
				case 11614:
					ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
					getActivity().finish();
					break;
				case 11615:
					jump2ResultDetail(entity.getMeasureUID());
					getActivity().finish();
					break;
				case 11616:
					jump2ResultDetail(entity.getMeasureUID());
					ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
					getActivity().finish();
					break;
				}
			}
		});
	}

	/**
	 * The person is stored in TemporaryData under "key_cp" before the detail screen opens,
	 * presumably so that screen can read it, and then this activity is finished.
	 */
	final void jump2ResultDetail(String mMeasureUid) {
		TemporaryData.save("key_cp", mActivity.getPerson());
		CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.WEIGHT)
				.toSingleDetail(getActivity(), mMeasureUid, false);
		getActivity().finish();
	}

	@Override
	protected void playVoiceWrapper() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			popBackStack();
			break;
		case com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL:
			// The re-measure row is hidden in initView, so this branch only runs if that row is
			// made visible again.
			mActivity.renderConnectFragment(null);
			break;
		case com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL:
			// completeMeasure only runs from the utility's valid-event callback, keyed by this
			// string, so duplicate taps on complete go through that filter.
			MultiClickUtil.doFilterMultiClick("bs_measure_bottom_completeLL", new MultiClickUtil.IMultiClickEvent() {
				@Override
				public void onValidEventRunning() {
					completeMeasure();
				}
			});
			break;
		}
	}

	@Override
	public boolean onTagClick(Tag tag, int position) {
		// Flips the tag's checked state; completeMeasure later reads the checked tags, and
		// returning true marks the click as handled.
		tag.toggle();
		return true;
	}

}
