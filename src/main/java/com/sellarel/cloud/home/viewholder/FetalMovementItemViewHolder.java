/*
 * Shows one FetalMovement record from a UseLog in a list row and opens its detail when the row is
 * tapped. The constructor finds the child views. fillView writes the time, the duration, the type
 * label, the average movement count with its unit, the UID and the tag text. onItemClick reads the
 * UID back from the row and passes it to the module found under "fm".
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
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.SingleLineTag;

public class FetalMovementItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState;
	TextView tvShowMeasureTime,tvMeasureType,tvMeasureValue,tvMeasureUnitOne,tvMeasureDuration,tvMeasureUID;
	SingleLineTag tagView;
	LinearLayout llMeasureData;


	public FetalMovementItemViewHolder(View itemView) {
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


		FetalMovement fetalMovement = ((FetalMovement) useLog.getEntity());
		// A null entity returns before any view is written, so the row keeps its earlier content.
		// A non-FetalMovement entity makes the cast above throw.
		if (fetalMovement == null)
			return;
		ivMeasureState.setImageResource(R.drawable.ic_fhr_move);

		setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(fetalMovement.getMeasureTime()));
		setText(tvMeasureDuration, TestTimeUtils.getHMS(fetalMovement.getMeasureDuration()));
		setText(tvMeasureType, getContext().getString(R.string.fetal_moven));
		// Concatenation with the empty string turns the average into text exactly as the getter
		// returns it, with no rounding here.
		setText(tvMeasureValue, fetalMovement.getAvgFetal() + "");
		setText(tvMeasureUnitOne, getContext().getString(R.string.heart_movement_unit));
		tvMeasureUID.setText(fetalMovement.getMeasureUID());

		tagView.setTag(fetalMovement.getReadme());
	}

	@Override
	public void onItemClick(View v) {

		// The UID comes from the text that fillView wrote, so a tap before any bind sends whatever
		// the view already holds.
		String uid = tvMeasureUID.getText().toString();
		if (ModuleProxy.findModule("fm") != null) {
			ModuleProxy.findModule("fm").toSingleDetail(getContext(), uid, false);
		} else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}

	}
}
