/*
 * Bottom-docked wheel picker that returns one entry from ServiceMonthController.createContent().
 * controlPosition stretches the window to full width and pins it to the bottom. submit returns the
 * selected string under KEY_WEEK with RESULT_OK, and cancel returns RESULT_CANCELED.
 */
package com.sellarel.subscribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.sellarel.framework.Log;
import com.sellarel.subscribe.controller.ServiceMonthController;
import com.sellarel.widget.wheelview.OnWheelChangedListener;
import com.sellarel.widget.wheelview.WheelView;
import com.sellarel.widget.wheelview.adapter.ArrayWheelAdapter;

public class SelectWeekActivity extends Activity implements OnWheelChangedListener {
	/**
	 * Result extra key for the chosen entry. The value is the string itself, not its index.
	 */
	public static final String KEY_WEEK = "key:week";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_week);

		controlPosition();

		mWheelView = (WheelView) findViewById(R.id.wv_week);
		mWheelView.setViewAdapter(new ArrayWheelAdapter<String>(this, content));
		mWheelView.addChangingListener(this);
	}

	private void controlPosition() {
		WindowManager.LayoutParams attr = getWindow().getAttributes();
		attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
		attr.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(attr);
	}

	private String[] content = ServiceMonthController.createContent();
	private WheelView mWheelView;
	private String mCurrent;

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Only logs the change. The selection is read later, in submit.
		Log.d(getClass().getSimpleName(), "old:" + oldValue + ",new:" + newValue);
	}

	public void submit(View view) {
		// A null array or an out-of-range index finishes without setResult, and Android then
		// delivers RESULT_CANCELED to the caller.
		if (content != null && content.length > mWheelView.getCurrentItem()) {
			Intent data = new Intent();
			data.putExtra(KEY_WEEK, content[mWheelView.getCurrentItem()]);
			setResult(RESULT_OK, data);
			finish();
		} else {
			finish();
		}
	}

	public void cancel(View view) {
		setResult(RESULT_CANCELED);
		finish();
	}
}
