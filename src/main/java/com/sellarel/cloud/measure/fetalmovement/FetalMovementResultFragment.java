/*
 * Shows the result of one fetal-movement measurement and lets the user save it with checked labels
 * and a note, measure again, or leave and discard it. onCreateView runs first: it binds the views,
 * builds the custom action bar and starts loading the "fm" label set. onActivityCreated then reads
 * the record from the fragment arguments and fills the summary items, the average text and the
 * point chart. Back, redo and save all go through one FetalMovementResultController, created
 * lazily and bound to the current account. Back and redo delete the stored record; save writes the
 * readme and lets the save callback open the record's detail screen.
 */
package com.sellarel.cloud.measure.fetalmovement;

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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BaseResultFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.label.CloudLabelsAdapter;
import com.sellarel.cloud.base.label.LabelUtil;
import com.sellarel.cloud.base.label.LabelingController;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementResultController;
import com.sellarel.cloud.measure.fetalmovement.widget.FetalMovementDetailsChart;
import com.sellarel.framework.Log;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.media.bean.Media;
import com.sellarel.profile.R;
import com.sellarel.widget.AdaptiveTextGroup;
import com.sellarel.widget.CleanableEditText;
import com.sellarel.widget.OnTagClickListener;
import com.sellarel.widget.Tag;
import com.sellarel.widget.TagView;

import java.util.ArrayList;
import java.util.List;

public class FetalMovementResultFragment extends BaseResultFragment implements View.OnClickListener, OnTagClickListener {

	// 有效胎动
	private AdaptiveTextGroup.Item effectCountItem;
	// 点击次数
	private AdaptiveTextGroup.Item clickCountItem;
	// 检测时长
	private AdaptiveTextGroup.Item measureDurationItem;
	private LinearLayout completeLL, againLL;
	// 胎动报告wrap
	private AdaptiveTextGroup adaptiveTextView;

