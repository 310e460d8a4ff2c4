/*
 * Hosts the friend-picker fragment for sharing; with no network it shows an error dialog and
 * closes at once.
 */
package com.sellarel.cloud.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.contact.FragmentChooseShareFriend;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.kidney.R;

public class ShareActivity extends BasePermissionActivity {
	public FragmentChooseShareFriend mChooseCarriedFragment;

	public static void callMe(Context context) {
		Intent intent = new Intent(context, ShareActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		if (!NetUtil.isConnect(this)) {
			ErrorDialogUtil.showErrorDialog(this, 13, 18100, true);
			finish();
		} else {
			// After recreation the fragment manager restores the fragment itself, so adding it
			// again would stack a duplicate.
			if (savedInstanceState == null) {
				commitChooseCarriedFragment();
			}
		}
	}

	private void commitChooseCarriedFragment() {
		// Reuses the fragment instance if this activity already created one.
		if (null == mChooseCarriedFragment) {
			mChooseCarriedFragment = new FragmentChooseShareFriend();
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.add(R.id.container, mChooseCarriedFragment);
		ft.disallowAddToBackStack();
		// Lets the commit run even after state was saved, at the cost of the change being lost if
		// the activity is restored.
		ft.commitAllowingStateLoss();
	}
}
