/*
 * Base fragment that keeps subclass state in its own arguments Bundle so the state outlives view
 * destruction. Subclasses fill a fresh Bundle in onCloudSaveState when onDestroyView or
 * onSaveInstanceState runs. They receive it back through onCloudRestoreState in onActivityCreated
 * and again in onStart, and they get onCloudFirstTimeLaunched when onActivityCreated finds nothing
 * to restore. Back stack events and onStart both re-run initActionBar.
 */
package com.sellarel.framework.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.sellarel.framework.Log;

public class BaseFragment extends Fragment implements OnBackStackListener {

	private static final String KEY_BUNDLE_INTERNAL = "com.sellarel.framework.fragment.bundle_internal";
	private static final String tag = BaseFragment.class.getSimpleName();

	private Bundle savedState = null;

	@Override
	public void onStart() {
		super.onStart();
		initActionBar();
		restoreStateFromArguments();
	}

	@Deprecated
	protected void showToast(int id) {

		// Skips the toast once detached or without an activity, because both the Context and
		// getString need one.
		if (!this.isDetached() && getActivity() != null) {
			Toast.makeText(getActivity(), getString(id), Toast.LENGTH_SHORT).show();
		}
	}

	@Deprecated
	protected void showToast(String msg) {

		if (!this.isDetached() && getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackStackEvent() {
		initActionBar();
	}

	@Deprecated
	protected void initActionBar() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(Log.CORE_FRAMEWORK, "BaseFragment$onConfigurationChanged");
	}

	protected boolean isSavedStateEmpty() {
		return savedState == null ? true : false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The restore returns false when neither the field nor the arguments hold state, which
		// marks a first launch.
		boolean isFirsTime = !restoreStateFromArguments();

		if (isFirsTime) {

			onCloudFirstTimeLaunched();

		}
	}

	/**
	 * 在没有可恢复的保存状态时调用。
	 */
	protected void onCloudFirstTimeLaunched() {
		Log.d(tag, ">onCloudFirstTimeLaunched()" + this.getClass().getSimpleName() + "\\hashcode" + this.hashCode());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		saveStateToArguments();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		saveStateToArguments();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void saveStateToArguments() {
		// Captures new state only while a view exists, so after onDestroyView a later
		// onSaveInstanceState reuses the Bundle captured then.
		if (getView() != null) {
			savedState = saveState();
		}

		if (savedState != null) {
			Bundle args = getArguments();
			// Without arguments the state is kept only in the savedState field.
			if (args != null) {
				args.putBundle(KEY_BUNDLE_INTERNAL, savedState);
			}
		}
	}

	private boolean restoreStateFromArguments() {
		Bundle b = getArguments();
		if (b != null && b.containsKey(KEY_BUNDLE_INTERNAL)) {
			savedState = b.getBundle(KEY_BUNDLE_INTERNAL);
		}

		// State kept in the field from an earlier save still counts when the arguments hold none.
		if (savedState != null) {
			restoreState();
			return true;
		}

		return false;
	}

	private void restoreState() {
		if (savedState != null) {
			onCloudRestoreState(savedState);
		}
	}

	protected void onCloudRestoreState(Bundle savedState) {
		Log.d(tag, ">onCloudRestoreState()" + this.getClass().getSimpleName() + "\\hashcode" + this.hashCode());
	}

	private Bundle saveState() {
		Bundle state = new Bundle();
		onCloudSaveState(state);
		return state;
	}

	protected void onCloudSaveState(Bundle state) {
		Log.d(tag, ">onCloudSaveState()" + this.getClass().getSimpleName() + "\\hashcode" + this.hashCode());
	}

}
