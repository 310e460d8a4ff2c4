/*
 * Shows the progress and newest average of a fetal-movement prenatal-check task. onStart reads the
 * Assignment argument, finds the fetal-movement module, starts a server refresh of the task and
 * immediately draws the newest cached record; the refresh callback reloads the record and redraws
 * while the fragment is visible. fillView chooses between the with-data and without-data layouts
 * and attaches the click listener to the data row. Clicks lead to the introduction page, the
 * record detail or the measurement screen, and a PropertyCenter listener repeats the refresh on
 * module changes.
 */
package com.sellarel.cloud.assignment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.GetTaskDetailTask;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalmovement.FetalMovementModule;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ProgressMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * 产检任务-胎动检测
 */
public class TaskFetalMovementFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {
	/**
	 * Bundle key used by onSaveInstanceState to store the assignment and by onActivityCreated to
	 * restore it.
	 */
	public static final String KEY_FETAL_MOVEMENT_TASK = "fetal_movement_task";

	private TextView tvtotalnum;
	private TextView tvlasttime;
	private TextView tvResult;
	private TextView tvBuyDevice;
	private TextView tvFetalMovementSocial;
	private Button btnManualInput;
	private ImageView iviscomplete;
	private ProgressMonitor pmMonitor;
	private LinearLayout llwithdata;
	private LinearLayout llwithoutdata;

	private ImageView ivResultType;// 结果展示，图标

	private FetalMovement mFetalmovement;

	/**
	 * Task on screen; set from the "key_assignment" argument in onStart and handed to
	 * Assignment.parse when the server reply arrives.
	 */
	Assignment assignment;
	private FetalMovementModule module;
	private AbstractMeasureProxy<?> proxy;

	/**
	 * Asset page opened by the action bar's right button.
	 */
	static final String url = "file:///android_asset/attention_fm.html";
	private static final int nameid = 3;

