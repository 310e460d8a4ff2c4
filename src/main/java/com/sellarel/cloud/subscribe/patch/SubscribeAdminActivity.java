/*
 * Shows one subscription account read-only. callMe puts the Subscribe into the intent as a
 * Parcelable extra and starts this activity. initUI reads the extra back under the same key and
 * fills the title, avatar, name and description of the detail layout. Because initUI uses the
 * extra directly, the activity has to be started with it, as callMe does.
 */
package com.sellarel.cloud.subscribe.patch;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.CloudImageLoader;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.Subscribe;
import com.sellarel.mcloud.kidney.R;

/**
 * 由当前账号管理的机构号：显示其头像、名称与简介。
 */
public class SubscribeAdminActivity extends BaseActivity {

	private static final String KEY_SUBSCRIBE = "key_subscribe";

	public static void callMe(Context context, Subscribe subscribe) {
		Intent intent = new Intent(context, SubscribeAdminActivity.class);
		// The cast selects the Parcelable overload of putExtra, so that getParcelableExtra in
		// initUI can read the object back.
		intent.putExtra(KEY_SUBSCRIBE, (Parcelable) subscribe);
		context.startActivity(intent);
	}

	@Override
	protected void initUI() {
		setContentView(R.layout.activity_subscribe_detail);
		Subscribe subscribe = getIntent().getParcelableExtra(KEY_SUBSCRIBE);
		setTitle(subscribe.getSubscribeName());
		CloudImageLoader.getInstance().displayImage(subscribe.getHeadPortrait(), (ImageView) findViewById(R.id.tv_group_member_icon));
		((TextView) findViewById(R.id.tv_group_member_nick)).setText(subscribe.getSubscribeName());
		((TextView) findViewById(R.id.tv_group_member_age)).setText(subscribe.getSubscribeDescription());
		// The cancel button in this layout is hidden, because this screen only displays the
		// account.
		findViewById(R.id.btn_cancel).setVisibility(View.GONE);
	}
}
