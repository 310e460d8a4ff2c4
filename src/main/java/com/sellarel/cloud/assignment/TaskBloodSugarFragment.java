/*
 * Shows one blood-sugar assignment: its progress and the newest cached reading, with buttons to
 * measure, type a value or open that reading. onStart takes the Assignment from the arguments,
 * looks up the blood-sugar module, starts a server refresh and draws the cached reading at once;
 * the refresh callback updates the assignment in place and draws again. The action-bar buttons are
 * wired in initActionBar, while the page's own buttons get listeners in onCloudFirstTimeLaunched.
 */
package com.sellarel.cloud.assignment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodsugar.BloodSugarModule;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ProgressMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class TaskBloodSugarFragment extends BaseFragment implements
		OnClickListener, PropertyChangeListener {

	private View mActionBar, view;
	private TextView tvtotalnum, tvlasttime, tvresult, tvBuyDevice,
			tvBloodSugarSocial, tvtimetype;
	private ImageView ivresulttype;
	private Button btnmanualinput;
	private ProgressMonitor pmMonitor;
	private ImageView iviscomplete;
	private Button btnmeasure;
	private LinearLayout llwithdata, llwithoutdata;
	/**
	 * Newest cached reading or null; decides which data layout fillView shows.
	 */
	private BloodSugar mBloodsugar;

	private BloodSugarModule module;

	public static final String KEY_BLOOD_SUGAR_TASK = "blood_sugar_task";

	private static final int nameid = 0;

	/**
	 * Taken from the arguments only while null, so a restored or refreshed assignment survives
	 * later onStart calls.
	 */
	Assignment assignment = null;

	@Override
	protected void initActionBar() {
		// The back and introduction buttons of the task page go to onClick.
		for (int id : new int[]{com.sellarel.profile.R.id.actionbar_left, com.sellarel.profile.R.id.actionbar_right}) {
			// Both ids are looked up in the activity's view tree, which must already hold them
			// when onCreateView calls this.
			getActivity().findViewById(id).setVisibility(View.VISIBLE);
			getActivity().findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Without the assignment argument the activity is closed before any lookup or refresh.
		if (getArguments() == null
				|| !getArguments().containsKey(
						TaskDetailActivity.KEY_ASSIGNMENT)) {
			getActivity().finish();
			return;
		}

		if (assignment == null)
			assignment = (Assignment) getArguments().getSerializable(
					TaskDetailActivity.KEY_ASSIGNMENT);
		module = (BloodSugarModule) ModuleProxy.findModule(MCloudDevice.BS);
		// The refresh is asynchronous: the next two calls draw cached data now and the callback
		// redraws once the answer arrives.
		refreshData();
		getLastRecord();
		fillView();
	}

	/**
	 * 获取最后一次的测试结果
	 */
	final void getLastRecord() {

		// Element 0 of a default Paging read is treated as the newest reading; a null or empty
		// list clears the field.
		List<BloodSugar> sugars = module.getCacheController().getCache().read(new Paging<LongStepable>());
		Log.i("Main", String.valueOf(sugars));
		/** 获取显示数据 */
		if (sugars != null && sugars.size() > 0)
			mBloodsugar = sugars.get(0);
		else
			mBloodsugar = null;
	}

	/**
	 * 为控件填充数据
	 */
	final void fillView() {
		if (assignment != null) {

			pmMonitor.setTotalProgress(assignment.getProgressTotal());
			pmMonitor.setCurrentProgress(assignment.getProgress());
			iviscomplete.setVisibility(pmMonitor.isFinish() ? View.VISIBLE
					: View.INVISIBLE);
			tvtotalnum.setText(String.valueOf(assignment.getProgressTotal()));

			if (mBloodsugar == null) {
				llwithdata.setVisibility(View.GONE);
				llwithoutdata.setVisibility(View.VISIBLE);
			} else {
				// /** 设置可见性 */
				llwithdata.setVisibility(View.VISIBLE);
				// The measure time is treated as seconds; multiplying by 1000L gives milliseconds
				// in long arithmetic, e.g. 1500000000 becomes 1500000000000.
				llwithoutdata.setVisibility(View.GONE);

				/** 最后一次测量时间 */
				tvlasttime.setText(""
						+ TimeUtils.DEFAULT_DATE_FORMAT
								.format(mBloodsugar.getMeasureTime()
										* 1000L));
				// The state label and the value text come ready formatted from the reading's own
				// display getters.
				tvtimetype.setText(mBloodsugar.getMeasureStateDisplay());
				tvresult.setText(mBloodsugar.getSugarDisplay());
				ivresulttype.setBackgroundResource(module
						.getRecordStateResourceId(mBloodsugar));
			}
			tvBloodSugarSocial
					.setText(assignment.getSnstip() != null ? assignment
							.getSnstip() : "");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated against the container without attaching, so the root's layout parameters apply
		// and the fragment manager adds the view itself.
		view = inflater.inflate(R.layout.fragment_pregnancy_bloodsugar,
				container, false);
		initActionBar();
		tvtotalnum = (TextView) view.findViewById(R.id.tv_measure_num);

		tvlasttime = (TextView) view.findViewById(R.id.tv_last_measure_time);

		tvtimetype = (TextView) view.findViewById(R.id.tv_time_type);

		tvresult = (TextView) view.findViewById(R.id.tv_result);

		tvBuyDevice = (TextView) view.findViewById(R.id.tv_buy_blood_sugar_device);

		tvBloodSugarSocial = (TextView) view.findViewById(R.id.tv_blood_sugar_social);

		ivresulttype = (ImageView) view.findViewById(R.id.iv_result_type);

		btnmanualinput = (Button) view.findViewById(R.id.btn_manual_input);

		iviscomplete = (ImageView) view.findViewById(R.id.iv_complete);

		btnmeasure = (Button) view.findViewById(R.id.btn_cloud_measure);

		pmMonitor = (ProgressMonitor) view
				.findViewById(R.id.progressMonitor1);

		llwithdata = (LinearLayout) view.findViewById(R.id.ll_with_data);

		llwithoutdata = (LinearLayout) view.findViewById(R.id.ll_without_data);
		
		// Registered here and removed in onDestroy; events may arrive while the view is gone,
		// which the refresh callback's isVisible check covers.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			getActivity().finish();
			break;
		case com.sellarel.profile.R.id.actionbar_right:
			TaskIntroductionActivity.callMe(getActivity(),
					"file:///android_asset/attention_bs.html", nameid);
			break;
		case R.id.ll_with_data:
			// Opens the newest reading's detail; the data block is visible only while mBloodsugar
			// is non-null.
			MeasureDataActivity.callMe(getActivity(),
					Type.SINGLE_DETAIL,
					mBloodsugar.getMeasureUID(), module);
			break;
		case R.id.btn_manual_input:
			// Both buttons open the same MeasureActivity through the shared measure proxy,
			// differing only in the key_measuretype value written first.
			module.getMeasureFragmentProxy().setConfig(
					"key_measuretype",
					"input");
			MeasureActivity.callMe(getActivity(),
					module.getMeasureFragmentProxy());
			break;
		case R.id.btn_cloud_measure:
			module.getMeasureFragmentProxy().setConfig(
					"key_measuretype",
					"measure");
			MeasureActivity.callMe(getActivity(),
					module.getMeasureFragmentProxy());
		default:
			break;
		}
	}

	/**
	 * 属性事件通知
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Events without a property name are ignored; only the module-refresh property starts a
		// new server refresh.
		if (evt == null || evt.getPropertyName() == null)
			return;

		switch (evt.getPropertyName()) {
		case "property_refresh_my_modules":
			// 模式刷新了，我们也要做出相应的配合，这个模块的数据才会正常的。
			refreshData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	/**
	 * 刷新界面数据
	 */
	private void refreshData() {
		Account account = AccountProxy.getInstance().getCurrentAccount();

		if (account == null)
			Log.e(getClass().getSimpleName(), "通常是账号被注销的情况，请检查");
		else {
			if (assignment == null)
				Log.e(getClass().getSimpleName(), "检查页面数据是否被销毁");
			else {
				GetTaskDetailTask task = new GetTaskDetailTask(account,
						assignment.getTaskId(), null, null);
				task.setTaskHost(new TaskHost() {
					@Override
					public void onPostExecute(int status, BaseResult result) {
						super.onPostExecute(status, result);
						// The cast assumes the result is a NetworkClientResult; a null response
						// leaves everything unchanged.
						NetworkClientResult networkResult = (NetworkClientResult) result;
						if (networkResult.getResponseResult() != null) {
							// Parsing into the existing object updates the field in place, so the
							// progress saved by onCloudSaveState reflects the server.
							Assignment.parse(assignment,
									networkResult.getResponseResult());
							getLastRecord();
							// The callback can arrive after the view is hidden or gone, so only
							// the redraw is guarded by isVisible.
							if (isVisible())
								fillView();
						}
					}

				});
				task.execute();
			}
		}
	}

	@Override
	protected void onCloudFirstTimeLaunched() {
		super.onCloudFirstTimeLaunched();
		// If assignment is still null this draws nothing, but the listeners below are attached
		// either way.
		fillView();

		// Listeners are attached only here, once per first launch, unlike the action-bar buttons
		// wired in initActionBar.
		btnmanualinput.setOnClickListener(this);
		btnmeasure.setOnClickListener(this);
		llwithdata.setOnClickListener(this);
		tvBuyDevice.setOnClickListener(this);
	}

	@Override
	protected void onCloudRestoreState(Bundle savedInstanceState) {
		super.onCloudRestoreState(savedInstanceState);
		// Restores the assignment saved by onCloudSaveState; onStart then keeps it instead of the
		// argument copy.
		if (savedInstanceState != null)
			assignment = (Assignment) savedInstanceState
					.getSerializable(KEY_BLOOD_SUGAR_TASK);
	}

	@Override
	protected void onCloudSaveState(Bundle outState) {
		// put the current assignment.
		outState.putSerializable(KEY_BLOOD_SUGAR_TASK, assignment);
		super.onCloudSaveState(outState);
	}

}
