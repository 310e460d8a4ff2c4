/*
 * Shows a stored mother-and-baby weight result inside a MeasureDataActivity. onAttach reads the
 * measureUID argument and loads the entity through WeightResultDitalController. initView then
 * fills the readme text, and onActivityCreated runs fillData, which counts the weight up from zero
 * and sets a fixed chart value. The entity must be loaded in onAttach, before the view and the
 * animation read it.
 */
package com.sellarel.cloud.measure.weight.mombaby;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.weight.chart.FitChart;
import com.sellarel.cloud.measure.weight.chart.FitChartValue;
import com.sellarel.cloud.measure.weight.controller.WeightResultDitalController;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.profile.R;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Weight 计量档案 结果展示
 * 
 */
public class MomBabyResultDetailFragment extends BaseFragment implements
		View.OnClickListener {

	private FitChart fitChart;
	private TextView tvReadMe;
	TextView tvWeight;
	private MeasureDataActivity mdActivity;
	private WeightEntity entity;
	private WeightResultDitalController controller;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MeasureDataActivity, and the arguments must hold "measureUID";
		// getArguments returns null when no bundle was set.
		mdActivity = (MeasureDataActivity) activity;
		controller = new WeightResultDitalController();
		Bundle b = getArguments();
		String measureUID = b.getString("measureUID");
		entity = controller.getWeightValue(measureUID);
	}

	@Override
	protected void initActionBar() {
		final ActionBar mActionBar = mdActivity.getSupportActionBar();
		final ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		View mActionBarContainer = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		final ImageButton ib_left = (ImageButton) mActionBarContainer
				.findViewById(R.id.actionbar_left);
		ib_left.setImageResource(R.drawable.public_ic_back);
		ib_left.setOnClickListener(this);

		// The share button is set up only when isOtherResultDetails() is false, and even then it
		// stays hidden.
		if (!mdActivity.isOtherResultDetails()) {
			final ImageButton ib_right = (ImageButton) mActionBarContainer
					.findViewById(R.id.actionbar_right);
			ib_right.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
			ib_right.setOnClickListener(this);
			ib_right.setVisibility(View.GONE);
		}

		final TextView tvTitle = (TextView) mActionBarContainer
				.findViewById(R.id.actionbar_title);
		tvTitle.setText(getString(com.sellarel.mcloud.kidney.R.string.result_details_title));
		mActionBar.setCustomView(mActionBarContainer, layoutParams);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		if (mActionBar.getCustomView() != null
				&& mActionBar.getCustomView().getParent() != null) {
			final Toolbar toolbar = (Toolbar) mActionBar.getCustomView()
					.getParent();
			toolbar.setContentInsetsAbsolute(0, 0);
		}
	}

	private void initView(View v) {
		this.fitChart = (FitChart) v.findViewById(com.sellarel.mcloud.kidney.R.id.fitChart);
		this.tvWeight = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_weight_result);
		this.tvReadMe = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.tv_weight_detail_readme);
		// A null or empty readme hides the text view instead of showing blank text.
		if (TextUtils.isEmpty(entity.getReadme())) {
			tvReadMe.setVisibility(View.GONE);
		} else {
			tvReadMe.setText(entity.getReadme());
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_mombaby_result_detail,
				container, false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		fillData();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void fillData() {

		// Animates from 0 to the entity weight over 1000 ms.
		ValueAnimator anim = ValueAnimator.ofFloat(0, entity.getWeight());
		anim.setDuration(1000);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {

				try {
					// Each frame is rounded to one decimal: an animated 3.46 gives
					// Math.round(34.6) = 35, shown as "3.5".
					Float weight = Math
							.round((Float) animation.getAnimatedValue() * 10) / 10f;
					tvWeight.setText(String.valueOf(weight));
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// The chart range is 0 to 20 with a single value of 20 in a fixed colour; it does not
		// depend on the entity's weight.
		fitChart.setMinValue(0f);
		fitChart.setMaxValue(20f);

		Collection<FitChartValue> values = new ArrayList<FitChartValue>();
		values.add(new FitChartValue(20f, Color.parseColor("#37d2d4")));
		fitChart.setValues(values);
		// The animation starts only after the chart is configured.
		anim.start();

	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();

		// Only the left button is handled; it goes back through the activity's back stack.
		switch (resId) {
			case R.id.actionbar_left : {
				mdActivity.popBackStack();
				break;
			}

		}
	}

}
