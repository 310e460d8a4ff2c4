/*
 * Binds one weight-measurement log entry to a list row. The constructor looks up the row's child
 * views once and keeps them. fillView writes the entity's weight, BMI, time, UID, state icon and
 * tag into those views. onItemClick opens the single-record detail for the UID that the row
 * currently displays. The weight module is looked up on the first fill that has an entity, and
 * that same instance is reused afterwards.
 */
package com.sellarel.cloud.home.viewholder;

import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.framework.data.bean.UseLog;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.SingleLineTag;

public class WeightItemViewHolder extends AbstractItemViewHolder<UseLog> {

	ImageView ivMeasureState;

	LinearLayout llMeasureData;

	LinearLayout llUls;

	TextView tvUlsItemName1, tvUlsItemName2, tvUlsItemName3, tvUlsItemValue1,
			tvUlsItemValue2, tvUlsItemValue3, tvUlsUnit;

	ImageView ivRight;

	TextView tvMeasureUID;

	TextView tvTime;

	SingleLineTag tagView;

	/**
	 * 首次填充时查找并缓存的体重模块。
	 */
	CloudMeasureModule<?> module;

	public WeightItemViewHolder(View convertView) {
		super(convertView);

		ivMeasureState = (ImageView) convertView
				.findViewById(R.id.iv_measure_state);

		llMeasureData = (LinearLayout) convertView
				.findViewById(R.id.ll_measure_data);
		llUls = (LinearLayout) convertView.findViewById(R.id.ll_moudle_uls);

		tvUlsItemName1 = findText(convertView, R.id.tv_uls_item_name_1);
		tvUlsItemName2 = findText(convertView, R.id.tv_uls_item_name_2);
		tvUlsItemName3 = findText(convertView, R.id.tv_uls_item_name_3);
		tvUlsItemValue1 = findText(convertView, R.id.tv_uls_item_value_1);
		tvUlsItemValue2 = findText(convertView, R.id.tv_uls_item_value_2);
		tvUlsItemValue3 = findText(convertView, R.id.tv_uls_item_value_3);

		tvUlsUnit = (TextView) convertView.findViewById(R.id.tv_uls_unit);

		ivRight = (ImageView) convertView.findViewById(R.id.iv_right);

		tvMeasureUID = findText(convertView, R.id.tv_measure_uid);

		tvTime = findText(convertView, R.id.tv_measure_time);

		tagView = (SingleLineTag) convertView.findViewById(R.id.tagv_weight);
	}

	@Override
	public void fillView(UseLog result) {
		// A null result or entity returns without touching the views, so they keep whatever an
		// earlier fill put there.
		if (null != result && null != result.getEntity()) {
			if (null == module) {
				module = (CloudMeasureModule<?>) ModuleProxy
						.findModule("weight");
			}
			WeightEntity wEntity = (WeightEntity) result.getEntity();

			// The entity's abnormal flag, read as an int, picks the state icon through the module.
			ivMeasureState.setImageResource(module
					.getRecordStateResourceId(wEntity.getAbnormal().intValue()));

			// Slots 2 and 3 are blanked and the value colours reset on every fill, so BMI text
			// from an earlier fill of this holder does not remain when this entity has no BMI.
			setText(tvUlsItemName2, 	"  ");
			setText(tvUlsItemName3,     "  ");
			setText(tvUlsItemValue2, "  ");
			setText(tvUlsItemValue3, "  ");
			tvUlsItemValue1.setTextColor(Color.parseColor("#53607f"));
			tvUlsItemValue2.setTextColor(Color.parseColor("#53607f"));
			tvUlsItemValue3.setTextColor(Color.parseColor("#53607f"));		
			setText(tvUlsItemName1, 	 "体重体脂");

			// The UID is stored in this view because onItemClick reads it back from the view's
			// text.
			tvMeasureUID.setText(wEntity.getMeasureUID());
			
			// BMI goes into slot 3 only when it is non-null and above zero. The arrow shows only
			// in that case and when isInfoAllNUll is false. For example, a BMI of 0 leaves slot 3
			// blank and hides the arrow.
			if ((wEntity.getBMI() != null)&&wEntity.getBMI() > 0) {
				if (wEntity.isInfoAllNUll()) {
					ivRight.setVisibility(View.INVISIBLE);
				} else {
					ivRight.setVisibility(View.VISIBLE);
				}
				
				setText(tvUlsItemName3, "BMI");
				setText(tvUlsItemValue3, "" + wEntity.getBMI());
			} else {
				ivRight.setVisibility(View.INVISIBLE);
			}
			
			setText(tvTime, TestTimeUtils.getMeasureHourMinute(wEntity.getMeasureTime()));
			setText(tvUlsItemValue1, "" + wEntity.getWeight());
			setText(tvUlsUnit, "kg");
			
			tagView.setTag(wEntity.getReadme());
		}
	}

	@Override
	public void onItemClick(View v) {
		// The UID is taken from the text set during the last fill. A holder that was never filled
		// passes that view's initial text.
		String uid = tvMeasureUID.getText().toString();
		if(module !=null){
			module.toSingleDetail(getContext(), uid, false);
		}else{
			Log.e(getClass().getSimpleName(), "未找到指定模块来填充view holder显示。");
		}
	}

}
