/*
 * Shows one Urinalysis record from a UseLog in a list row and opens its detail when the row is
 * tapped. fillView turns on the urinalysis block and the arrow, writes the time, UID and module
 * name, and picks the state icon from the record's abnormal value. It then fills three name/value
 * slots from getShowAbnormalList and sets the tag. When the list is short, it clears the slots and
 * still sets the tag before it returns. onItemClick sends the UID stored in the row to the "ua"
 * module.
 */
package com.sellarel.cloud.home.viewholder;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.cloud.measure.urinalysis.UrinalysisModule;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.SingleLineTag;

import java.util.List;

public class UrineItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState,ivRight;
	LinearLayout llMeasureData,llUls;
	TextView tvUlsItemName1,tvUlsItemName2,tvUlsItemName3,tvUlsItemValue1,tvUlsItemValue2,tvUlsItemValue3,tvUlsUnit,tvHidenMeasureType,tvUlsName,tvPeeState,tvTime,tvMeasureUID;
	SingleLineTag tagView;

	public UrineItemViewHolder(View itemView) {
		super(itemView);

		ivMeasureState = (ImageView) itemView.findViewById(R.id.iv_measure_state);

		llMeasureData = (LinearLayout) itemView.findViewById(R.id.ll_measure_data);

		llUls = (LinearLayout) itemView.findViewById(R.id.ll_moudle_uls);

		tvUlsItemName1 = findText(itemView, R.id.tv_uls_item_name_1);
		tvUlsItemName2 = findText(itemView, R.id.tv_uls_item_name_2);
		tvUlsItemName3 = findText(itemView, R.id.tv_uls_item_name_3);

		tvUlsItemValue1 = findText(itemView, R.id.tv_uls_item_value_1);
		tvUlsItemValue2 = findText(itemView, R.id.tv_uls_item_value_2);
		tvUlsItemValue3 = findText(itemView, R.id.tv_uls_item_value_3);

		tvUlsUnit = (TextView) itemView.findViewById(R.id.tv_uls_unit);

		tvHidenMeasureType = findText(itemView, R.id.tv_measure_type_hint);
		ivRight = (ImageView) itemView.findViewById(R.id.iv_right);

		// This id comes from com.sellarel.subscribe.R rather than from this module's R class.
		tvUlsName = findText(itemView, com.sellarel.subscribe.R.id.tv_name);
		tvPeeState = findText(itemView, R.id.tv_pee_state);

		tvTime = findText(itemView, R.id.tv_measure_time);
		tvMeasureUID = findText(itemView, R.id.tv_measure_uid);

		tagView = (SingleLineTag)itemView.findViewById(R.id.tagv_uri);

	}


	@Override
	public void fillView(UseLog useLog) {

		if (useLog == null)
			return;

		Urinalysis urinalysis = ((Urinalysis)useLog.getEntity());
		// A null entity returns before any view is written, so the row keeps its earlier content.
		// A non-Urinalysis entity makes the cast above throw.
		if (urinalysis == null) {
			return;
		}

		llUls.setVisibility(View.VISIBLE);
		ivRight.setVisibility(View.VISIBLE);
		setText(tvTime, TestTimeUtils.getMeasureHourMinute(urinalysis.getMeasureTime()));
		// The icon resource depends only on the record's abnormal value, as
		// UrinalysisModule.requireImageResId maps it.
		int stateImgResId = UrinalysisModule.requireImageResId(urinalysis.getAbnormal());
		ivMeasureState.setImageResource(stateImgResId);
		tvMeasureUID.setText(urinalysis.getMeasureUID());
		setText(tvUlsUnit,"");
		tvUlsName.setText(R.string.module_urinalysis);

		List<Urinalysis.FactorItem> loadResultMapToList = urinalysis.getShowAbnormalList();
		// Returns unless the list holds at least three items. With fewer, the factor names and
		// values are cleared and the tag is set from this record. Only the first three entries
		// are ever displayed.
		if (loadResultMapToList == null || loadResultMapToList.size() < 3) {
			// Example: a list of two factors fails the size check, so all six slots are blanked
			// and neither factor is shown. A list of five shows indexes 0 to 2 only.
			tvUlsItemName1.setText("");
			tvUlsItemName2.setText("");
			tvUlsItemName3.setText("");
			tvUlsItemValue1.setText("");
			tvUlsItemValue2.setText("");
			tvUlsItemValue3.setText("");
			tagView.setTag(urinalysis.getReadme());
			return;
		}

		Urinalysis.FactorItem fi = null;
		// Slots 1 to 3 take list indexes 0 to 2 in order, and each slot is filled the same way.
		fi = loadResultMapToList.get(0);
		tvUlsItemName1.setText(fi.cname);
		tvUlsItemValue1.setText(fi.display);
		// State 1 gets the first color and any other state gets the second. Each slot sets its
		// color on every full bind, so a reused row does not keep the previous record's color in
		// these slots.
		if(fi.state == 1){
			tvUlsItemValue1.setTextColor(Color.parseColor("#53607f"));
		}else{
			tvUlsItemValue1.setTextColor(Color.parseColor("#eb794e"));
		}

		fi = loadResultMapToList.get(1);
		tvUlsItemName2.setText(fi.cname);
		tvUlsItemValue2.setText(fi.display);
		if(fi.state == 1){
			tvUlsItemValue2.setTextColor(Color.parseColor("#53607f"));
		}else{
			tvUlsItemValue2.setTextColor(Color.parseColor("#eb794e"));
		}

		fi = loadResultMapToList.get(2);
		tvUlsItemName3.setText(fi.cname);
		tvUlsItemValue3.setText(fi.display);
		if(fi.state == 1){
			tvUlsItemValue3.setTextColor(Color.parseColor("#53607f"));
		}else{
			tvUlsItemValue3.setTextColor(Color.parseColor("#eb794e"));
		}

		// The tag is set from this record on every bind.
		tagView.setTag(urinalysis.getReadme());

	}

	@Override
	public void onItemClick(View v) {

		String uid = tvMeasureUID.getText().toString();
		// Without a module for "ua" the tap only logs an error and opens nothing.
		if (ModuleProxy.findModule("ua") != null) {
			ModuleProxy.findModule("ua").toSingleDetail(getContext(), uid, false);
		} else {
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}


	}
}
