/*
 * Shows one FetalHeart record from a UseLog in a list row and opens its detail when the row is
 * tapped. The constructor finds the child views. fillView writes the time, the duration, the type
 * label, the heart-rate range with its unit, the UID and the tag text. onItemClick reads the UID
 * back from the row and passes it to the module found under "fh".
 */
package com.sellarel.cloud.home.viewholder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.SingleLineTag;

public class FetalHeartItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState;
	TextView tvShowMeasureTime,tvMeasureType,tvMeasureValue,tvMeasureUnitOne,tvMeasureDuration,tvMeasureUID;
	SingleLineTag tagView;
	LinearLayout llMeasureData;

	public FetalHeartItemViewHolder(View itemView) {
		super(itemView);

		ivMeasureState = (ImageView) itemView.findViewById(R.id.iv_measure_state);

		tvShowMeasureTime = findText(itemView, R.id.tv_measure_time);
		tvMeasureType = findText(itemView, R.id.tv_measure_type);
		tvMeasureValue = findText(itemView, R.id.tv_measure_value);
		tvMeasureUnitOne = findText(itemView, R.id.tv_measure_unit_one);

		llMeasureData = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);

		tvMeasureDuration = findText(itemView, R.id.tv_measure_duration_time);
		tvMeasureUID = findText(itemView, R.id.tv_measure_uid);

		tagView = (SingleLineTag)itemView.findViewById(R.id.tagv_boxyl);

	}


	@Override
	public void fillView(UseLog useLog) {

		if (useLog == null)
			return;

		FetalHeart fetalHeart = ((FetalHeart) useLog.getEntity());
		// A null entity returns before any view is written, so the row keeps its earlier content.
		// A non-FetalHeart entity makes the cast above throw.
		if (fetalHeart == null)
			return;
		ivMeasureState.setImageResource(R.drawable.ic_fhr_heart);

		setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(fetalHeart.getMeasureTime()));
		// The duration is made visible on each bind, so it shows even if the view was hidden
		// before.
		tvMeasureDuration.setVisibility(View.VISIBLE);
		setText(tvMeasureDuration, TestTimeUtils.getHMS(fetalHeart.getMeasureDuration()));
		setText(tvMeasureType, getContext().getString(R.string.fetal_heart));
		// The value_section format receives the minimum rate and then the maximum rate as its two
		// arguments.
		setText(tvMeasureValue, getContext().getString(R.string.value_section, fetalHeart.getRateMin(), fetalHeart.getRateMax()));
		setText(tvMeasureUnitOne, getContext().getString(R.string.heart_rate_unit));
		tvMeasureUID.setText(fetalHeart.getMeasureUID());

		tagView.setTag(fetalHeart.getReadme());

	}

	@Override
	public void onItemClick(View v) {

		String uid = tvMeasureUID.getText().toString();
		// Without a module for "fh" the tap only logs an error and opens nothing.
		if (ModuleProxy.findModule("fh") != null) {
			ModuleProxy.findModule("fh").toSingleDetail(getContext(), uid, false);
		} else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}

	}
}
