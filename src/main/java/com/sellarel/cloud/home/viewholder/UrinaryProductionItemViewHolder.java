/*
 * Shows one UrinaryProduction record from a UseLog in a list row and opens its detail when the row
 * is tapped. fillView sets the state icon, time, type label, amount with its unit, UID and tag
 * text, and this row has no duration. onItemClick reads the UID back from the row and passes it to
 * the "up" module. It looks that module up on the first click and keeps it in a field for later
 * clicks.
 */
package com.sellarel.cloud.home.viewholder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.SingleLineTag;

public class UrinaryProductionItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState;
	TextView tvShowMeasureTime,tvMeasureType,tvMeasureValue,tvMeasureUnitOne,tvMeasureUID;
	SingleLineTag tagView;
	LinearLayout llMeasureData;
	/**
	 * The module stays null until the first tap, then holds the result of the ModuleProxy lookup
	 * for reuse.
	 */
	CloudMeasureModule module;

	public UrinaryProductionItemViewHolder(View itemView) {
		super(itemView);

		ivMeasureState = (ImageView) itemView.findViewById(R.id.iv_measure_state);

		tvShowMeasureTime = findText(itemView, R.id.tv_measure_time);
		tvMeasureType = findText(itemView, R.id.tv_measure_type);
		tvMeasureValue = findText(itemView, R.id.tv_measure_value);
		tvMeasureUnitOne = findText(itemView, R.id.tv_measure_unit_one);

		llMeasureData = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);

		tvMeasureUID = findText(itemView, R.id.tv_measure_uid);

		tagView = (SingleLineTag)itemView.findViewById(R.id.tagv_bs);

	}


	@Override
	public void fillView(UseLog useLog) {

		if (useLog == null)
			return;


		UrinaryProduction urinaryProduction = ((UrinaryProduction) useLog.getEntity());
		// A null entity returns before any view is written, so the row keeps its earlier content.
		// A wrong entity type makes the cast above throw.
		if (urinaryProduction == null) {
			return;
		}

		ivMeasureState.setImageResource(R.drawable.jieguo_ic_niaoliang);

		setText(tvShowMeasureTime, TestTimeUtils.getMeasureHourMinute(urinaryProduction.getMeasureTime()));
		setText(tvMeasureType, getContext().getString(R.string.urina_up));
		// Concatenation with the empty string turns the amount into text exactly as the getter
		// returns it.
		setText(tvMeasureValue, urinaryProduction.getUrinaryProduction() + "");
		setText(tvMeasureUnitOne, getContext().getString(R.string.up_unit));
		tvMeasureUID.setText(urinaryProduction.getMeasureUID());

		tagView.setTag(urinaryProduction.getReadme());
	}

	@Override
	public void onItemClick(View v) {

		String uid = tvMeasureUID.getText().toString();

		//缓存查找到的模块，避免每次点击都重新查找。
		if(module == null){
			// A failed lookup leaves module null, so the next tap looks it up again instead of
			// remembering the miss.
			module = ModuleProxy.findModule("up");
		}

		if (module != null) {
			module.toSingleDetail(getContext(), uid, false);
		} else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}

	}
}
