package com.sellarel.cloud.measure;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;

import java.util.Timer;
import java.util.TimerTask;

public class RefuseMeausreFetalDialogActivity extends Activity {

	private TextView tvHint;
	public static String MAX_MEASURE_DURATION = "max_measure_duration";
	public static String MALE_MEASURE_FM = "male_measure_fm";
	private static final String TYPE = "type";

	/**
	 * MAX_MEASURE_DURATION and MALE_MEASURE_FM each choose their own hint. Any other type,
	 * including null, shows unable_male.
	 */
	public static void CallMe(Context context, String type) {
		Intent intent = new Intent(context, RefuseMeausreFetalDialogActivity.class);
		intent.putExtra(TYPE, type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_refuse_measure_fetal);

		// The hint id comes from another module's R class and must exist in
		// dialog_refuse_measure_fetal.
		tvHint = (TextView) findViewById(com.sellarel.subscribe.R.id.tv_hint);

		String type = getIntent().getStringExtra(TYPE);

		if (MAX_MEASURE_DURATION.equals(type)) {
			tvHint.setText(getString(R.string.upper_limit));
		} else if (MALE_MEASURE_FM.equals(type)) {
			tvHint.setText(getString(R.string.unable_male_fm));
		} else {
			tvHint.setText(getString(R.string.unable_male));
		}

		// Closes itself 2000 ms (2 s) after creation. finish runs on the Timer's thread, not the
		// UI thread.
		new Timer().schedule(new TimerTask() {

			@Override
			public void run() {
				finish();
			}
		}, 2000);

	}

}
