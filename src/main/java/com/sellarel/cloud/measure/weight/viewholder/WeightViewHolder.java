/*
 * Binds one weight measurement record to a list row. init looks up the row's text and image views,
 * and fillFromItem then fills them from a WeightEntity: the weight goes in the first value slot,
 * BMI in the second, and an icon is chosen from the record's abnormal flag. fillFromItem relies on
 * init having already set the view fields. Click handling depends on who owns the record: a
 * contact person's record gets no click action, while the logged-in user's record opens the weight
 * module's detail screen.
 */
package com.sellarel.cloud.measure.weight.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.base.BaseViewHolder;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

public class WeightViewHolder extends BaseViewHolder{

    
    private ImageView IvResultIcon;

    /**
     * Despite its name, this slot shows the weight value, and tvRate shows BMI.
     */
    public TextView tvPressure;

    public TextView tvRate;

    public TextView tvLastTime;

    public TextView tvType;

    public TextView tvPressureUnit;

    public TextView tvPressureHint;

    public TextView tvRateUnit;

    public TextView tvRateHint;
    
    Context context;

    private WeightModule mWeightModule;

	/**
	 * The row's root view, kept so fillFromItem can attach or clear the click listener on the
	 * whole row.
	 */
	private View view;
    
    public WeightViewHolder(View view,Context context) {
    	super(view);
        this.context=context;
        this.view =view;
    }

    public void init(View view) {
        tvPressure = (TextView) view.findViewById(R.id.tv_value_1);
        tvRate = (TextView) view.findViewById(R.id.tv_value_2);
        tvLastTime = (TextView) view.findViewById(R.id.tv_measure_time);
        tvType = (TextView) view.findViewById(R.id.tv_measure_type);

        tvPressureHint = (TextView) view.findViewById(R.id.tv_unit_1);
        tvRateHint = (TextView) view.findViewById(R.id.tv_unit_2);

        tvPressureUnit = (TextView) view.findViewById(R.id.tv_unit_en_1);
        tvRateUnit = (TextView) view.findViewById(R.id.tv_unit_en_2);

        IvResultIcon = (ImageView) view.findViewById(R.id.iv_result_icon);
    }
    
    public void fillFromItem(Object item) {
        // A ClassCastException is thrown if the adapter passes anything other than a WeightEntity.
        final WeightEntity entity = (WeightEntity) item;

        tvPressure.setText(entity.getWeight() + "");
        tvPressureUnit.setText("kg");
        // The icon resource is looked up from the device type and the record's abnormal flag, so a
        // normal and an abnormal weight show different icons.
        IvResultIcon.setImageResource(ModuleProxy.findChatRecordStateResource(MCloudDevice.WEIGHT,
        		entity.getAbnormal()));

        tvRate.setText(entity.getBMI() + "");
        tvType.setText(context.getString(R.string.module_weight));
        tvLastTime.setText(TimeUtils.getYearToSecond(entity.getMeasureTime() ));

        tvPressureHint.setText(context.getString(R.string.weight));
        tvRateHint.setText("BMI");
        // The unit is set explicitly to empty because BMI has no unit shown, so the text from any
        // earlier bind is overwritten.
        tvRateUnit.setText("");

        if (entity.getBelongContactPerson() != null) {//联系人的测量记录
            // The listener is removed rather than just left unset, so a listener from an earlier
            // bind of this same row view cannot open details for a contact's record.
            view.setOnClickListener(null);
        } else {//登录用户的测量记录
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Opens the detail screen of the current weight module for this record,
                	// identified by its measure UID.
                	CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.WEIGHT).toSingleDetail(context, entity.getMeasureUID(), false);
                }
            });
        }
    }

	
}
