/*
 * Shows one blood-pressure assignment: its progress and the newest cached reading, with buttons to
 * measure, type a value or open that reading. Each onStart takes the Assignment from the
 * arguments, looks up the blood-pressure module, starts a server refresh and draws the cached
 * reading at once. The refresh callback then updates the assignment in place and draws again. A
 * module-refresh event from PropertyCenter, listened to from onCreate to onDestroy, repeats the
 * server refresh.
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
import com.sellarel.cloud.measure.bloodpressure.BloodPressureModule;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.navigation.LongStepable;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.network.NetworkClientResult;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.ScreenUtils;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.Assignment;
import com.sellarel.mcloud.data.bean.dbtable.BloodPressure;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ProgressMonitor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class TaskBloodPressureFragment extends BaseFragment implements OnClickListener, PropertyChangeListener {

	private View view;
	private TextView tvtotalnum, tvlasttime, tvbloodpresurevalue, tvratevalue, tvBloodpressureSocial, tvBuyDevice;
	private ImageView ivresulttype;
	private Button btnmanualinput;
	private ProgressMonitor pmMonitor;
	private ImageView iviscomplete;
	private Button btnmeasure;
	private LinearLayout llwithdata, llwithoutdata;
	/**
	 * Newest cached reading or null; it chooses which of the two data layouts fillView shows and
	 * supplies the UID opened from the data block.
	 */
	private BloodPressure mBloodpressure;

	/** 血压的父类模块 */
	private BloodPressureModule module;

	public static final String KEY_BLOOD_PRESURE_TASK = "blood_presure_task";

	/**
	 * Filled from the arguments only while null, so a value restored by onCloudRestoreState or
	 * updated by the refresh callback survives later onStart calls.
	 */
	Assignment assignment = null;

	/**
	 * Empty here, so nothing in this class attaches listeners to the action-bar views handled in
	 * onClick.
	 */
	@Override
	protected void initActionBar() {
	}

	private int nameid = 4;

	@Override
	public void onStart() {
		super.onStart();

		/** 获取从父类传过来的数据 */
		if (getArguments() == null || !getArguments().containsKey(TaskDetailActivity.KEY_ASSIGNMENT)) {
			getActivity().finish();
			return;
		}

		if (assignment == null)
			assignment = (Assignment) getArguments().getSerializable(TaskDetailActivity.KEY_ASSIGNMENT);
		module = (BloodPressureModule) ModuleProxy.findModule(MCloudDevice.BP);
		// The refresh runs asynchronously, so the next two calls draw cached data now and the
		// callback redraws when the answer arrives.
		refreshData();
		getLastRecord();
		fillView();
	}

	/**
	 * 获取最后一次测试结果
	 */
	final void getLastRecord() {
		// Reads a default Paging from the module cache and treats element 0 as the newest reading;
		// a null or empty list clears the field.
		List<BloodPressure> sugars = module.getCacheController().getCache()
				.read(new Paging<LongStepable>());
		/** 获取显示数据 */
		if (sugars != null && sugars.size() > 0)
			mBloodpressure = sugars.get(0);
		else
			mBloodpressure = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_pregnancy_bloodpresure, null);
		initActionBar();
		tvtotalnum = (TextView) view.findViewById(R.id.tv_measure_num);

		tvlasttime = (TextView) view.findViewById(R.id.tv_last_measure_time);

		tvbloodpresurevalue = (TextView) view.findViewById(R.id.tv_bloodpresure_result);

		tvratevalue = (TextView) view.findViewById(R.id.tv_rate_result);

		tvBloodpressureSocial = (TextView) view.findViewById(R.id.tv_blood_pressure_social);

		tvBuyDevice = (TextView) view.findViewById(R.id.tv_buy_blood_pressure_device);

		ivresulttype = (ImageView) view.findViewById(R.id.iv_resulttype);

		btnmanualinput = (Button) view.findViewById(R.id.btn_manual_input);

		btnmeasure = (Button) view.findViewById(R.id.btn_cloud_measure);

		iviscomplete = (ImageView) view.findViewById(R.id.iv_complete);

		pmMonitor = (ProgressMonitor) view.findViewById(R.id.progressMonitor1);

		llwithdata = (LinearLayout) view.findViewById(R.id.ll_with_data);

		llwithoutdata = (LinearLayout) view.findViewById(R.id.ll_without_data);
		return view;
	}

	final void fillView() {
		// With no assignment nothing is drawn and no click listeners are attached.
		if (assignment != null) {
			pmMonitor.setTotalProgress(assignment.getProgressTotal());
			pmMonitor.setCurrentProgress(assignment.getProgress());

			iviscomplete.setVisibility(pmMonitor.isFinish() ? View.VISIBLE : View.INVISIBLE);

			tvtotalnum.setText(String.valueOf(assignment.getProgressTotal()));
			if (mBloodpressure == null) {
				llwithdata.setVisibility(View.GONE);
				llwithoutdata.setVisibility(View.VISIBLE);
			} else {
				// /** 设置可见性 */
				llwithdata.setVisibility(View.VISIBLE);
				// The measure time is treated as seconds and multiplied by 1000L to get
				// milliseconds in long arithmetic, e.g. 1500000000 becomes 1500000000000.
				llwithoutdata.setVisibility(View.GONE);
				/** 最后一次测量时间 */
				tvlasttime.setText(""
						+ TimeUtils.DEFAULT_DATE_FORMAT.format(mBloodpressure.getMeasureTime() * 1000L));
				/** 高压低压 */
				StringBuilder builder = new StringBuilder();
				// intValue drops any fraction, so values of 120.7 and 80.2 would show as 120/80.
				builder.append(mBloodpressure.getHigh().intValue());
				builder.append("/");
				builder.append(mBloodpressure.getLow().intValue());
				tvbloodpresurevalue.setText(builder.toString());
				tvratevalue.setText(mBloodpressure.getRate() + "");

				ivresulttype.setBackgroundResource(module.getRecordStateResourceId(mBloodpressure));
			}
			tvBloodpressureSocial.setText(assignment.getSnstip() == null ? "" : assignment.getSnstip());
			// Listeners are set each time fillView runs with an assignment; setting the same
			// listener again just replaces it.
			tvBuyDevice.setOnClickListener(this);
			btnmanualinput.setOnClickListener(this);
			btnmeasure.setOnClickListener(this);
			// The data block opens mBloodpressure's detail; it is visible only while that field is
			// non-null.
			llwithdata.setOnClickListener(this);

			// Only in developer mode does tapping the social tip show the screen conversion
			// toasts.
			if (Config.isDeveloperMode) {
				tvBloodpressureSocial.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			getActivity().finish();
			break;
		case com.sellarel.profile.R.id.actionbar_right:
			TaskIntroductionActivity.callMe(getActivity(), "file:///android_asset/attention_bp.html", nameid);
			break;
		case R.id.ll_with_data:
			MeasureDataActivity.callMe(getActivity(), Type.SINGLE_DETAIL,
					mBloodpressure.getMeasureUID(), module);
			break;
		case R.id.btn_manual_input:
			// Both buttons open the same MeasureActivity through the shared measure proxy and
			// differ only in the key_measuretype value written first: input or measure.
			module.getMeasureFragmentProxy().setConfig("key_measuretype", "input");
			MeasureActivity.callMe(getActivity(), module.getMeasureFragmentProxy());
			break;
		case R.id.btn_cloud_measure:
			module.getMeasureFragmentProxy()
					.setConfig("key_measuretype", "measure");
			MeasureActivity.callMe(getActivity(), module.getMeasureFragmentProxy());
			break;
		case R.id.tv_blood_pressure_social: // 为了测试
			ToastUtils.show(getActivity(), ScreenUtils.px2sp(getActivity(), 42.0F) + "");
			ToastUtils.show(getActivity(), ScreenUtils.px2sp(getActivity(), 46.0F) + "");
			ToastUtils.show(getActivity(), ScreenUtils.pxToDp(getActivity(), 150.0F) + "");

			break;
		default:
			break;
		}
	}

	/**
	 * 刷新界面数据
	 */
	private void refreshData() {
		Account account = AccountProxy.getInstance().getCurrentAccount();

		// With no current account or no assignment only an error is logged and no request is sent.
		if (account == null)
			Log.e(getClass().getSimpleName(), "通常是账号被注销的情况，请检查");
		else {
			if (assignment == null)
				Log.e(getClass().getSimpleName(), "检查页面数据是否被销毁");
			else {
				GetTaskDetailTask task = new GetTaskDetailTask(account, assignment.getTaskId(), null, null);
				task.setTaskHost(new TaskHost() {
					@Override
					public void onPostExecute(int status, BaseResult result) {
						super.onPostExecute(status, result);
						NetworkClientResult networkResult = (NetworkClientResult) result;
						// A null response leaves the assignment and the views unchanged.
						if (networkResult.getResponseResult() != null) {
							// Parsing into the existing assignment updates it in place, so the
							// field and any saved state see the new progress.
							Assignment.parse(assignment, networkResult.getResponseResult());
							getLastRecord();
							// The callback can arrive after the view is hidden or gone, so only
							// the redraw is guarded.
							if (isVisible())
								fillView();
						}
					}
				});
				task.execute();
			}
		}
	}

	/**
	 * 属性事件通知
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt == null || evt.getPropertyName() == null)
			return;

		switch (evt.getPropertyName()) {
		// Only the module-refresh property triggers a new server refresh; every other name is
		// ignored.
		case "property_refresh_my_modules":
			// 模式刷新了，我们也要做出相应的配合，这个模块的数据才会正常的。
			refreshData();
			break;
		default:
			break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Listening lasts the fragment's whole lifetime, so events may come while no view exists.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	@Override
	protected void onCloudFirstTimeLaunched() {
		super.onCloudFirstTimeLaunched();
		// Redraws from the current fields; if assignment is still null this does nothing.
		fillView();
	}

	@Override
	protected void onCloudRestoreState(Bundle savedInstanceState) {
		super.onCloudRestoreState(savedInstanceState);
		// Restores the assignment saved by onCloudSaveState; the onStart null check then keeps it
		// instead of the argument copy.
		if (savedInstanceState != null)
			assignment = (Assignment) savedInstanceState.getSerializable(KEY_BLOOD_PRESURE_TASK);
	}

	@Override
	protected void onCloudSaveState(Bundle outState) {
		// put the current assignment.
		outState.putSerializable(KEY_BLOOD_PRESURE_TASK, assignment);
		super.onCloudSaveState(outState);
	}
}
