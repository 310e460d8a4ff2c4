/*
 * Displays one weight-measurement task: onAttach registers the fragment with PropertyCenter and
 * reads the Assignment from the arguments. onStart then finds the weight module, starts an
 * asynchronous task-detail request and loads the cached record into lastEntity. onCreateView binds
 * the widgets and routes clicks to onClick, where the data panel opens the detail screen for
 * lastEntity. The network callback parses the response into the same assignment object and reloads
 * the cached record. onDestroy removes the PropertyCenter registration made in onAttach.
 */
package com.sellarel.cloud.assignment;

import android.app.Activity;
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
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.task.GetTaskDetailTask;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.Type;
import com.sellarel.cloud.measure.weight.WeightModule;
import com.sellarel.cloud.measure.weight.cache.WeightCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ProgressMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class TaskWeightFragment extends BaseFragment implements View.OnClickListener, PropertyChangeListener {

	// 配置关联id。
	@Deprecated
	private static int nameid = 5;

	/**
	 * Read from the arguments in onAttach, then updated in place by Assignment.parse when the
	 * task-detail request returns.
	 */
	Assignment assignment;

	private View mActionBar;

	private ProgressMonitor pmMonitor;

	private Button btnmanualinput;

	private TextView tvWeightSocial;
	private TextView tvidealweight;
	private TextView tvlastresult;
	private TextView tvlasttime;
	private TextView tvpregnancytime;
	private TextView tvpreweight;

	private TextView tvtotalnum;

	private ImageView ivresulttype;
	private ImageView iviscomplete;
	private LinearLayout llwithoutdata;
	private LinearLayout llwithdata;

	private View view;

	private WeightModule module;

	/**
	 * First entry of the weight cache, or null when the cache is empty; the ll_with_data click
	 * only acts when this is non-null.
	 */
	private WeightEntity lastEntity;

	@Override
	protected void initActionBar() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with removePropertyChangeListener in onDestroy so PropertyCenter does not keep a
		// reference to a destroyed fragment.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		// A missing key yields null rather than an exception, and onStart reacts to that by
		// finishing the activity.
		assignment = (Assignment) getArguments().getSerializable("key_assignment");
	}

	@Override
	public void onStart() {
		super.onStart();
		if (assignment == null) {
			// finish() only requests closing, so the rest of onStart still runs; refreshData logs
			// and returns on a null assignment.
			getActivity().finish();
		}

		// Must be resolved before getLastRecord, which reads this module's cache.
		module = (WeightModule) ModuleProxy.findModule(MCloudDevice.WEIGHT);

		/** 同步服务器数据 */
		refreshData();
		// 面板填充
		getLastRecord();
		fillView();
	}

	/**
	 * Takes index 0 of the cached list as lastEntity; a null or empty list resets it to null, so
	 * an entry from an earlier read is never kept.
	 */
	public void getLastRecord() {
		WeightCache weightCache = module.getCacheController().getCache();
		List<WeightEntity> weights = weightCache.read();
		if (weights != null && weights.size() > 0) {
			lastEntity = weights.get(0);
		} else {
			lastEntity = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pregnancy_weight, null);

		initActionBar();

		tvtotalnum = ((TextView) view.findViewById(R.id.tv_measure_num));
		tvpreweight = ((TextView) view.findViewById(R.id.tv_prepregnancy_weight));
		tvidealweight = ((TextView) view.findViewById(R.id.tv_ideal_weight));
		tvlasttime = (TextView) view.findViewById(R.id.tv_last_measure_time);
		tvpregnancytime = ((TextView) view.findViewById(R.id.tv_pregnancy_time));
		tvlastresult = ((TextView) view.findViewById(R.id.tv_last_result));
		tvWeightSocial = ((TextView) view.findViewById(R.id.tv_weight_social));
		iviscomplete = ((ImageView) view.findViewById(R.id.iv_complete));
		ivresulttype = ((ImageView) view.findViewById(R.id.iv_result_type));
		btnmanualinput = ((Button) view.findViewById(R.id.btn_manual_input));
		pmMonitor = (ProgressMonitor) view.findViewById(R.id.progressMonitor1);
		llwithdata = (LinearLayout) view.findViewById(R.id.ll_with_data);
		llwithoutdata = (LinearLayout) view.findViewById(R.id.ll_without_data);

		// Both clicks go to onClick, which has no case for these ids, so they fall to default.
		view.findViewById(R.id.tv_buy_weight_device).setOnClickListener(this);
		view.findViewById(R.id.btn_cloud_measure).setOnClickListener(this);
		return view;
	}

	final void fillView() {
	}

	private void updateView() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fillView();
		// Set here rather than in onCreateView; llwithdata is already bound because onCreateView
		// runs first.
		llwithdata.setOnClickListener(this);
	}

	@Override
	public void onDestroy() {
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_right:
			TaskIntroductionActivity.callMe(getActivity(), "file:///android_asset/attention_weight.html", nameid);
			break;
		case R.id.ll_with_data:
			// Guards the case where the cache was empty, since the detail screen needs a measure
			// UID.
			if (lastEntity != null) {
				MeasureDataActivity.callMe(this.getActivity(), Type.SINGLE_DETAIL,
						lastEntity.getMeasureUID(), module);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	/**
	 * Needs both a current account and an assignment; if either is missing it logs and returns
	 * without a request. In developer mode it toasts the task id first.
	 */
	private void refreshData() {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		if (account == null) {
			Log.e(getClass().getSimpleName(), "通常是账号被注销的情况，请检查");
			return;
		}
		if (assignment == null) {
			Log.e(getClass().getSimpleName(), "检查页面数据是否被销毁");
			return;
		}
		if (Config.isDeveloperMode) {
			ToastUtils.show(getActivity(), "dev: task id:" + assignment.getTaskId());
		}

		GetTaskDetailTask sTask = new GetTaskDetailTask(account, assignment.getTaskId(), null, null);
		sTask.setTaskHost(new TaskHost() {
			@Override
			public void onPostExecute(int taskFlag, BaseResult result) {
				super.onPostExecute(taskFlag, result);
				// The cast assumes the task always reports a NetworkClientResult; a null response
				// body skips all updates.
				NetworkClientResult networkResult = (NetworkClientResult) result;
				if (networkResult.getResponseResult() != null) {
					Assignment.parse(assignment, networkResult.getResponseResult());
					getLastRecord();
					// Skips the redraw when the fragment is hidden or no longer added, since the
					// response can arrive after the user leaves.
					if (isVisible()) {
						fillView();
					}
				}
			};
		});
		sTask.execute();
	}
}
