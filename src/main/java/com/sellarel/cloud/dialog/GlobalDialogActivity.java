/*
 * Displays a global alert as a dimmed, full-screen activity whose window is sized to wrap its
 * content. Title and content come from intent extras, while the positive-button callback is read
 * from TemporaryData under a shared key, so a caller has to store it there before launching. The
 * page comes from the factory ProxyFactory returns for 24 and is filled through a Builder. Its
 * view then becomes the content, and tapping positive runs the callback, if any, and then closes
 * the activity.
 */
package com.sellarel.cloud.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.dialog.global.CloudGlobalDialogPage;
import com.sellarel.cloud.dialog.global.GlobalDialogUtil;
import com.sellarel.mcloud.kidney.R;

public class GlobalDialogActivity extends Activity {

	GlobalDialogUtil.onGlobalClickListener mOnGlobalClickListener;

	@Deprecated
	private String title = CloudApplication.convertString(R.string.alert_title);
	@Deprecated
	private String content = CloudApplication.convertString(R.string.login_other);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These reads replace the resource-based defaults; a missing extra gives null, and the
		// isEmpty checks below then skip passing it to the builder.
		title = getIntent().getStringExtra("dialog_title");
		content = getIntent().getStringExtra("dialog_content");
		mOnGlobalClickListener = (GlobalDialogUtil.onGlobalClickListener) TemporaryData.get("dialog_positive_click");

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.dimAmount = 0.5f;

		CloudGlobalDialogPage dialogPage = (CloudGlobalDialogPage) ProxyFactory.getFactory(24)
				.createDetailPage(GlobalDialogActivity.this, CloudGlobalDialogFactory.NORMAL_GLOBAL_TYPE);

		CloudGlobalDialogPage.Builder builder = new CloudGlobalDialogPage.Builder(dialogPage);

		if (!TextUtils.isEmpty(title))
			builder.setTitle(title);

		if (!TextUtils.isEmpty(content))
			builder.setContent(content);

		builder.setOnPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null callback is allowed: the button then only closes the activity.
				if (mOnGlobalClickListener != null)
					mOnGlobalClickListener.onClick();
				finish();
			}
		});

		setContentView(dialogPage.getView());

	}
}
