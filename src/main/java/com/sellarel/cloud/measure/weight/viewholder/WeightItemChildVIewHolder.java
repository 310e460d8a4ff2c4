/*
 * Fills the factor values of an expanded weight row: seven TextViews, looked up from tvRes, each
 * show the entry at the same index of the entity's show-factor list.
 */
package com.sellarel.cloud.measure.weight.viewholder;

import android.view.View;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

public class WeightItemChildVIewHolder {
	
	TextView[] tvs;
	
	int norColor = CloudApplication.getInstance().getResources().getColor(R.color.weight_list_normal_color);
	int abNorColor = CloudApplication.getInstance().getResources().getColor(R.color.font_abnormal_red);

	public WeightItemChildVIewHolder(View view) {
		initView(view);
	}
	
	/**
	 * Order matters here: index i is paired with index i of getShowFactorItemList, so that list
	 * needs at least seven entries.
	 */
	int[] tvRes = new int[]{R.id.tv_bmi_value,R.id.tv_body_fat_value,R.id.tv_mu_content_value,
			R.id.tv_body_water_value,R.id.tv_vfat_value,R.id.tv_bone_content_value,R.id.tv_bmr_value};

	private void initView(View view) {
		tvs = new TextView[tvRes.length];
		for(int i = 0;i<tvRes.length;i++){
			tvs[i] = (TextView) view.findViewById(tvRes[i]);
		}
	}

	public void fillItemView(Object item) {
		WeightEntity data = (WeightEntity) item;
		for (int i = 0; i < tvs.length; i++) {
			fillValue(data, i, tvs[i]);
		}
	}
	
	private void fillValue(WeightEntity data,int pos,TextView tv){
		
		WeightEntity.FactorItem factorItem = data.getShowFactorItemList().get(pos);
		// Visceral fat and BMR are shown as whole numbers
		if("visceralFat".equals(factorItem.name) ||"BMR".equals(factorItem.name)){
			// Worked case: a visceral fat value of 7.6 shows as 7.
			tv.setText(""+ factorItem.value.intValue());
		}else{
			tv.setText(""+ String.valueOf(factorItem.value));
		}
		// Any value of zero or below is replaced by a dash pair, after the number was already set.
		if(factorItem.value.floatValue() <= 0){
			tv.setText("--");
		}
		// State 2 draws the normal color; every other state draws the abnormal red.
		tv.setTextColor(factorItem.state.intValue() == 2? norColor : abNorColor);
	}

}
