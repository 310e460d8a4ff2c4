/*
 * Builds a debug screen entirely in code: a scroll view holding a vertical list with one button
 * per MCloudDevice constant. Tapping a button stores a down serial of 0 for that device through
 * the CloudMeasurePreference singleton.
 */
package com.sellarel.cloud.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.sellarel.cloud.base.controller.module.CloudMeasurePreference;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;

public class DevResetSeriesActivity extends AppCompatActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ScrollView scrollView = new ScrollView(getBaseContext());
		// With fill-viewport set, the inner layout stretches to the scroll view's height even when
		// the buttons take up less than the screen.
		scrollView.setFillViewport(true);
		final LinearLayout linearLayout = new LinearLayout(getBaseContext());
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(linearLayout);
		if (MCloudDevice.values() != null)
		{
			// `device` is final so the anonymous listener can capture it, and each button resets
			// only its own constant.
			for (final MCloudDevice device : MCloudDevice.values())
			{
				Button v = new Button(getBaseContext());
				v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				v.setText("重置" + device.getName() + "series");
				v.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Writes 0 as the down serial for the captured device. Nothing else on the
						// screen changes.
						CloudMeasurePreference.getInstance().saveDownSerial(device, 0);
					}
				});

				linearLayout.addView(v);
			}
		}
		setContentView(scrollView);
	}
}
