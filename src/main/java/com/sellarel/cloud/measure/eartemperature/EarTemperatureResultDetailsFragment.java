/*
 * Shows one ear temperature record, found by its measure UID through a controller created on
 * attach: its time, value, state icon and readme, the earlier measurements fetched asynchronously,
 * and a share action. Attach, view creation, the fetch and share each check the record first. An
 * invalid record pops back on attach, gets an empty view and skips the fetch. The controller is
 * removed from ControllerRootImpl on destroy.
 */
package com.sellarel.cloud.measure.eartemperature;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.AbstractMeasureResultDetailFragment;
import com.sellarel.cloud.measure.eartemperature.controller.EarTemperatureResultDetailsController;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.EarTemperature;
import com.sellarel.mcloud.kidney.R;

import java.util.HashMap;
import java.util.List;

/**
 * 一次耳温测量的详情：数值、状态、备注、此前三次的测量（来自服务器）、分享与推荐阅读。
 */
public class EarTemperatureResultDetailsFragment extends AbstractMeasureResultDetailFragment implements View.OnClickListener {

	private EarTemperatureResultDetailsController controller;
	private EarTemperature earTemperature;
	private TextView[] nearlyTimes, nearlyValues;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		controller = new EarTemperatureResultDetailsController();
		// measureUid is read after super.onAttach. An invalid record leaves the fragment, and the
		// later steps do nothing.
		earTemperature = controller.getMeasureEarTemperature(measureUid);
		if (!isValid(earTemperature))
			mdActivity.popBackStack();
	}

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mdActivity.getSupportActionBar();
		View view = LayoutInflater.from(getActivity()).inflate(com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		ImageButton back = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_left);
		back.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		back.setOnClickListener(this);
		// The share button is wired only when this is not another's result detail, so a click on
		// the right button arrives only in that case.
		if (!mdActivity.isOtherResultDetails()) {
			ImageButton share = (ImageButton) view.findViewById(com.sellarel.profile.R.id.actionbar_right);
			share.setImageResource(R.drawable.detailsoftheresultsview_ic_share);
			share.setOnClickListener(this);
		}
		((TextView) view.findViewById(com.sellarel.profile.R.id.actionbar_title)).setText(R.string.result_details_title);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		if (view.getParent() instanceof Toolbar)
			((Toolbar) view.getParent()).setContentInsetsAbsolute(0, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (!isValid(earTemperature))
			return new View(getActivity());
		View view = inflater.inflate(R.layout.fragment_measure_result_details, container, false);
		// A null record id is sent as -1.
		mdActivity.loadRecommendationArticle("et", earTemperature.getRecordID() == null ? -1 : earTemperature.getRecordID());
		((TextView) view.findViewById(R.id.tv_measure_time)).setText(TimeUtils.getYearToSecond(earTemperature.getMeasureTime()));
		((TextView) view.findViewById(R.id.tv_value_1)).setText(earTemperature.getTemperatureDisplay());
		((TextView) view.findViewById(R.id.tv_unit_1)).setText(R.string.temperature_unit);
		((TextView) view.findViewById(R.id.tv_readme)).setText(earTemperature.getReadme());
		((ImageView) view.findViewById(R.id.iv_result_icon)).setImageResource(
				ModuleProxy.findChatRecordStateResource(MCloudDevice.ET, earTemperature));
		// These are three rows for earlier measurements, filled in order by the callback in
		// onActivityCreated.
		nearlyTimes = new TextView[]{(TextView) view.findViewById(R.id.tv_nearly_measurement_item_one_time),
				(TextView) view.findViewById(R.id.tv_nearly_measurement_item_two_time),
				(TextView) view.findViewById(R.id.tv_nearly_measurement_item_three_time)};
		nearlyValues = new TextView[]{(TextView) view.findViewById(R.id.tv_nearly_measurement_item_one_value),
				(TextView) view.findViewById(R.id.tv_nearly_measurement_item_two_value),
				(TextView) view.findViewById(R.id.tv_nearly_measurement_item_three_value)};
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isValid(earTemperature))
			return;
		controller.getNearlyRecord(account, cp, earTemperature, new ITaskCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(int code, Object result) {
				// The callback may come after the fragment has left or before its views exist, so
				// it returns early in those cases.
				if (getActivity() == null || getActivity().isFinishing() || nearlyTimes == null)
					return;
				// Only code 0 yields the list; any other code is treated as no data.
				List<EarTemperature> list = code == 0 ? (List<EarTemperature>) result : null;
				for (int i = 0; i < nearlyTimes.length; i++) {
					// Rows without a record get placeholder time text and an empty value. With one
					// record, row one is filled and rows two and three show the placeholder.
					boolean has = list != null && i < list.size();
					nearlyTimes[i].setText(has ? TimeUtils.getYearToSecond(list.get(i).getMeasureTime())
							: getString(R.string.result_details_nearly_three_time_tv));
					nearlyValues[i].setText(has ? getString(R.string.history_child_temperature, list.get(i).getTemperatureDisplay()) : "");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.sellarel.profile.R.id.actionbar_left) {
			mdActivity.popBackStack();
		} else if (v.getId() == com.sellarel.profile.R.id.actionbar_right && isValid(earTemperature)) {
			// The record is shared in a map keyed by the EarTemperature class name. The result
			// code is shown in a dialog only while the activity is still present.
			HashMap<String, EarTemperature> shared = new HashMap<String, EarTemperature>();
			shared.put(EarTemperature.class.getName(), earTemperature);
			controller.doShare(getActivity(), shared, new ITaskCallback() {

				@Override
				public void onComplete(int code, Object result) {
					if (getActivity() != null && !getActivity().isFinishing())
						ErrorDialogUtil.showErrorDialog(getActivity(), 13, code, true);
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The controller made in onAttach is removed from ControllerRootImpl after the base
		// destroy.
		ControllerRootImpl.getInstance().removeController(controller);
	}
}
