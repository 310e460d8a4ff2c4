/*
 * Binds one ECG record row. fillFromItem fills the type, time, duration and event texts and the
 * icon with fixed values, and uses the cast Record only to open MeasureDataActivity when the row
 * is tapped. The click listener is attached to the root view kept by the constructor, and it
 * starts the activity with the kept context.
 */
package com.sellarel.cloud.measure.electrocardiogram.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.kidney.R;

public class ElectroCardioGramViewHolder extends BaseViewHolder {
	public TextView tvType, tvLastTime, tvMeasureTime, tvCatchEvent;
	private ImageView IvResultIcon;
	private View view;
	Context context;

	public ElectroCardioGramViewHolder(View rootView, Context context) {
		super(rootView);
		view = rootView;
		this.context = context;
	}

	/**
	 * 初始化
	 */
	@Override
	public void init(View view) {
		tvType = (TextView) view.findViewById(R.id.tv_measure_type);
		tvLastTime = (TextView) view.findViewById(R.id.tv_measure_time);
		IvResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
		tvMeasureTime = (TextView) view.findViewById(R.id.tv_measuretime);
		tvCatchEvent = (TextView) view.findViewById(R.id.tv_catchevent);
	}

	/**
	 * 填充数据
	 */
	@Override
	public void fillFromItem(Object item) {
		// Declared final so that the click listener captures this record. Each fill installs a new
		// listener on the same root view, so a reused holder opens the record it was bound to
		// last.
		final Record record = (Record) item;
		tvType.setText("" + "心电");
		tvLastTime.setText("" + "2015/4/9 15:55:21");

		IvResultIcon.setImageResource(R.drawable.home_ic_blood_sugar);
		tvMeasureTime.setText("20小时30分");
		tvCatchEvent.setText("心率时常事件  270 次");

		
		view.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {

				// The detail screen gets the extra "type" set to "ecg" and, in a separate Bundle
				// merged by putExtras, the record's "measureUid".
				Intent intentMeasureDetail = new Intent(context,
						MeasureDataActivity.class);
				
				intentMeasureDetail.putExtra("type", "ecg");
				Bundle md = new Bundle();
				md.putString("measureUid", record.getMeasureUID());
				intentMeasureDetail.putExtras(md);
				context.startActivity(intentMeasureDetail);
			}
		});
	}
}
