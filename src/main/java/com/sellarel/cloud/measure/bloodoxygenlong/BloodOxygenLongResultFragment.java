/*
 * Shows the result of a blood-oxygen measurement or manual entry, then saves it and moves on.
 * onAttach stores the MeasureActivity that the later callbacks need. onCreateView reads the
 * measure type and binds the views, and onActivityCreated reads oxygen, rate and device ID from
 * the arguments before doRuleMatch classifies the reading and starts voice playback. The complete
 * button fills the BloodOxygen record and passes it to the result controller; the controller's
 * callback shows toasts or opens the detail screen. A resize listener hides or shows the result
 * flag through the handler as the layout shrinks or grows.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.FlagHelper;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.TextWatcherUtil;
import com.sellarel.cloud.base.util.VoiceMaterialUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenResultController;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.Rule;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.lbs.CloudLocationClient;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;
import com.sellarel.mcloud.util.MultiClickUtil;
import com.sellarel.media.bean.Media;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.CustomLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class BloodOxygenLongResultFragment extends BaseResultFragment implements
		View.OnClickListener {

	private TextView tvRate, tvOxygen, tvAgain;
	private ContactPerson cp;
	private LinearLayout llComplete, llAgain;
	private CleanableEditText etReadme;
	private String measureType;
	// 测量的血氧和脉率值
	private String oxygen, rate;
	private String deviceId;
	private String readMe;
	private String measureId;
	private long measureTime;
	private BloodOxygenResultController controller;
	private BloodOxygen bloodoxygen;
	ImageView ivResultFlag ;
	// 测量结果
	private int state;
	MeasureActivity mActivity;
	private CustomLinearLayout llcustomLayout;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureActivity) activity;
	}

	/**
	 * Message 1 hides the result flag and message 2 shows it. MyOnResizeListener posts them, so
	 * the change runs on this handler's looper thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ivResultFlag.setVisibility(View.GONE);
				break;

			case 2:
				ivResultFlag.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		cp = mActivity.getPerson();
		// Must run before initActionBar below, because that method reads measureType to decide
		// whether the voice button is visible.
		measureType = mActivity.getMeasureProxy()
				.getConfig("key_measuretype", "measure");
		View view = inflater.inflate(R.layout.fragment_oxygen_result,
				container, false);
		initActionBar();
		llComplete = (LinearLayout) view
				.findViewById(R.id.measure_bottom_completeLL);
		llAgain = (LinearLayout) view.findViewById(R.id.measure_bottom_againLL);
		tvAgain = (TextView) view.findViewById(R.id.measure_bottom_againTV);
		ivResultFlag = (ImageView) view.findViewById(R.id.oxygen_result_flag_iv);
		tvRate = (TextView) view.findViewById(R.id.oxygen_result_rateTV);
		tvOxygen = (TextView) view.findViewById(R.id.oxygen_result_oxygenTV);
		etReadme = (CleanableEditText) view
				.findViewById(R.id.ce_oxygen_result_readme);
		llcustomLayout = (CustomLinearLayout) view
				.findViewById(R.id.oxygen_container);
		
		ivResultFlag.setOnClickListener(this);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// oxygen and rate must be numeric strings; doRuleMatch passes them to Integer.valueOf,
		// which throws NumberFormatException when one is missing or not a number.
		oxygen = getArguments().getString("oxygen");
		rate = getArguments().getString("rate");
		deviceId = getArguments().getString("device_id");

		// Any other measure type leaves the layout's default text on the "again" button.
		if (measureType.equals("measure")) {
			tvAgain.setText(getString(R.string.remeasure));
		} else if (measureType.equals("input")) {
			tvAgain.setText(getString(R.string.reinput));
		}
		tvRate.setText(rate);
		tvOxygen.setText(oxygen);
		llComplete.setOnClickListener(this);
		llAgain.setOnClickListener(this);
		etReadme.addTextChangedListener(new TextWatcherUtil(mActivity, etReadme));
		llcustomLayout.addOnCustomChangeListener(new MyOnResizeListener());
		// Both values are generated once per fragment. The same measureId goes onto the saved
		// record and is used for the detail jump after saving.
		measureTime = BaseMeasureDataUtil.getCurrentSeconds();
		measureId = BaseMeasureDataUtil.createUID();

		controller = new BloodOxygenResultController();

		// Must come after the views and the oxygen and rate strings are set, since it writes to
		// ivResultFlag and parses both values.
		doRuleMatch();
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER);

		View actionbarContainer = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView tvActionBarTitle = (TextView) actionbarContainer
				.findViewById(com.sellarel.profile.R.id.actionbar_title);

		tvActionBarTitle.setText(mActivity.getPerson().getDisplayName());
		tvActionBarTitle.setOnClickListener(this);

		ImageButton leftButton = (ImageButton) actionbarContainer
				.findViewById(com.sellarel.profile.R.id.actionbar_left);
		leftButton
				.setImageResource(R.drawable.personalinformationview_ic_cancel);
		leftButton.setOnClickListener(this);

		ImageButton rightButton = (ImageButton) actionbarContainer
				.findViewById(com.sellarel.profile.R.id.actionbar_right);
		rightButton
				.setImageResource(R.drawable.testresultsview_ic_voicebroadcast);
		rightButton.setOnClickListener(this);

		// Developer mode always shows the voice button. Otherwise it is shown for "measure",
		// hidden for "input", and left as inflated for any other type.
		if (Config.isDeveloperMode) {
			rightButton.setVisibility(View.VISIBLE);
		} else if (measureType.equals("measure")) {
			rightButton.setVisibility(View.VISIBLE);
		} else if (measureType.equals("input")) {
			rightButton.setVisibility(View.GONE);
		}

		actionBar.setCustomView(actionbarContainer, lp);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Clears the Toolbar's content insets so the custom view spans the full width; the cast
		// requires the custom view's parent to be a Toolbar.
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			popBackStack();
			break;

		case com.sellarel.profile.R.id.actionbar_right:
			playVoiceImpl();
			break;

		case R.id.measure_bottom_againLL:

			// "Again" returns to the measure or the input fragment, depending on the proxy's
			// current type.
			if (mActivity.getMeasureProxy().isMeasureType()) {
				mActivity.renderMeasureFragment(null);

			} else {
				mActivity.renderInputFragment(null);

			}
			break;

		case R.id.measure_bottom_completeLL:

			// Taps are filtered under this key through MultiClickUtil, so rapid repeated taps on
			// complete are not each handled as a new save.
			MultiClickUtil.doFilterMultiClick("bo_measure_bottom_completeLL",
					new MultiClickUtil.IMultiClickEvent() {

						@Override
						public void onValidEventRunning() {
							completeMeasure();
						}
					});

			break;
		}
	}

	/**
	 * 验证是否可以完成测量
	 * 
	 * @return
	 */
	private boolean isValid() {
		// The only check is that the activity supplied a contact person; without one, completing
		// does nothing.
		return cp != null;
	}

	final void completeMeasure() {
		if (isValid()) {
			readMe = etReadme.getText().toString().trim();
			fillBloodOxygen();
			controller.saveRecord(cp, bloodoxygen, new ITaskCallback() {
				@Override
				public void onComplete(int taskTypeCode, Object response) {
					// The callback can arrive after the activity has closed, so it returns before
					// touching the UI.
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					switch (taskTypeCode) {
					// Code 11612 shows a toast and finishes the activity. Codes 11613 and 11614
					// show the same toast and stay, and 11615 and 11616 open the detail screen for
					// measureId.
					case 11612:
						ErrorDialogUtil
								.showErrorToast(
										mActivity,
										13,
										11450);
						mActivity.finish();
						break;

					case 11613:
						ErrorDialogUtil.showErrorToast(
								mActivity,
								13,
								11451);
						break;
					case 11614:
						ErrorDialogUtil.showErrorToast(
								mActivity,
								13,
								11451);
						break;
					case 11615:
						jump2ResultDetail(measureId);
						break;
					case 11616:
						jump2ResultDetail(measureId);
						break;
					}

				}
			});
			// These run right after saveRecord is issued and do not wait for its callback.
			sendStopMeasure();
			mActivity.close();
		}
	}

	@Deprecated
	private void completeLongMeasure() {
		if (isValid()) {
			readMe = etReadme.getText().toString().trim();
			fillBloodOxygen();
			sendStopMeasure();
			mActivity.close();
		}
	}	

	@Deprecated
	private void fillBloodOxygen() {
		// Relies on the record built in doRuleMatch, which already holds the rate and the abnormal
		// state; this adds the readme, source, UID, flags and location.
		bloodoxygen.setReadme(readMe);
		bloodoxygen.setDivider(false);
		bloodoxygen.setSource(deviceId);
		bloodoxygen.setMeasureUID(measureId);
		bloodoxygen.setOxygen(Integer.valueOf(oxygen));
		bloodoxygen.setStateFlag(1);
		bloodoxygen.setActionFlag(1001);
		bloodoxygen.setLocation(CloudLocationClient.getInstance()
				.getLocationParams());
		bloodoxygen.invalidate();
	}

	/**
	 * 跳到详情
	 * 
	 * @param uid
	 */
	final void jump2ResultDetail(String uid) {
		// The contact person is stored under "key_cp" before navigating. The detail screen that
		// opens belongs to the OXY module, not this module's OXYL device.
		TemporaryData.save("key_cp", cp);
		CloudMeasureModuleCentreRoot.getInstance()
				.obtainCurrent(MCloudDevice.OXY)
				.toSingleDetail(getActivity(), uid, false);
		mActivity.finish();
	}

	/**
	 * 血氧比对
	 */
	private void doRuleMatch() {
		bloodoxygen = new BloodOxygen();
		bloodoxygen.setOxygen(Integer.valueOf(oxygen));
		bloodoxygen.setRate(Integer.valueOf(rate));
		// This single rule state sets the flag image, the record's abnormal field and the state
		// field.
		Rule rule = RuleController.getInstance().getRulebyData(bloodoxygen);
		state = rule.getState();
		ivResultFlag.setImageResource(ModuleProxy.findChatRecordStateResource(
				MCloudDevice.OXY, rule.getState()));
		bloodoxygen.setAbnormal(rule.getState());
		
		// The flag's first visibility follows the readme's focus, matching the hide and show that
		// the resize listener applies.
		if(etReadme.hasFocus()){
			ivResultFlag.setVisibility(View.GONE);
		}else{
			ivResultFlag.setVisibility(View.VISIBLE);
		}

		// Starts only after bloodoxygen holds oxygen and rate, which initVoiceMaterial reads to
		// choose the voice files.
		new AutoPlayVoiceThread().start();
	}

	@Override
	protected List<Media> initVoiceMaterial() {
		List<Media> listVoice = new ArrayList<Media>();
		// Each returned ID is wrapped in a Media as a raw resource, keeping the order the utility
		// gives.
		List<Integer> ids = VoiceMaterialUtil.prepareOxygenVoiceFiles(
				bloodoxygen.getOxygen(), bloodoxygen.getRate());
		for (Integer id : ids) {
			Media m = new Media();
			m.setRawId(id);
			listVoice.add(m);
		}
		return listVoice;
	}

	@Override
	protected void playVoiceWrapper() {
		synchronized (this) {
			Account account = AccountProxy.getInstance().getCurrentAccount();
			// Nothing plays without an account flag. Outside developer mode, bit 0 of the flag
			// must be set and the type must not be "input"; for example, with the bit set,
			// "measure" plays and "input" returns.
			if (account != null && account.getFlag() != null) {

				boolean isManual = FlagHelper.getSetValueInFlag(
						account.getFlag(), 0);

				boolean isInputMode = "input"
						.equals(measureType);
				if (!Config.isDeveloperMode) {
					if (!isManual || isInputMode) {
						return;
					}
				}
				// The nested lock is on the same object, and Java locks are reentrant, so it does
				// not block.
				synchronized (this) {
					playVoiceImpl();
				}
			}
		}
	}
	
	private class MyOnResizeListener implements CustomLinearLayout.OnResizeListener{

		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// A previous height of 0 marks the first layout and is ignored. A shrink, for example
			// from 1200 to 700, sends 1 to hide the flag; a grow or equal height sends 2 to show
			// it.
			if(oldh != 0){
				if(oldh - h > 0){
					handler.sendEmptyMessage(1);
				}else{
					handler.sendEmptyMessage(2);
				}
			}
		}
		
	}
}
