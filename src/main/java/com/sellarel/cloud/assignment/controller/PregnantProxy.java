/*
 * Supplies the task detail screen as a new WebviewFragment carrying the given bundle as its
 * arguments; TaskListController passes this provider when opening form and web-view assignments.
 */
package com.sellarel.cloud.assignment.controller;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sellarel.cloud.assignment.WebviewFragment;
import com.sellarel.cloud.base.controller.module.inf.measure.ITaskFragmentProvider;

public class PregnantProxy implements ITaskFragmentProvider<Fragment> {

	private static final long serialVersionUID = 1L;

	@Override
	public Fragment getTaskDetailFragment(Bundle args) {
		WebviewFragment fragment = new WebviewFragment();
		fragment.setArguments(args);
		return fragment;
	}
}
