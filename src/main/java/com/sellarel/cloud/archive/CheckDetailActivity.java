/*
 * Detail screen for one check list entry. start passes a CheckListFactor as a serializable "check"
 * extra, and onCreate looks up its CheckFactor description by value type. If both exist, it titles
 * the action bar with that name and shows a CheckListDetailFragment for the entry's measure UID.
 * The back button finishes the screen.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.view.View;

import com.sellarel.cloud.archive.factor.bean.CheckFactor;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.databinding.ActivityCheckDetailBinding;
import com.sellarel.profile.R;

public class CheckDetailActivity extends BaseActivity implements
		View.OnClickListener {
	ActivityCheckDetailBinding binding;

	private CheckListFactor checkFactor;

	private CheckFactor factorInfo;

	public static void start(Context context, CheckListFactor checkFactor) {
		Intent intent = new Intent(context, CheckDetailActivity.class);
		intent.putExtra("check", checkFactor);
		context.startActivity(intent);
	}

	private void initViews() {
		binding.actionBar.actionbarLeft.setImageResource(R.drawable.public_ic_back);
		binding.actionBar.actionbarLeft.setOnClickListener(this);
		binding.actionBar.actionbarTitle.setText(factorInfo.getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.setContentView(this,
				com.sellarel.mcloud.kidney.R.layout.activity_check_detail);
		checkFactor = (CheckListFactor) getIntent()
				.getSerializableExtra("check");
		// Without the extra, or without a matching CheckFactor, the screen finishes at once; the
		// nested else keeps initViews, which dereferences factorInfo, from running in either case.
		if (null == checkFactor) {
			finish();
		} else {
			factorInfo = CheckListProxy.getInstance().getCheckModule()
					.getCheckInfo(checkFactor.getValueType());

			if (null == factorInfo) {
				finish();
			} else {
				initViews();
				// The fragment is keyed by the entry's measure UID rather than its value type, so
				// it receives the identifier of this particular entry.
				CheckListDetailFragment fragment = CheckListDetailFragment
						.getIntance(checkFactor.getMeasureUID());
				this.getSupportFragmentManager().beginTransaction()
						.replace(com.sellarel.mcloud.kidney.R.id.fragment, fragment).commit();
			}
		}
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
