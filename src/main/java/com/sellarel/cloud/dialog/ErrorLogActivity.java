/*
 * Shows a stack-trace text passed in the launching intent and also writes that text to the local
 * log through Log.saveLog.
 */
package com.sellarel.cloud.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.sellarel.framework.Log;
import com.sellarel.mcloud.kidney.R;

public class ErrorLogActivity extends Activity {

	public final static String KEY_STACK_LOG = "stackLog";
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_error_log);
			TextView textView = (TextView) findViewById(R.id.tv_error_log);
			initContent();
			textView.setText(content);
			Log.saveLog(content);// 记录到本地

	}

	private void initContent() {
		Intent intent = getIntent();
		if (intent.hasExtra(KEY_STACK_LOG)) {
			String string = intent.getExtras().getString(KEY_STACK_LOG);
			content = string;
		} else {
			// finish only asks for the activity to close and does not return from onCreate, so the
			// steps after initContent still run with content left null.
			finish();
		}
	}
}
