/*
 * Shows one blood sugar measurement, looked up by the inherited measureUid through a
 * BloodSugarResultDetailsController, and offers share, a clinical-significance dialog and health
 * advice. onAttach loads the record and publishes it in TemporaryData. onCreateView binds the
 * views, and onActivityCreated then fills them through fillView. onStart reloads the record
 * through checkValid and leaves the screen if it is gone. Each asynchronous callback that draws on
 * the screen first checks that the activity still exists and is not finishing; onDestroy
 * unregisters the controller and destroys the web view.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.comp.cloudwebview.ActivityWebViewContainer;
import com.sellarel.cloud.comp.cloudwebview.QAHealthActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.AbstractMeasureResultDetailFragment;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarResultDetailsController;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.profile.R;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.util.HashMap;
import java.util.List;

/**
 * Clicks from the action bar buttons, the more-info icon and the advice button all arrive at the
 * single onClick switch below.
 */
public class BloodSugarResultDetailsFragment extends AbstractMeasureResultDetailFragment
		implements View.OnClickListener {
	private TextView timeTV;
	private TextView bsTV;

	private TextView readMeTV, bsStateTv;
	private ImageView ivSugarState,ivMoreInfo;
	
	private RelativeLayout  rlMoreData;

	private TextView tvUnit;
	
	private TextView tvMgVal;

	private Button btnGetHealthAdvice;

	// 近3次测量数据
	private TextView timeOneTV, timeTwoTV, timeThreeTV, valueOneTV, valueTwoTV, valueThreeTV;
	/**
	 * 健康建议
	 */
	CloudWebView cwView;

	/**
	 * Root view inflated in onCreateView; every view field below is found inside it.
	 */
	private View view;

	/**
	 * Obtained in onAttach for MCloudDevice.BS; it supplies the state image URI, the dialog proxy
	 * and the cached record used when sharing.
	 */
	private BloodSugarModule mModule;

	private TagView tagView;

	/**
	 * The record on screen; checkValid reassigns it on every onStart, so it follows the latest
	 * stored copy.
	 */
	BloodSugar bs;

	/**
	 * Created in onAttach and set to null in onDestroy, after which checkValid returns false.
	 */
	private BloodSugarResultDetailsController controller;

	/**
	 * onAttach always creates a new controller, so a value set before attachment is replaced; only
	 * one set afterwards stays in use.
	 */
	public void setController(BloodSugarResultDetailsController controller) {
		this.controller = controller;
	}
	
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the current BS module to be a BloodSugarModule, otherwise a
		// ClassCastException is thrown here.
		mModule = (BloodSugarModule) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.BS);

		controller = new BloodSugarResultDetailsController();
		// Loaded at attach time, before any view exists, so onCreateView can already use bs.
		bs = controller.getBloodSugarByMeasureUID(measureUid);

		// When the record fails isValid the screen is popped; fillView and doShare also return
		// early on an invalid record.
		if (!isValid(bs)) {
			mdActivity.popBackStack();
		}
		TemporaryData.save(TemporaryData.SINGLE_BS, bs);

	}

	@Override
	protected void initActionBar() {
		android.support.v7.app.ActionBar supportBar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View actionBarView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		ImageButton lBack, rAction;
		lBack = (ImageButton) actionBarView.findViewById(R.id.actionbar_left);
		lBack.setImageResource(R.drawable.public_ic_back);
		lBack.setOnClickListener(this);
		// The share button is set up only when the result is not another person's, so an
		// actionbar_right click can arrive only in that case.
		if (!mdActivity.isOtherResultDetails()) {
			// 非他人的
			rAction = (ImageButton) actionBarView.findViewById(R.id.actionbar_right);
			rAction.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
			rAction.setOnClickListener(this);
		}
		TextView textView = (TextView) actionBarView.findViewById(R.id.actionbar_title);
		textView.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_title));

		supportBar.setCustomView(actionBarView, layoutParams);

		// DISPLAY_SHOW_CUSTOM as the only display option clears the home and title flags, leaving
		// just the custom view.
		supportBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		supportBar.setDisplayShowCustomEnabled(true);
		// Zeroing the Toolbar insets lets the custom view span the full width; the cast requires
		// the custom view's parent to be a Toolbar.
		if (supportBar.getCustomView() != null && supportBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) supportBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_bloodsugar_result_details, container, false);

		// bs can still be null here, because onAttach does not stop on a missing record; a null
		// record ID is passed as -1.
		if (bs != null)
			mdActivity.loadRecommendationArticle("bs", bs.getRecordID() == null ? -1 : bs.getRecordID());
		timeTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.bs_result_details_time_tv);
		ivMoreInfo = (ImageView)view.findViewById(com.sellarel.mcloud.kidney.R.id.iv_more_infomation);
		// 测量数据
		bsTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.bs_result_details_etTV);
		// 血糖状态
		bsStateTv = (TextView)view.findViewById(com.sellarel.mcloud.kidney.R.id.bs_measure_state);
		
		ivSugarState = (ImageView) view.findViewById(com.sellarel.mcloud.kidney.R.id.iv_sugar_state);

		// 归类
		readMeTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.bs_result_details_readmeTV);

		timeOneTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_one_time);
		timeTwoTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_two_time);
		timeThreeTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_three_time);
		valueOneTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_one_value);
		valueTwoTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_two_value);
		valueThreeTV = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_three_value);

		btnGetHealthAdvice = (Button) view.findViewById(com.sellarel.mcloud.kidney.R.id.btn_health_advice);

		cwView = (CloudWebView) view.findViewById(com.sellarel.widget.R.id.wvPage);

		// The recent-measurements block is hidden, so the six row views bound above are found but
		// not shown.
		view.findViewById(com.sellarel.mcloud.kidney.R.id.item_nearly_measurement).setVisibility(View.GONE);

		tagView = (TagView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_bs);
		
		tvUnit = (TextView)view.findViewById(com.sellarel.subscribe.R.id.tv_unit);
		rlMoreData = (RelativeLayout)view.findViewById(com.sellarel.mcloud.kidney.R.id.layout_more_data);
		
		tvMgVal = (TextView)view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_mg);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The listener is attached here because the button only exists after onCreateView.
		btnGetHealthAdvice.setOnClickListener(this);

		fillView();
	}

	/**
	 * Requests an advice URL with flag false and loads it into cwView; code 0 with a null result
	 * shows a toast, and any other code shows an error toast with type 13.
	 */
	private void DoctorSuggest() {
		RuleController.getInstance().getAdvised(bs, false, new ITaskCallback() {
			@Override
			public void onComplete(int taskCode, Object result) {

				if (getActivity() != null && !getActivity().isFinishing()) {
					switch (taskCode) {
					case 0:
						if (result != null) {
							cwView.loadUrl(result.toString());
						} else {
							ToastUtils.show(getActivity(), com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_002);
						}
						break;
					default:
						ErrorDialogUtil.showErrorToast(getActivity(), 13,
								taskCode);
						break;
					}
				}

			};

		});

	}

	private void fillView() {
		if (!isValid(bs))
			return;

		// The more-data section is always hidden on this screen.
		rlMoreData.setVisibility(View.GONE);
		
		timeTV.setText(TimeUtils.getYearToSecond(bs.getMeasureTime()));
		
		String bsValue = bs.getSugarDisplay();
		bsTV.setText(bsValue);
		
		String bsMg = bs.getSugerMgDisplay();
		
		tvMgVal.setText(bsMg);
		
		// getMeasureStateDisplay gives a string resource id; the two leading spaces set the text
		// apart from what precedes it.
		bsStateTv.setText("  " + getResources().getString(bs.getMeasureStateDisplay()));
		
		// The state icon is chosen by the record's abnormal value through the module's URI
		// mapping.
		CloudImageLoader.getInstance().displayImage(mModule.getRecordStateResourceUri(bs.getAbnormal()), ivSugarState, CloudImageLoader.normalDisplayImageOptions);
		
		// 归类
		String readme = bs.getReadme();
		if (!TextUtils.isEmpty(readme)) {
			if (!readme.equals("")) {
				addTagHandle(readme);
			}
		}
		// The classification text view stays hidden; the classification appears only as tags.
		readMeTV.setVisibility(View.GONE);

		ivMoreInfo.setOnClickListener(this);
	}

	/**
	 * 添加Tag
	 */
	private void addTagHandle(String value) {
		// A value with spaces becomes several tags, for example "fasting morning" gives two; a
		// single word becomes one non-checkable Tag with id 0.
		if (value == null)
			return;
		
		if (value.contains(" ")) {
			tagView.addTags(value.split(" "), false);
		} else {
			Tag tag = new Tag(0, value);
			tag.checkable = false;
			tagView.addTag(tag);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			mdActivity.popBackStack();
			break;
		case R.id.actionbar_right:
			 doShare();
			break;
		case com.sellarel.mcloud.kidney.R.id.iv_more_infomation:
			// The dialog gets the module's measure fragment proxy.
			new BloodSugarClinicSignificanceDialog(getActivity(), mModule.getMeasureFragmentProxy()).show();
			break;
		case com.sellarel.mcloud.kidney.R.id.btn_health_advice:
			TemporaryData.save("webview_title",getResources().getString(com.sellarel.mcloud.kidney.R.string.health_assessment));
			// Loads the QA health list for the contact person cp. A successful call with a null
			// result falls back to rule-based advice, and a non-null result triggers nothing
			// further here. A failure shows an error toast with type 16.
			QAHealthActivity.loadQAHealthList(getActivity(), "bs", cp.getContactPersonID(), null,
					new ITaskCallback() {

						@Override
						public void onComplete(int taskCode, Object result) {

							if (taskCode == 0) {
								if (result == null) {
									// Flag true here, unlike DoctorSuggest, and the URL is opened
									// in a separate web view screen rather than in cwView.
									RuleController.getInstance().getAdvised(bs, true, new ITaskCallback() {
										@Override
										public void onComplete(int taskCode, Object result) {

											if (getActivity() != null && !getActivity().isFinishing()) {
												switch (taskCode) {
												case 0:
													if (result == null) {
														ToastUtils.show(getActivity(), com.sellarel.mcloud.kidney.R.string.CONTACT_CODE_002);
													} else {
														// Both webview_url and webview_title are written
														// before callMe; the title saved at the start of
														// this case is overwritten with the proposal title.
														TemporaryData.save("webview_url", result);
														TemporaryData.save("webview_title",getResources().getString(com.sellarel.mcloud.kidney.R.string.health_proposal));
														ActivityWebViewContainer.callMe(getActivity());
													}
													break;
												default:
													ErrorDialogUtil.showErrorToast(getActivity(),
															13, taskCode);
													break;
												}
											}

										};

									});
								}
							} else {
								ErrorDialogUtil.showErrorToast(getActivity(),
										16, taskCode);
							}

						};

					});
			break;

		}

	}
	
	/**
	 * 分享
	 */
	private void doShare() {
		// The shared record is read from the module cache by its measure UID rather than taken
		// from bs, and is put in a map keyed by the BloodSugar class name.
		if (isValid(bs)) {
			String measureUid = bs.getMeasureUID();
			BloodSugar datas = mModule.getCacheController().getMeasureBloodSugar(measureUid);
			HashMap<String, BloodSugar> dateMaps = new HashMap<String, BloodSugar>();
			// 测量数据
			dateMaps.put(BloodSugar.class.getName(), datas);
			controller.doShare(getActivity(), dateMaps, new ITaskCallback() {
				@Override
				public void onComplete(int taskCode, Object result) {
					// Every taskCode, success included, is handed to showErrorDialog with type 13.
					if (getActivity() != null && !getActivity().isFinishing())
						ErrorDialogUtil.showErrorDialog(getActivity(), 13,
								taskCode, true);
				}
			});
		}
	}

	/**
	 * 获取最近的三次测量记录
	 */
	@Deprecated
	private void getNearlyRecord() {
		if (isValid(bs)) {
			// Recent records for account and cp; code 41401 is ignored silently.
			controller.getNearlyRecord(account, cp, bs, new ITaskCallback() {

				@Override
				public void onComplete(int taskCode, Object result) {
					// This braceless if governs the whole switch, so nothing at all is shown once
					// the activity is gone.
					if (getActivity() != null && !getActivity().isFinishing())

						switch (taskCode) {
						case 0:

							// The list is drawn only while the fragment is still attached and
							// visible.
							if (result != null && result instanceof List<?> && !isDetached() && isVisible()) {
								fillNearlyThreeTimesView((List<BloodSugar>) result);
							}

							break;
						case 41401:
							break;
						default:
							ErrorDialogUtil.showErrorDialog(mdActivity, 13,
									taskCode, true);
							break;
						}

				}
			});
		}
	}

	/**
	 * 显示近3次测量的数据
	 */
	final void fillNearlyThreeTimesView(List<BloodSugar> etList) {
		// Example: with a list of one record, row one shows the time and "state value unit". Rows
		// two and three get the placeholder time text with their drawables cleared. An empty or
		// null list resets all three rows, and only the time views are changed.
		if (!isValid(bs))
			return;
		String unit = getString(com.sellarel.mcloud.kidney.R.string.bs_unit_mmol);

		if (etList != null && etList.size() > 0) {
			timeOneTV.setText(TimeUtils.getYearToSecond(etList.get(0).getMeasureTime()));
			valueOneTV.setText(getResources().getString(etList.get(0).getMeasureStateDisplay()) + " "
					+ etList.get(0).getSugarDisplay() + unit);
			if (etList.size() > 1) {
				timeTwoTV.setText(TimeUtils.getYearToSecond(etList.get(1).getMeasureTime()));
				valueTwoTV.setText(getResources().getString(etList.get(1).getMeasureStateDisplay()) + " "
						+ etList.get(1).getSugarDisplay() + unit);
			} else {
				timeTwoTV.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
				// Row three is reset here and again by the else below, because a list of one
				// record also fails the size > 2 test.
				timeThreeTV.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
				timeTwoTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				timeThreeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}

			if (etList.size() > 2) {
				timeThreeTV.setText(TimeUtils.getYearToSecond(etList.get(2).getMeasureTime()));
				valueThreeTV.setText(getResources().getString(etList.get(2).getMeasureStateDisplay()) + " "
						+ etList.get(2).getSugarDisplay() + unit);
			} else {
				timeThreeTV.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
				timeThreeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		} else {
			timeOneTV.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
			timeTwoTV.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
			timeThreeTV.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
			timeOneTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			timeTwoTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			timeThreeTV.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so a record deleted while the screen was in the background closes
		// it.
		if (!checkValid())
			mdActivity.popBackStack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the controller from ControllerRootImpl and drops the reference.
		if (controller != null) {
			ControllerRootImpl.getInstance().removeController(controller);
			controller = null;
		}
		if (cwView != null)
			cwView.destroy();
	}

	/**
	 * Reloads bs from the controller and returns false when the controller is gone or the record
	 * no longer exists; each step is logged under the "accelerate" tag.
	 */
	private boolean checkValid() {
		Log.d("accelerate", "检查数据可用性");
		if (controller == null) {
			Log.d("accelerate", "控制器未初始化");
			return false;
		}

		bs = controller.getBloodSugarByMeasureUID(measureUid);
		if (bs == null) {
			Log.d("accelerate", "数据已被删除");
			return false;
		}
		return true;
	}

}
