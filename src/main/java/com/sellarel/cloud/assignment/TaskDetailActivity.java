/*
 * Hosts a task detail page whose first fragment comes from a serializable ITaskFragmentProvider.
 * callMe packs the provider and the Assignment into the intent. preLoadData reads the provider
 * from the intent on a fresh start, or from saved state after recreation, and finishes the
 * activity if none is found. On a fresh start only, onCreate then adds the provider's fragment,
 * built from the intent extras, to measure_container, and renderFragment swaps later fragments in
 * on the back stack.
 */
package com.sellarel.cloud.assignment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.controller.module.inf.measure.ITaskFragmentProvider;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.annotation.InjectLayout;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.kidney.R;

@InjectLayout(R.layout.activity_measure)
public class TaskDetailActivity extends BaseActivity {

	private static final String KEY_TASK_PROVIDER = "key_task_provider";

	/**
	 * Public because the task fragments read the assignment from their arguments under this key.
	 */
	public final static String KEY_ASSIGNMENT = "key_assignment";

	/************* Fragment ************************************/
	/** 任务提供者 */
	private ITaskFragmentProvider<?> mFragmentProvider;

	/**
	 * 获取任务提供者。
	 * 
	 * @return
	 */
	public ITaskFragmentProvider<?> getMeasureProxy() {
		return mFragmentProvider;
	}

	public static void callMe(Context context,
                              ITaskFragmentProvider<?> proxy,
                              Assignment assignment) {
		if (context != null) {
			Intent intent = new Intent(context, TaskDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable(KEY_ASSIGNMENT, assignment);
			bundle.putSerializable(KEY_TASK_PROVIDER, proxy);
			intent.putExtras(bundle);
			// NEW_TASK lets callers start this from a non-activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	protected void preLoadData(Bundle savedInstanceState) {
		super.preLoadData(savedInstanceState);

		if (savedInstanceState == null) {

			// we cannot get KEY_TASK_PROVIDER from context intent,maybe the
			// context info is wrong?
			if (getIntent() == null
					|| getIntent().getExtras() == null
					|| !getIntent().getExtras().containsKey(
							KEY_TASK_PROVIDER)) {
				return;
			}

			// get the task provider
			mFragmentProvider = (ITaskFragmentProvider<?>) getIntent()
					.getExtras().getSerializable(KEY_TASK_PROVIDER);

			// Each successful path returns; every other path falls through to finish.
			if (isProxyValid())
				return;

		} else {
			// not empty,recovery
			if (savedInstanceState.containsKey(KEY_TASK_PROVIDER)) {
				mFragmentProvider = (ITaskFragmentProvider<?>) savedInstanceState
						.getSerializable(KEY_TASK_PROVIDER);
				if (isProxyValid())
					return;
			}
		}

		finish();
	}

	/**
	 * 任务提供者是否有效
	 * 
	 * @return
	 */
	private boolean isProxyValid() {
		return mFragmentProvider != null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Toolbar toolbar = (Toolbar) findViewById(com.sellarel.subscribe.R.id.cloud_toolbar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		// Only on a fresh start: after recreation the fragment manager restores the fragment
		// already added, so adding here would duplicate it.
		if (savedInstanceState == null && isProxyValid()) {
			if (mFragmentProvider.getTaskDetailFragment(
					getIntent().getExtras()) != null) {
				getSupportFragmentManager()
						.beginTransaction()
						.add(R.id.measure_container,
								mFragmentProvider
										.getTaskDetailFragment(getIntent()
												.getExtras())).commit();
			} else
				Log.e(getClass().getSimpleName(), "检查初始页");
		}
	}

	/************* 界面跳转 ***********************************/

	public void renderFragment(BluetoothFragment fragment) {
		if (!isFinishing()) {
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();

			transaction.replace(R.id.measure_container, fragment);
			transaction.addToBackStack(null);

			// Allows committing after state has been saved, at the cost of the transaction
			// possibly being lost on restore.
			transaction.commitAllowingStateLoss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first fragment is not on the back stack, so with at most one entry back closes the
		// activity: after one renderFragment the count is 1 and back finishes instead of popping,
		// while with 2 entries super pops.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so preLoadData's saved-state branch can recover the provider after recreation.
		outState.putSerializable(KEY_TASK_PROVIDER, mFragmentProvider);
	}

}
