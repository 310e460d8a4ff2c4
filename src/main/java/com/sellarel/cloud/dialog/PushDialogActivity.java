/*
 * Shows a pushed message as a dimmed, full-screen dialog activity in one of two layouts. The
 * callMe overloads start it in a new task with either a link URL or a silence flag. preLoadData
 * reads those extras, and initUI then chooses the layout. In silent mode there is only a confirm
 * button, which closes the activity. Otherwise confirm opens the URL in an external browser and
 * then closes, while cancel just closes.
 */
package com.sellarel.cloud.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.kidney.R;

/**
 * 用于特殊情况下的推送
 */
public class PushDialogActivity extends BaseActivity {

	private static final String KEY_CONTENT = "key_content";
	private static final String KEY_URL = "key_url";
	/**
	 * Used whenever no URL extra arrives, which includes every launch through the silence
	 * overload.
	 */
	private static final String DEFAULT_URL = "http://www.vendor-site.example/pregnancy";
	private static final String KEY_SILENCE = "key_silence";
	private String content = "";
	private String url = DEFAULT_URL;
	private boolean silence = false;

	public static void callMe(Context context, String content, String url) {
		Intent intent = new Intent(context, PushDialogActivity.class);
		// NEW_TASK lets callers start this activity from a Context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_CONTENT, content);
		intent.putExtra(KEY_URL, url);
		context.startActivity(intent);
	}

	/**
	 * Passing silence as false still gives the link layout, and its confirm button opens
	 * DEFAULT_URL because this overload sets no URL extra.
	 */
	public static void callMe(Context context, String content, boolean silence) {
		Intent intent = new Intent(context, PushDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(KEY_CONTENT, content);
		intent.putExtra(KEY_SILENCE, silence);
		context.startActivity(intent);
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);

		// Each field keeps its initial value when its extra is absent. A URL overload called with
		// a null url still stores the key, so url becomes null and startExternalBrowser then opens
		// nothing.
		if (getIntent() != null) {
			if (getIntent().hasExtra(KEY_CONTENT)) {
				content = getIntent().getStringExtra(KEY_CONTENT);
			}

			if (getIntent() != null) {
				if (getIntent().hasExtra(KEY_URL)) {
					url = getIntent().getStringExtra(KEY_URL);
				}
			}

			if (getIntent() != null) {
				if (getIntent().hasExtra(KEY_SILENCE)) {
					silence = getIntent().getBooleanExtra(KEY_SILENCE, false);
				}
			}

		}
	}

	@Override
	protected void initUI() {
		super.initUI();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.dimAmount = 0.5f;

		if (silence) {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_push_normal, null);
			TextView textView = (TextView) view.findViewById(R.id.content);
			// Through this concatenation a null content is shown as the text null.
			textView.setText("" + content);
			// These button ids come from other modules' R classes, so the inflated layout must
			// contain views with those ids, or findViewById returns null.
			view.findViewById(com.sellarel.subscribe.R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			setContentView(view);
		} else {
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_push_pregnancy, null);
			TextView textView = (TextView) view.findViewById(R.id.content);
			textView.setText("" + content);
			view.findViewById(com.sellarel.subscribe.R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startExternalBrowser(PushDialogActivity.this, url);
					finish();
				}
			});

			// Only the link layout is given a cancel button.
			view.findViewById(com.sellarel.profile.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			setContentView(view);
		}

		// The title is hidden only when BaseActivity provides an action bar.
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	/**
	 * Does nothing for a null or empty url. A non-empty url is parsed as given, and if no app can
	 * handle it, startActivity throws ActivityNotFoundException.
	 */
	static void startExternalBrowser(Context context, String url) {
		if (!TextUtils.isEmpty(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}
}