	private View mActionBar;
	private View view;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_FETAL_MOVEMENT_TASK, assignment);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void initActionBar() {
		// The back and introduction buttons of the task page go to onClick.
		for (int id : new int[]{com.sellarel.profile.R.id.actionbar_left, com.sellarel.profile.R.id.actionbar_right}) {
			getActivity().findViewById(id).setVisibility(View.VISIBLE);
			getActivity().findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pregnancy_fetal_movement, null);
		initActionBar();
		initView();
		return view;
	}

	private void initView() {
		tvtotalnum = (TextView) view.findViewById(R.id.tv_measure_num);
		tvlasttime = (TextView) view.findViewById(R.id.tv_last_measure_time);
		tvResult = (TextView) view.findViewById(R.id.tv_result);
		tvBuyDevice = (TextView) view.findViewById(R.id.tv_buy_fetal_movement_device);
		tvFetalMovementSocial = (TextView) view.findViewById(R.id.tv_fetal_movement_social);

		iviscomplete = (ImageView) view.findViewById(R.id.iv_complete);
		ivResultType = (ImageView) view.findViewById(R.id.iv_result_type);

		// This button carries the btn_cloud_measure id, so onClick treats it as the measure
		// button.
		btnManualInput = (Button) view.findViewById(R.id.btn_cloud_measure);
		pmMonitor = (ProgressMonitor) view.findViewById(R.id.progressMonitor1);

		llwithdata = (LinearLayout) view.findViewById(R.id.ll_with_data);
		llwithoutdata = (LinearLayout) view.findViewById(R.id.ll_without_data);
	}

	@Override
	public void onStart() {
		super.onStart();

		// With no "key_assignment" argument the host activity is closed and nothing else runs.
		if (getArguments() == null || !getArguments().containsKey("key_assignment")) {
			getActivity().finish();
			return;
		}

		assignment = (Assignment) getArguments().getSerializable("key_assignment");

		module = (FetalMovementModule) ModuleProxy.findModule(MCloudDevice.FM);

		// The server request is asynchronous, so cached data is drawn first and redrawn when the
		// reply comes in.
		refreshData();
		getLastRecord();
		fillView();
	}

	/**
	 * 查找出最后一次的胎动数据
	 */
	final void getLastRecord() {
		// Takes the first element of a default page from the module's local cache as the record to
		// display.
		List<FetalMovement> list = module.getCacheController().getCache().read(new Paging<LongStepable>());

		if (list != null && list.size() > 0) {
			mFetalmovement = list.get(0);
		} else {
			// No cached record clears the field, and fillView then shows the without-data layout.
			mFetalmovement = null;
		}

	}

	/**
	 * 将检测的数据填充到数据视图
	 */
	final void fillView() {
		// Without an assignment there is no progress to show, so the views are left as they are.
		if (assignment == null) {
			return;
		}

		// 显示进度
		pmMonitor.setTotalProgress(assignment.getProgressTotal());
		pmMonitor.setCurrentProgress(assignment.getProgress());
		// Read only after total and current progress are set, since the icon follows the monitor's
		// finished state.
		iviscomplete.setVisibility(pmMonitor.isFinish() ? View.VISIBLE : View.INVISIBLE);

		// 显示目标
		tvtotalnum.setText(String.valueOf(assignment.getProgressTotal()));

		if (mFetalmovement == null) {
			llwithdata.setVisibility(View.GONE);
			llwithoutdata.setVisibility(View.VISIBLE);
		} else {
			llwithdata.setVisibility(View.VISIBLE);
			llwithoutdata.setVisibility(View.GONE);

			// Measure time is in seconds and scaled to milliseconds for the formatter, for example
			// 1500000000 becomes 1500000000000.
			tvlasttime.setText("" + TimeUtils.DEFAULT_DATE_FORMAT.format(mFetalmovement.getMeasureTime() * 1000L));
			// The average count is shown as plain text, for example 4 becomes "4".
			tvResult.setText(mFetalmovement.getAvgFetal() + "");
			ivResultType.setBackgroundResource(module.getRecordStateResourceId(mFetalmovement));
		}

		// A null tip is shown as an empty string.
		tvFetalMovementSocial.setText(assignment.getSnstip() == null ? "" : assignment.getSnstip());
		// The row's listener is attached each time fillView draws.
		llwithdata.setOnClickListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		btnManualInput.setOnClickListener(this);
		tvBuyDevice.setOnClickListener(this);
		// Stays registered until onDestroy, so refreshes can also start while the fragment is
		// stopped.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Overwrites the assignment with the saved one when the fragment is rebuilt.
			assignment = (Assignment) savedInstanceState.getSerializable(KEY_FETAL_MOVEMENT_TASK);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			getActivity().finish();
			break;
		case com.sellarel.profile.R.id.actionbar_right:
			// The 3 indexes TaskIntroductionActivity's title list, where it selects "胎动".
			TaskIntroductionActivity.callMe(getActivity(), url, 3);
			break;
		case R.id.ll_with_data:
			// The data row is hidden when no record is loaded; the detail page gets the record's
			// measure UID and the module.
			MeasureDataActivity.callMe(getActivity(), Type.SINGLE_DETAIL, mFetalmovement.getMeasureUID(), module);
			break;
		case R.id.btn_cloud_measure:
			// The module supplies a new measure proxy, which MeasureActivity uses to run the
			// measurement.
			proxy = module.getMeasureFragmentProxy();
			MeasureActivity.callMe(getActivity(), proxy);
			break;
		default:
			break;
		}
	}

	private void refreshData() {
		Account mAccount = AccountProxy.getInstance().getCurrentAccount();
		// No current account means the task cannot be requested, so the screen keeps its values.
		if (mAccount == null) {
			Log.e(getClass().getSimpleName(), "通常是账号被注销的情况，请检查");
			return;
		}

		if (assignment == null) {
			Log.e(getClass().getSimpleName(), "检查页面数据是否被销毁");
			return;
		}

		GetTaskDetailTask task = new GetTaskDetailTask(mAccount, assignment.getTaskId(), null, null);
		task.setTaskHost(new TaskHost() {

			@Override
			public void onPostExecute(int state, BaseResult result) {
				super.onPostExecute(state, result);
				NetworkClientResult clientResult = (NetworkClientResult) result;
				// Only a non-null response updates the assignment; otherwise nothing changes.
				if (clientResult.getResponseResult() != null) {
					Assignment.parse(assignment, clientResult.getResponseResult());

					getLastRecord();
					// The reply may come after the fragment is off screen, so views are redrawn
					// only while it is visible.
					if (TaskFetalMovementFragment.this.isVisible()) {
						fillView();
					}
				}
			}
		});
		task.execute();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// 监听模块变化
		if (evt != null && evt.getPropertyName() != null && (evt.getPropertyName().equals("property_refresh_my_modules"))) {
			// 刷新UI
			refreshData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the listener registration made in onActivityCreated.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

}
