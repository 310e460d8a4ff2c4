/*
 * Lets the user start a measurement on behalf of a contact. callMe passes the contact through
 * TemporaryData under a fixed key instead of through the Intent, and initUI reads it back. initUI
 * then builds a custom action bar titled with the contact's name, whose left button finishes the
 * screen, and pages the available modules through CentreDetectionAdapter with a circle indicator.
 */
package com.sellarel.cloud.comp.detect;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BasePermissionActivity;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.comp.detect.adapter.CentreDetectionAdapter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.mcloud.data.bean.dbtable.ContactPerson;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.viewpager.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 为联系人测量：分页列出可以替他人测量的模块，点选后以该联系人为被测者打开测量界面。
 */
public class CentreDetectionActivity extends BasePermissionActivity implements View.OnClickListener {

	private static final String KEY_PERSON = "key_centre_detection_person";

	private ContactPerson person;

	public static void callMe(Context context, ContactPerson person) {
		TemporaryData.save(KEY_PERSON, person);
		context.startActivity(new Intent(context, CentreDetectionActivity.class));
	}

	@Override
	protected void initUI() {
		// Assumes callMe stored a contact first; a missing entry leaves person null, and the title
		// line below then throws.
		person = (ContactPerson) TemporaryData.get(KEY_PERSON);
		ActionBar actionBar = getSupportActionBar();
		View bar = LayoutInflater.from(this).inflate(R.layout.custom_actionbar_with_image, null);
		((TextView) bar.findViewById(R.id.actionbar_title)).setText(getString(R.string.centre_detection_title, person.getDisplayName()));
		ImageButton back = (ImageButton) bar.findViewById(R.id.actionbar_left);
		back.setImageResource(R.drawable.public_ic_back);
		back.setOnClickListener(this);
		// Filling the bar and showing only the custom view replaces the default title and home
		// views with the inflated layout.
		actionBar.setCustomView(bar, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		((Toolbar) bar.getParent()).setContentInsetsAbsolute(0, 0);

		setContentView(R.layout.activity_centre_detection);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager);
		CentreDetectionAdapter adapter = new CentreDetectionAdapter(getSupportFragmentManager(), this, person);
		// a module that could not be created for this account is left out
		List<CloudMeasureModule<?>> modules = new ArrayList<CloudMeasureModule<?>>(CloudMeasureModuleCentreRoot.getInstance().obtainGeguaModules());
		modules.removeAll(Collections.singleton(null));
		adapter.setContent(modules);
		// The indicator is bound after the adapter is set, so it reads the final page count.
		pager.setAdapter(adapter);
		((CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