	// 胎动报告条目
	private List<AdaptiveTextGroup.Item> figureInfoList;
	// 胎动点图容器
	private FrameLayout flFetalScale;
	// 标签view
	TagView tagVLabels;
	// 备注文本框
	private CleanableEditText cetReadMe;
	private TextView tvAvgFetalMove;
	// 胎动点图实例
	private FetalMovementDetailsChart fetalMovementDetailsChart;
	// 胎动数据模型
	FetalMovement mFetalMovement = new FetalMovement();
	// 成员
	MeasureActivity mActivity;
	private FetalMovementResultController controller;
	// 联系人
	private ContactPerson cp;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureActivity or this cast throws; onCreateView already uses
		// mActivity, so it must be set here before any view is built.
		mActivity = (MeasureActivity) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// preLoadData must run before fillView and the chart, since both read mFetalMovement; the
		// views they fill were bound earlier in onCreateView.
		preLoadData();
		fillView();
		initFetalMoveFootDetialChart();
	}

	private void preLoadData() {
		// The record is stored under the FetalMovement class name as key; a missing entry leaves
		// mFetalMovement null and the fill steps that follow dereference it.
		mFetalMovement = (FetalMovement) getArguments().getSerializable(FetalMovement.class.getName());
	}

	private void postInitFigureInfo() {
		figureInfoList = new ArrayList<>();
		measureDurationItem = adaptiveTextView.new Item();
		measureDurationItem.setKey("检测时长: ");
		measureDurationItem.setValue(FetalMovementModule.getDisplayTextFromSecond(mFetalMovement.getMeasureDuration()));
		effectCountItem = adaptiveTextView.new Item();
		effectCountItem.setKey("有效胎动: ");
		// The effective count is the size of the hm array, so an array of 3 entries shows "3次",
		// and a null array shows "0次" instead of throwing.
		effectCountItem.setValue(mFetalMovement.getHmArray() == null ? "0次" : mFetalMovement.getHmArray().size() + "次");
		clickCountItem = adaptiveTextView.new Item();
		clickCountItem.setKey("胎动点击: ");
		clickCountItem.setValue(mFetalMovement.getHmClickCount() + "次");
		figureInfoList.add(measureDurationItem);
		figureInfoList.add(effectCountItem);
		figureInfoList.add(clickCountItem);
		// Each Item is an inner instance of adaptiveTextView, which is why this needs the view
		// already bound by onCreateView.
		adaptiveTextView.setContent(figureInfoList);

	}

	/**
	 * 填充视图
	 */
	private void fillView() {
		postInitFigureInfo();
		// A null average shows an empty string; any other value is shown through string
		// concatenation.
		tvAvgFetalMove.setText(mFetalMovement.getAvgFetal() == null ? "" : mFetalMovement.getAvgFetal() + "");
	}

	@Override
	protected void initActionBar() {
		ActionBar action = mActivity.getSupportActionBar();

		// The custom view fills the whole action bar, centred.
		android.support.v7.app.ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View customView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) customView.findViewById(R.id.actionbar_title);
		title.setText(mActivity.getPerson().getDisplayName());
		ImageButton backButton = (ImageButton) customView.findViewById(R.id.actionbar_left);
		backButton.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
		// The back button is routed through onClick, which pops back and deletes the stored
		// record.
		backButton.setOnClickListener(this);
		action.setCustomView(customView, layoutParams);
		action.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		action.setDisplayShowCustomEnabled(true);
		// When the custom view sits in a Toolbar, its content insets are zeroed so the custom view
		// reaches both edges; the cast assumes that parent is a Toolbar.
		if (action.getCustomView() != null && action.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) action.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View mMeasureResultView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_fetal_result, container, false);
		// cp is kept for saveRecord and for the detail screen hand-off in jump2ResultDetail.
		cp = mActivity.getPerson();
		initActionBar();

		completeLL = (LinearLayout) mMeasureResultView.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL);
		againLL = (LinearLayout) mMeasureResultView.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL);
		TextView againTV = (TextView) mMeasureResultView.findViewById(com.sellarel.mcloud.kidney.R.id.measure_bottom_againTV);
		againTV.setText("重测");
		adaptiveTextView = (AdaptiveTextGroup) mMeasureResultView.findViewById(com.sellarel.mcloud.kidney.R.id.wrap);
		tvAvgFetalMove = (TextView) mMeasureResultView.findViewById(com.sellarel.mcloud.kidney.R.id.tv_fm_avg_result_details);
		cetReadMe = (CleanableEditText) mMeasureResultView.findViewById(com.sellarel.mcloud.kidney.R.id.cet_fm_readme);
		flFetalScale = (FrameLayout) mMeasureResultView.findViewById(com.sellarel.mcloud.kidney.R.id.fl_fetal_scale);
		tagVLabels = (TagView) mMeasureResultView.findViewById(com.sellarel.mcloud.kidney.R.id.tagv_fm);
		// Must follow the tagVLabels lookup, because the label callback adds tags to that view.
		postLabels();

		completeLL.setOnClickListener(this);
		againLL.setOnClickListener(this);
		tagVLabels.setOnTagClickListener(this);
		return mMeasureResultView;
	}

	private void postLabels() {
		new LabelingController().getTag("fm", new ITaskCallback() {
			@Override
			public void onComplete(int actionId, Object response) {
				// The callback may arrive after the user has left; it is skipped when the activity
				// is gone or finishing, and the response is treated as a List of label types.
				if (getActivity() != null && !getActivity().isFinishing()) {
					List labelTypes = (List) response;
					tagVLabels.addTags(new CloudLabelsAdapter().obtainTags(labelTypes));
				}
			}
		});
	}

	/**
	 * 初始化胎动数据点图
	 */
	private void initFetalMoveFootDetialChart() {
		fetalMovementDetailsChart = new FetalMovementDetailsChart(getActivity(), mFetalMovement.getHmArray());
		flFetalScale.addView(fetalMovementDetailsChart.getChartView());
	}

	@Override
	protected List<Media> initVoiceMaterial() {
		return null;
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the global measuring flag whenever this fragment is destroyed, whether the result
		// was saved, redone or discarded.
		CloudApplication.isFetalMovementMeasuring = false;
	}

	@Override
	public void popBackStack() {
		// The activity is finished before the stored record is deleted; the deletion only needs
		// the controller, not the activity.
		getActivity().finish();
		Log.d("espresso", "popBackStack");
		deleteAction();
	}

	/**
	 * 用户返回事件，删除已保存的数据
	 */
	@Override
	public void onDeleteFromUser() {
		super.onDeleteFromUser();
		Log.d("espresso", "onDeleteFromUser");
		deleteAction();

	}

	private void deleteAction() {
		// The controller may not exist yet, so it is created before deleteItem is called.
		createController();
		Log.d("espresso", ">>>#用户返回或重测，删除原先保存的数据");
		controller.deleteItem(mFetalMovement);
	}

	@Override
	protected synchronized void playVoiceWrapper() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			popBackStack();
			break;
		case com.sellarel.mcloud.kidney.R.id.measure_bottom_againLL:
			Log.d("espresso", "点击重测");
			deleteAction();
			// After the old record is deleted, the activity switches back to the measuring
			// fragment with a null argument.
			mActivity.renderMeasureFragment(null);
			break;
		case com.sellarel.mcloud.kidney.R.id.measure_bottom_completeLL:
			completeMeasure();
			break;
		}
	}

	private void completeMeasure() {
		// 标签
		List<Tag> tags = tagVLabels.getCheckTags();
		// The readme joins each checked tag's text plus a space, then the trimmed note; tags "A"
		// and "B" with note "ok" give "A B ok", and with no note the trailing space stays.
		String readMe = "";
		for (Tag model : tags) {
			readMe += model.text + " ";
		}
		if (!TextUtils.isEmpty(cetReadMe.getText().toString().trim())) {
			readMe += cetReadMe.getText().toString().trim();
		}
		// A result of 1 from checkLabelLen aborts the save with a toast, leaving the screen open
		// for the user to shorten the text.
		if (LabelUtil.checkLabelLen(readMe) == 1) {
			Toast.makeText(getContext(), com.sellarel.mcloud.kidney.R.string.tag_font_too_many, Toast.LENGTH_SHORT).show();
			return;
		}
		mFetalMovement.setReadme(readMe);
		createController();
		controller.saveRecord(cp, mFetalMovement, new ITaskCallback() {
			@Override
			public void onComplete(int actionId, Object response) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					switch (actionId) {
					// 11613 shows an error toast; 11615 (own record) and 11616 (a contact's record,
					// also saying the other's measuring is done) open the detail view for this
					// record. Other codes do nothing.
					case 11613: {
						ErrorDialogUtil.showErrorToast(mActivity, 13, 11451);
						break;
					}
					case 11615: {
						jump2ResultDetail(mFetalMovement.getMeasureUID());
						break;
					}
					case 11616: {
						jump2ResultDetail(mFetalMovement.getMeasureUID());
						ErrorDialogUtil.showErrorToast(mActivity, 13, 11450);
						break;
					}
					}
				}
			}
		});
		// These run right after saveRecord is called, without waiting for its callback, so the
		// callback's activity check decides whether its action still happens.
		sendStopMeasure();
		mActivity.close();
	}

	/**
	 * @param measureUid
	 *            胎动唯一标识
	 */
	final void jump2ResultDetail(String measureUid) {
		// The contact is stored under "key_cp" before the detail view for this measurement is
		// opened and this activity finished.
		TemporaryData.save("key_cp", cp);
		CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.FM).toSingleDetail(getActivity(), measureUid, false);
		getActivity().finish();
	}

	private void createController() {
		// Built at most once per fragment, so the account is attached only at first use.
		if (controller == null) {
			controller = new FetalMovementResultController();
			controller.setAccountAttached(AccountProxy.getInstance().getCurrentAccount());
		}
	}

	@Override
	public boolean onTagClick(Tag tag, int position) {
		// Flips the tag's checked state, which getCheckTags reads at save time; returning true
		// marks the click as handled.
		tag.toggle();
		return true;
	}
}
