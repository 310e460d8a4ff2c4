/*
 * Shows a contact person's measurement data as swipeable tabs, one tab per module from the module
 * centre. onCreate takes the person from TemporaryData on a fresh start, or from the saved bundle
 * on recreation, and closes the screen if neither yields one. onSaveInstanceState writes the
 * person back under the same key so that recreation finds it. initData then has each module's
 * controller bind to the person and account, fetch from the server and read local pages. It
 * collects the resulting fragments and their tab titles in matching order for the pager adapter.
 */
package com.sellarel.cloud.contact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.AbstractUsePagingTaskCacheController;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.contact.adapter.GeguaDataViewPagerAdapter;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.profile.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.viewpager.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ActivityViewFriendGeguaData extends BasePermissionActivity implements
		View.OnClickListener {

	/**
	 * The intent carries no extras, so the person must already be in TemporaryData under
	 * ContactPerson's class name, or onCreate finishes the activity.
	 */
	public static void callMe(Context mContext) {
		Intent intent = new Intent(mContext, ActivityViewFriendGeguaData.class);
		mContext.startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onCreate reads this back when savedInstanceState is not null, so a recreated screen
		// keeps its person after TemporaryData is no longer consulted.
		outState.putParcelable(KEY_CONTACT, contactPerson);
	}

	/**
	 * Runs before setContentView and replaces the action bar content with a custom layout whose
	 * left button closes the screen through onClick.
	 */
	private void initActionBar() {

		ActionBar mActionBar = getSupportActionBar();
		// 创建一个ActionBar.LayoutParams布局，指定为居中对齐。
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT,
				android.view.Gravity.CENTER);
		// 动态设置自定义布局
		View actionBarView = LayoutInflater.from(this).inflate(
				R.layout.custom_actionbar_with_image, null);
		// 设置Title
		TextView viewTextTitle = (TextView) actionBarView
				.findViewById(R.id.actionbar_title);
		viewTextTitle.setText(com.sellarel.mcloud.kidney.R.string.measure_dataweb);

		ImageButton viewImageButton = (ImageButton) actionBarView
				.findViewById(R.id.actionbar_left);
		viewImageButton.setImageResource(R.drawable.public_ic_back);

		viewImageButton.setOnClickListener(this);

		mActionBar.setCustomView(actionBarView, layout);
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setDisplayShowCustomEnabled(true);
		// The custom view's parent is cast to Toolbar, and zeroing its content insets lets the
		// custom layout span the full width.
		if(mActionBar.getCustomView()!=null && mActionBar.getCustomView().getParent()!=null){
			final Toolbar parent = (Toolbar) mActionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Read once when the instance is built, then handed to every module controller in
	 * initFragment.
	 */
	private Account account = AccountProxy.getInstance().getCurrentAccount();
	private ContactPerson contactPerson;

	private static final String KEY_CONTACT = "key_contact";

	private PullToRefreshBase.Mode mMode = PullToRefreshBase.Mode.PULL_FROM_END;

	/**
	 * titles and fragments are parallel lists: the title at index i labels the fragment at index
	 * i, which is how the adapter pairs them.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<Fragment> fragments = new ArrayList<Fragment>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			if (TemporaryData.containsKey(ContactPerson.class.getName())) {
				contactPerson = (ContactPerson) TemporaryData
						.get(ContactPerson.class.getName());
			}
		} else {
			contactPerson = savedInstanceState.getParcelable(KEY_CONTACT);
		}

		// With no person there is nothing to bind the controllers to, so the activity closes
		// before any view is built.
		if (contactPerson == null) {
			finish();
			return;
		} else {

			initActionBar();
			setContentView(com.sellarel.mcloud.kidney.R.layout.activity_view_friend_geguadata);
			TabPageIndicator mPagerSlidingTabStrip = (TabPageIndicator) findViewById(com.sellarel.mcloud.kidney.R.id.indicator);
			ViewPager viewPager = (ViewPager) findViewById(com.sellarel.mcloud.kidney.R.id.viewpager);
			// Must run before setContent, because the adapter receives the lists as they are at
			// that moment.
			initData();
			GeguaDataViewPagerAdapter fragmentPagerAdapter = new GeguaDataViewPagerAdapter(
					getSupportFragmentManager());
			fragmentPagerAdapter.setContent(titles, fragments);

			viewPager.setAdapter(fragmentPagerAdapter);
			mPagerSlidingTabStrip.setViewPager(viewPager);
		}
	}

	private void initData() {
		List<CloudMeasureModule<?>> modules = CloudMeasureModuleCentreRoot.getInstance().obtainGeguaModules();
		// Both lists are cleared first, so a second call rebuilds the tabs instead of appending
		// duplicates.
		fragments.clear();
		titles.clear();
		for (CloudMeasureModule<?> module : modules) {
            Fragment instance = initFragment(module);
            if(instance!=null){
                fragments.add(instance);
            }else{
                // A null fragment also skips the title, which keeps the two lists the same length
                // and aligned.
                continue;
            }
			
			// 特殊处理
			if (module.getName().contains(getString(com.sellarel.mcloud.kidney.R.string.weight))) {
				titles.add(getString(com.sellarel.mcloud.kidney.R.string.weight_body_fat_name));
			} else {
			titles.add(module.getName());
			}

		}
	}

	/**
	 * The cast requires every module's cache controller to be an
	 * AbstractUsePagingTaskCacheController, otherwise it throws ClassCastException. The person,
	 * module, module ID as category label, and account are all set before the server fetch and the
	 * two local page reads, so those calls use them.
	 */
	private Fragment initFragment(CloudMeasureModule<?> module) {
		AbstractUsePagingTaskCacheController controller = (AbstractUsePagingTaskCacheController) module
				.getCacheController();
		controller.setProxyPerson(contactPerson);
		controller.setModuleAttached(module);
		controller.setCategoryLabel(module.getModuleID());
		controller.setAccountAttached(account);
		// 首先获取新数据
		controller.getNewItemsFromServer(null, null, null);

		// 从本地读取分页数据
		controller.readDownPageFromLocal();
		controller.readUpPageFromLocal();

		// May return null, which initData treats as a module without a tab.
		return controller.getFragment(4097, false);
	}
}
