/*
 * Screen that hosts a PathologyFragment for a check type passed in the intent. start puts the type
 * under "check_type", and onCreate reads it back, sets the action bar title from it and hands the
 * same value to the fragment. The back button finishes the screen.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.ViewUtils;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.profile.R;

public class AddPathologyActivity extends BaseActivity implements
		View.OnClickListener {
	private String checkType = null;

	public static void start(Context context, String checkType) {
		Intent intent = new Intent(context, AddPathologyActivity.class);
		intent.putExtra("check_type", checkType);
		context.startActivity(intent);
	}

	private void initActionBar() {
		TextView title = (TextView) findViewById(R.id.actionbar_title);
		// Only the exact value "BINGLI" gets the first title; null or any other value falls
		// through to the second.
		if (TextUtils.equals(checkType, "BINGLI"))
			title.setText("添加病理单");
		else
			title.setText("添加其他");

		ImageButton back = (ImageButton) findViewById(R.id.actionbar_left);
		back.setOnClickListener(this);
		back.setImageResource(R.drawable.public_ic_back);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.sellarel.mcloud.kidney.R.layout.activity_add_pathology);
		// Read before initActionBar runs, since the title depends on it; a missing extra leaves it
		// null.
		checkType = this.getIntent().getStringExtra("check_type");
		this.initActionBar();
		this.getSupportFragmentManager()
				.beginTransaction()
				.replace(com.sellarel.mcloud.kidney.R.id.fragment,
						PathologyFragment.newInstance(checkType)).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ViewUtils.release(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		}
	}

}
