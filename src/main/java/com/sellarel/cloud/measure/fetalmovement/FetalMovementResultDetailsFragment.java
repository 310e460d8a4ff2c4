/*
 * Shows one fetal-movement measurement record: its average count, measure time, duration and count
 * figures, readme tags and a movement chart, with back and share buttons in a custom action bar.
 * onAttach creates the controller for the current account. onCreateView inflates the layout and
 * takes the record from saved state or loads it by measureUid. It also stores the record in
 * TemporaryData and builds the figure items with placeholder values. onActivityCreated then fills
 * the views from the record, so it depends on onCreateView having run first. Each onStart re-reads
 * the record from the controller cache and leaves the screen if it is missing or flagged 1201.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.AbstractMeasureResultDetailFragment;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementResultDetailsController;
import com.sellarel.cloud.measure.fetalmovement.widget.FetalMovementDetailsChart;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.measure.RuleController;
import com.sellarel.profile.R;
import com.sellarel.widget.AdaptiveTextGroup;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 胎动历史数据详情
 */
public class FetalMovementResultDetailsFragment extends AbstractMeasureResultDetailFragment implements View.OnClickListener {

	/**
	 * Record on screen. Set in onCreateView from saved state or the controller, then replaced in
	 * checkValid on every onStart by the copy in the controller cache.
	 */
	private FetalMovement mFetalMovement;
	private TextView tvDetailTime;
	private TextView tvHeartRate;
	private TextView tvResultRemark;
	/**
	 * Time and value rows for up to three records, written only by fillNearlyThreeTimesView.
	 */
	private TextView tvTimeOne, tvTimeTwo, tvTimeThree;
	private TextView tvValueOne, tvValueTwo, tvValueThree;

	private View view;

	private AdaptiveTextGroup adaptiveTextView;
	private TagView tagView;

	private List<AdaptiveTextGroup.Item> figureInfoList;
	private FetalMovementDetailsChart fetalMovementDetailsChart;
	private FrameLayout flFetalScale;

	/**
	 * Created with placeholder values in postInitFigureInfo and overwritten in fillView, so
	 * fillView needs postInitFigureInfo to have run.
	 */
	private AdaptiveTextGroup.Item measureDurationItem, effectCountItem, clickCountItem;

	private RelativeLayout rlMoreData;

