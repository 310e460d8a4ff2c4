/*
 * Displays a task's introduction page in a web view. callMe packs a page address and a title index
 * into the intent; initUI sets the action bar title from that index and loads the address when it
 * is not empty. The back button closes the activity, and onDestroy destroys the web view.
 */
package com.sellarel.cloud.assignment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.widget.CloudWebView;
import com.sellarel.mcloud.annotation.InjectLayout;
import com.sellarel.mcloud.annotation.InjectView;
import com.sellarel.mcloud.kidney.R;

@InjectLayout(R.layout.activity_introduction_task)
public class TaskIntroductionActivity extends BasePermissionActivity implements View.OnClickListener {

	@InjectView(R.id.cwv_page)
	private CloudWebView wvPage;
	private static String URL = "url";
	private static String ID = "id";

	/**
	 * Titles chosen by the int extra; the fetal-heart task passes 2 and the fetal-movement task 3,
	 * so the valid range is 0 to 6.
	 */
	private String[] namestr = { "血糖", "尿检", "胎心", "胎动", "血压", "体重", "产检" };

	/**
	 * The string argument is stored under the URL extra and later loaded as the page; aid becomes
	 * the title index.
	 */
	public static void callMe(Context context, String id, int aid) {
		Intent intent = new Intent(context, TaskIntroductionActivity.class);
		intent.putExtra(URL, id);
		intent.putExtra(ID, aid);
		context.startActivity(intent);
	}

	private void initActionBar() {
		ImageButton left = (ImageButton) findViewById(com.sellarel.profile.R.id.actionbar_left);
		left.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		left.setOnClickListener(this);
		((TextView) findViewById(com.sellarel.profile.R.id.actionbar_title)).setText(namestr[getIntent().getIntExtra(ID, 0)]);
	}

	@Override
	protected void initUI() {
		super.initUI();
		initActionBar();

		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getStringExtra(URL);
			// A null or empty address leaves the web view without a page.
			if (!TextUtils.isEmpty(url)) {
				wvPage.loadUrl(url);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroying the web view with the activity releases its resources.
		if (wvPage != null)
			wvPage.destroy();
	}
}
