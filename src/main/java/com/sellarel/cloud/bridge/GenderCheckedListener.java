/*
 * Keeps ThirdPerfectActivity.genderValue in step with the gender radio buttons. The activity
 * attaches it in postInitUI, after the initial check, and its validation later reads that field.
 */
package com.sellarel.cloud.bridge;

import android.widget.RadioGroup;

import com.sellarel.framework.data.bean.Gender;
import com.sellarel.mcloud.kidney.R;

class GenderCheckedListener implements RadioGroup.OnCheckedChangeListener {

	final ThirdPerfectActivity activity;

	GenderCheckedListener(ThirdPerfectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any other checked id leaves genderValue unchanged.
		switch (checkedId) {
		case R.id.radio_male:
			activity.genderValue = Gender.getMaleLocale();
			break;
		case R.id.radio_female:
			activity.genderValue = Gender.getFemaleLocale();
			break;
		}

	}

}
