/*
 * Binds a fetal heart measurement into a summary card. The card shows the measure time, a
 * formatted duration, a fixed type label, the average rate with its unit, and an icon, and the
 * movement title is hidden. Tapping the card asks the module centre for the fetal heart device
 * module and opens its single-record detail for this record's measure UID. The duration text comes
 * from a helper that splits a second count into hours, minutes and seconds using localized unit
 * strings.
 */
package com.sellarel.cloud.measure.fetalheart.viewholder;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.kidney.R;

public class FetalHeartViewHolder extends BaseViewHolder  {
	
	public TextView tvFetalHeart;
	public TextView tvLastTime;
	public TextView tvType;
	public TextView tvFetalHeartHint;
	private TextView tvMovementRightTitle;
	public TextView tvFetalHeartUnit;
	public TextView tvContinueTime;
	private ImageView IvResultIcon;
	private View view;
	/**
	 * Supplied by the constructor, not read from the row view. It is used for string resources and
	 * for opening the detail screen.
	 */
	Context context;

	
	public FetalHeartViewHolder(View itemView, Context context) {
		super(itemView);
		this.view = itemView;
		this.context = context;
		
	}

	@Override
	public void init(View inflate) {
		tvFetalHeart = (TextView) inflate.findViewById(R.id.tv_value);
		tvLastTime = (TextView) inflate.findViewById(R.id.tv_measure_time);
		tvType = (TextView) inflate.findViewById(R.id.tv_measure_type);
		// The hint and unit views are looked up with ids from the subscribe module's R class
		// rather than this module's.
		tvFetalHeartHint = (TextView) inflate.findViewById(com.sellarel.subscribe.R.id.tv_hint);
		tvMovementRightTitle = (TextView) inflate.findViewById(R.id.tv_movement_title);
		tvFetalHeartUnit = (TextView) inflate.findViewById(com.sellarel.subscribe.R.id.tv_unit);
		tvContinueTime= (TextView) inflate.findViewById(R.id.tv_continue_time);
		IvResultIcon= (ImageView) inflate.findViewById(R.id.iv_result_icon);
		
		
	}

	@Override
	public void fillFromItem(Object item) {
		final FetalHeart fetalHeart = (FetalHeart) item;
		Log.d("jdoe","rate:["+fetalHeart.getRateMin()+","+fetalHeart.getRateMax()+"]");
		tvLastTime.setText(TimeUtils.getYearToSecond(fetalHeart.getMeasureTime()));
		tvContinueTime.setText(getDisplayTimeText(fetalHeart));
		tvType.setText("胎心");
		tvMovementRightTitle.setVisibility(View.GONE);
		tvFetalHeartHint.setText(R.string.average_fetal_heart_rate);
		tvFetalHeartUnit.setText(" "+context.getString(R.string.heart_rate_unit));
		IvResultIcon.setImageResource(R.drawable.ic_fhr_heart);
		tvFetalHeart.setText(fetalHeart.getAvgFetalDisplay(context));
		// A new listener is set on every fill, so each click uses the record bound most recently
		// to this reused row.
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.FH)
				.toSingleDetail(context, fetalHeart.getMeasureUID(),false);
			}
		});
	}
	@Deprecated
	private String getDisplayTimeText(FetalHeart data) {
		String displayText="--";
		if (data==null||data.getMeasureDuration()==null) {
			return displayText;
		}
		
		int sd=data.getMeasureDuration()%60;
		int hd=data.getMeasureDuration()/3600;
		int md=((data.getMeasureDuration())%3600)/60;
		displayText="";
		if (hd!=0) {
			displayText=hd+this.context.getResources().getString(R.string.hour);
		}
		if (md!=0) {
			displayText+=(md<10?("0"+md+this.context.getResources().getString(R.string.min)):md+this.context.getResources().getString(R.string.min));
		}
		displayText+=(sd<10?("0"+sd+this.context.getResources().getString(R.string.Second)):sd+this.context.getResources().getString(R.string.Second));
		return displayText;
		
		
	}

	

}