	private FetalMovementResultDetailsController controller;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Created here, before any view exists, because onCreateView and onStart both read through
		// it; onDestroy releases it.
		controller = new FetalMovementResultDetailsController();
		controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so the views, figure items and mFetalMovement are already in
		// place.
		fillView();
	}

	@Override
	public void onStart() {
		super.onStart();
		// checkValid also refreshes mFetalMovement from the cache, so a record deleted elsewhere
		// closes this screen.
		if (!checkValid())
			mdActivity.popBackStack();
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mdActivity.getSupportActionBar();
		// The custom view fills the action bar and is centred in it.
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		TextView mTitleTextView = ((TextView) customView.findViewById(R.id.actionbar_title));
		mTitleTextView.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_title));
		// Title, back and share all report to this fragment, but onClick acts only on the back and
		// share ids, so a title click does nothing.
		mTitleTextView.setOnClickListener(this);
		ImageButton mLeftButton = ((ImageButton) customView.findViewById(R.id.actionbar_left));
		mLeftButton.setImageResource(R.drawable.public_ic_back);
		mLeftButton.setOnClickListener(this);
		ImageButton mRightButton = ((ImageButton) customView.findViewById(R.id.actionbar_right));
		mRightButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
		mRightButton.setOnClickListener(this);
		actionBar.setCustomView(customView, params);
		// DISPLAY_SHOW_CUSTOM alone replaces every other display option, so the custom view is all
		// that is shown.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// 去掉自定义视图两侧的内边距
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// 初始化视图
		view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_fetal_result_details, container, false);
		rlMoreData = (RelativeLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.layout_more_data);

		// 初始化Actionbar
		initActionBar();

		tvDetailTime = ((TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fm_result_details_time));
		tvHeartRate = ((TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fm_avg_times));
		tvResultRemark = ((TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fhr_result_details_remark));

		tvTimeOne = ((TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_one_time));
		tvTimeTwo = ((TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_two_time));
		tvTimeThree = ((TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_three_time));

		tvValueOne = ((TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_one_value));

		tvValueTwo = ((TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_two_value));

		view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_history_trend).setVisibility(View.GONE);
		view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_history_trend_hint).setVisibility(View.GONE);

		tvValueThree = ((TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_nearly_measurement_item_three_value));
		flFetalScale = ((FrameLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.fl_fetal_scale));

		adaptiveTextView = ((AdaptiveTextGroup) view.findViewById(com.sellarel.mcloud.kidney.R.id.wrap));

		tvUnreachable = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fm_result_details_suggest);
		cwvAdvise = (CloudWebView) view.findViewById(com.sellarel.mcloud.kidney.R.id.cwv_fm_result_details_suggest);

		// 判断横竖屏切换状态
		if (savedInstanceState != null && savedInstanceState.containsKey(FM_DETAIL_OBJ)) {
			// The record and the recent-three list written by onSaveInstanceState; a null list
			// makes fillNearlyThreeTimesView show placeholders.
			mFetalMovement = (FetalMovement) savedInstanceState.get(FM_DETAIL_OBJ);
			tmpFetalMovementList = (ArrayList<FetalMovement>) savedInstanceState.get(FM_DETAIL_NEAR_THREE);
			fillNearlyThreeTimesView(tmpFetalMovementList);
		}

		tagView = (TagView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_fm);

		// 没有保存的数据时按测量UID读取
		if (mFetalMovement == null) {
			// Used only when nothing was restored; the result may still be null, in which case
			// fillView leaves the views untouched.
			mFetalMovement = controller.getMeasureFetalMovement(measureUid);
		}

		// This saves the record restored from saved state or loaded by measure UID.
		TemporaryData.save(TemporaryData.SINGLE_FM, mFetalMovement);

		// A null record ID is passed as -1; otherwise its int value is widened to long.
		if (mFetalMovement != null)
			mdActivity.loadRecommendationArticle("fm", mFetalMovement.getRecordID() == null ? -1L : mFetalMovement.getRecordID().intValue());

		// 初始化比重图
		postInitFigureInfo();

		// The recent-measurement section is hidden even if it was filled from saved state just
		// above.
		view.findViewById(com.sellarel.mcloud.kidney.R.id.item_nearly_measurement).setVisibility(View.GONE);

		return view;
	}

	/**
	 * Bundle keys used by onSaveInstanceState and onCreateView.
	 */
	public static final String FM_DETAIL_OBJ = "fm_detail_obj";
	public static final String FM_DETAIL_NEAR_THREE = "fm_detail_near_three";
	/**
	 * The last list given to fillNearlyThreeTimesView, kept so it can be saved across recreation.
	 */
	private ArrayList<FetalMovement> tmpFetalMovementList;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A null record still stores the key, so restore yields null and onCreateView falls back
		// to loading by measureUid.
		outState.putParcelable(FM_DETAIL_OBJ, mFetalMovement);
		outState.putParcelableArrayList(FM_DETAIL_NEAR_THREE, tmpFetalMovementList);

		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化检测时长、有效胎动、胎动点击的显示项
	 */
	private void postInitFigureInfo() {
		// A fresh list and three fresh items replace any earlier ones; their placeholder texts
		// stay visible until fillView overwrites them.
		figureInfoList = new ArrayList<>();
		measureDurationItem = adaptiveTextView.new Item();

		measureDurationItem.setKey("检测时长: ");
		measureDurationItem.setValue("00:00:00");

		effectCountItem = adaptiveTextView.new Item();
		effectCountItem.setKey("有效胎动: ");
		effectCountItem.setValue("0次");

		clickCountItem = adaptiveTextView.new Item();
		clickCountItem.setKey("胎动点击: ");
		clickCountItem.setValue("0次");

		figureInfoList.add(measureDurationItem);
		figureInfoList.add(effectCountItem);
		figureInfoList.add(clickCountItem);

		// Binds the three items to the group; later value changes take effect through
		// notifyDataChanged in fillView.
		adaptiveTextView.setContent(figureInfoList);

	}

	/**
	 * 初始化胎动脉动图
	 */
	private void initFetalMoveFootDetialChart() {
		// The chart is built from the record's movement array and its view is added to
		// flFetalScale; each call adds another chart view.
		fetalMovementDetailsChart = new FetalMovementDetailsChart(getActivity(), mFetalMovement.getHmArray());
		flFetalScale.addView(fetalMovementDetailsChart.getChartView());
	}

	/**
	 * 检查数据可用性
	 */
	private boolean checkValid() {
		Log.d("accelerate", "检查数据可用性");
		if (controller == null) {
			Log.d("accelerate", "控制器未初始化");
			return false;
		}
		// Queries the controller cache by measureUid and overwrites the record loaded in
		// onCreateView.
		mFetalMovement = controller.getCache().queryForMeasureUID(measureUid);
		// 1201 表示数据已被删除
		if (mFetalMovement == null || mFetalMovement.getActionFlag().equals(1201)) {
			Log.d("accelerate", "数据已被删除");
			return false;
		}
		return true;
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
		}
	}

	private void doShare() {
		// The share payload holds the current record, keyed by the FetalMovement class name.
		HashMap<String, FetalMovement> dataMap = new HashMap<String, FetalMovement>();
		dataMap.put(FetalMovement.class.getName(), mFetalMovement);
		controller.doShare(getActivity(), dataMap, new ITaskCallback() {

			@Override
			public void onComplete(int result, Object data) {
				// The callback may arrive after the fragment has left its activity, and a dialog
				// needs a live activity.
				if (getActivity() == null || getActivity().isFinishing())
					return;
				// The result code is handed to ErrorDialogUtil together with the fixed value 13;
				// the returned data is ignored.
				ErrorDialogUtil.showErrorDialog(getActivity(), 13, result, true);
			}
		});
	}

	/**
	 * 获取最近的测量记录
	 */
	@Deprecated
	private void getNearlyRecord() {

		if (mFetalMovement != null) {
			// Uses the inherited account field. Result 0 with a List fills the three rows; any
			// other code shows a toast.
			controller.getNearlyRecord(account, mFetalMovement, new ITaskCallback() {

				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(int result, Object data) {
					if (getActivity() == null || getActivity().isFinishing())
						return;
					switch (result) {
					case 0:
						// instanceof is already false for null, so the list is used only if it is
						// a real List.
						if (data != null && data instanceof List<?>) {
							// 列表有可能已经无效。
							if (!isDetached() && isVisible())
								fillNearlyThreeTimesView((List<FetalMovement>) data);
						}
						break;
					default:
						ErrorDialogUtil.showErrorToast(getActivity(), 13, result);
						break;
					}
				}
			});
		}
	}

	private void hiddenTextViewDrawable(TextView tv) {
		// Clears all four compound drawables so placeholder rows show no icon.
		tv.setCompoundDrawables(null, null, null, null);
	}

	/**
	 * 填充最近三次测量记录
	 */
	@SuppressWarnings("unchecked")
	final void fillNearlyThreeTimesView(List<FetalMovement> list) {
		// The cast below needs an ArrayList or null. For a list of size 2, rows one and two are
		// filled and row three gets the placeholder text with its icon cleared. For size 1, rows
		// two and three get placeholders. For null or empty, all three do. Value texts of
		// placeholder rows are left as they were.
		String unit = getString(com.sellarel.mcloud.kidney.R.string.heart_movement_unit);
		tmpFetalMovementList = (ArrayList<FetalMovement>) list;
		if (list != null && list.size() > 0) {
			tvTimeOne.setText(TimeUtils.getYearToSecond(list.get(0).getMeasureTime()));
			tvValueOne.setText(list.get(0).getAvgFetal() + unit);
			if (list.size() > 1) {
				tvTimeTwo.setText(TimeUtils.getYearToSecond(list.get(1).getMeasureTime()));
				tvValueTwo.setText(list.get(1).getAvgFetal() + unit);
			} else {
				tvTimeTwo.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
				tvTimeThree.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
				hiddenTextViewDrawable(tvTimeTwo);
				hiddenTextViewDrawable(tvTimeThree);
			}

			if (list.size() > 2) {
				tvTimeThree.setText(TimeUtils.getYearToSecond(list.get(2).getMeasureTime()));
				tvValueThree.setText(list.get(2).getAvgFetal() + unit);
			} else {
				tvTimeThree.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
				hiddenTextViewDrawable(tvTimeThree);
			}

		} else {
			tvTimeOne.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
			tvTimeTwo.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));
			tvTimeThree.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_nearly_three_time_tv));

			hiddenTextViewDrawable(tvTimeOne);
			hiddenTextViewDrawable(tvTimeTwo);
			hiddenTextViewDrawable(tvTimeThree);
		}
	}

	/** 更新胎动历史数据中最有数据 */
	private void fillView() {

		if (mFetalMovement != null) {
			// A null average shows 0. intValue truncates before rint, so an average of 12.7
			// becomes 12, then 12.0 and finally "12".
			tvHeartRate.setText(new StringBuilder().append((int) Math.rint(mFetalMovement.getAvgFetal() == null ? 0.0 : mFetalMovement.getAvgFetal().intValue())).toString());
			String mTime = this.getResources().getString(com.sellarel.mcloud.kidney.R.string.no_time);
			// A missing measure time shows the no_time string.
			tvDetailTime.setText(mFetalMovement.getMeasureTime() != null ? TimeUtils.getYearToSecond(mFetalMovement.getMeasureTime()) : mTime);

			// 有效胎动
			effectCountItem.setValue(mFetalMovement.getHmArray() == null ? "0次" : mFetalMovement.getHmArray().size() + "次");

			// 胎动点击
			clickCountItem.setValue(mFetalMovement.getHmClickCount() + "次");

			// 检测时长
			measureDurationItem.setValue(FetalMovementModule.getDisplayTextFromSecond(mFetalMovement.getMeasureDuration()));
			// Redraws the group after the three item values change.
			adaptiveTextView.notifyDataChanged();

			// 添加Tag
			String str = mFetalMovement.getReadme();
			// TextUtils.isEmpty already covers both null and "".
			if (!TextUtils.isEmpty(str) && !str.equals(""))
				addTagHandle(str);

			tvResultRemark.setVisibility(View.GONE);

			// 添加胎动脉动图
			initFetalMoveFootDetialChart();

			// Coming from the history screen hides the more-data text. Otherwise the text is set,
			// and tapping the container opens the data centre for the fetal-movement device
			// module.
			if (mdActivity.isClickFromHistoryFragment()) {
				// 如果是从历史数据界面跳转过来，不显示更多胎动数据
				view.findViewById(R.id.tv_content).setVisibility(View.GONE);
			} else {
				((TextView) view.findViewById(R.id.tv_content)).setText(getString(com.sellarel.mcloud.kidney.R.string.more_fetalmovement_data));
				view.findViewById(com.sellarel.mcloud.kidney.R.id.more_data_container).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.FM).toDataCenter(getActivity());
					}
				});
			}

			// Hidden on both paths.
			rlMoreData.setVisibility(View.GONE);
		}
	}

	/**
	 * 添加Tag
	 */
	private void addTagHandle(String str) {
		String content = str;
		if (content != null) {
			if (content.contains(" ")) {
				// Splits on single spaces, so "a b" gives two tags and "a  b" gives "a", "" and
				// "b"; false is passed to addTags.
				String[] tagStrArr = content.split(" ");
				tagView.addTags(tagStrArr, false);
			} else {
				// Text without a space becomes one tag with id 0 that is not checkable.
				Tag tag = new Tag(0, content);
				tag.checkable = false;
				tagView.addTag(tag);
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The controller is removed from the shared registry and nulled, so a later checkValid
		// returns false.
		if (this.controller != null) {
			ControllerRootImpl.getInstance().removeController(controller);
			controller = null;
		}
		if (this.cwvAdvise != null) {
			// Releases the web view bound in onCreateView.
			cwvAdvise.destroy();
		}
	}

	/**
	 * The advice web view and the unreachable text, both bound in onCreateView and switched by
	 * getDoctorAdvised.
	 */
	CloudWebView cwvAdvise;
	TextView tvUnreachable;

	// 获取智能建议
	private void getDoctorAdvised() {
		// On result 0, string data is loaded into the web view as a URL and any other data is
		// ignored. Any other result hides the web view and shows the unreachable text instead.
		RuleController.getInstance().getAdvised(mFetalMovement, false, new ITaskCallback() {

			@Override
			public void onComplete(int result, Object data) {
				if (getActivity() == null || getActivity().isFinishing())
					return;
				switch (result) {
				case 0:
					if (data != null && data instanceof String) {
						cwvAdvise.loadUrl((String) data);
					}
					break;
				default:
					cwvAdvise.setVisibility(View.GONE);
					tvUnreachable.setVisibility(View.VISIBLE);
					break;
				}
			}
		});
	}

}
