/*
 * Shows one ECG monitoring record: its start and end time, a heart-rate chart, a paged list of
 * detected events grouped by type, and actions to share, open rhythm analysis or waveform views,
 * or reconnect the device. An EcgResultDetectController owns the record and device status:
 * onAttach creates it, onActivityCreated asks it to preload data, and postView and postEvent
 * redraw from its record. Per-minute heart rates are copied into dataMin in one pass. Per-second
 * rates are fetched from the device in 9-minute segments only when the chart asks for them through
 * its DataChangeListener, with dataSecMap and dataSecCurrent tracking that progress. Bluetooth
 * messages reaching handleMessage drive the status text, error toasts and each next step of
 * loading.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.adapter.EventListAdapter;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgResultDetectController;
import com.sellarel.cloud.measure.electrocardiogram.share.external.EcgMonitorReportShare;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.cloud.measure.electrocardiogram.utils.Recognizer;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.DataChangeListener;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.SingleChannelChart;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.EcgSegment;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.HeartRate;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.TabPageDuplicateIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 心电监测结果详情
 * 
 */
public class EcgResultDetectFragment extends BluetoothFragment implements
		View.OnClickListener, PropertyChangeListener {

	static final String TAG = EcgResultDetectFragment.class.getSimpleName();

	public static final String KEY_CP = "key_cp";

	private ViewPager eventContainer;
	private TabPageDuplicateIndicator indicator;
	private LinearLayout llHistoryEntry;
	private FragmentPagerAdapter pagerAdapter;

	private ImageButton rightButton;// 分享
	private BaseActivity mdActivity;
	private TextView tvOnline;

	private View loading;
	private LinearLayout llAnalysis;
	private LinearLayout llEcgWave;
	private TextView monitoring;

	// 图表显示
	SingleChannelChart lineChart;
	private TextView tvStart; // 开始时间
	private TextView tvEnd; // 结束时间
	private TextView tvAnalysis;

	/**
	 * Cache controller of the current ECG module, set in onAttach; it receives every message that
	 * handleMessage does not drop.
	 */
	EcgRecordController mEcgRecordController;

	/**
	 * Shared reporter whose event list and heart-rate array feed postEvent and updateHeartRateMin.
	 */
	private EcgReporter mEcgReporter = EcgReporter.getInstance();

	/**
	 * Holds the record, device status and segments; it is null after onDetach, so every method
	 * that uses it must run between onAttach and onDetach.
	 */
	private EcgResultDetectController controller;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a BaseActivity, or this cast throws; the action bar and all navigation
		// go through it.
		mdActivity = (BaseActivity) activity;

		// The module is used at the end of this method without a null check, so an ECG module must
		// be current when the fragment attaches.
		CloudMeasureModule<?> module = CloudMeasureModuleCentreRoot
				.getInstance().obtainCurrent(MCloudDevice.ECG);

		controller = new EcgResultDetectController();
		controller.setAccountAttached(AccountProxy.getInstance()
				.getCurrentAccount());
		controller.init(this);

		mEcgRecordController = (EcgRecordController) module.getCacheController();
	}

	@Override
	public void onDetach() {
		Log.v(TAG, "onDetach called...");
		// Undoes the init(this) from onAttach before the controller reference is dropped.
		controller.unInit(this);
		controller = null;
		mdActivity = null;
		Log.v(TAG, "onDetach mEcgMonitor.close called...");
		super.onDetach();
	}

	/**
	 * 初始化ActionBar
	 * */
	@Override
	protected void initActionBar() {
		ActionBar aBar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);

		TextView title = (TextView) v.findViewById(R.id.actionbar_title);
		title.setText("监测报告");
		title.setOnClickListener(this);

		ImageButton button = (ImageButton) v.findViewById(R.id.actionbar_left);
		button.setImageResource(R.drawable.public_ic_back);
		button.setOnClickListener(this);

		ImageButton button2 = (ImageButton) v
				.findViewById(R.id.actionbar_right_measure);
		button2.setImageResource(com.sellarel.mcloud.kidney.R.drawable.ic_ecg_event_explain);
		button2.setOnClickListener(this);

		rightButton = (ImageButton) v.findViewById(R.id.actionbar_right);
		rightButton
				.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
		rightButton.setOnClickListener(this);

		// A measureUID argument equal to "lastest_measureuid" hides the share button; any other
		// value, or no arguments, keeps it.
		if (getArguments() != null && getArguments().containsKey("measureUID")
				&& TextUtils.equals(getArguments().getString("measureUID"), "lastest_measureuid")) {
			rightButton.setVisibility(View.GONE);
		}
		aBar.setCustomView(v, lp);
		// DISPLAY_SHOW_CUSTOM as the only option shows the custom view and no other action bar
		// content.
		aBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		aBar.setDisplayShowCustomEnabled(true);

		// 清掉 Toolbar 左侧的占位
		if (aBar.getCustomView() != null && aBar.getCustomView().getParent() != null) {
			((Toolbar) aBar.getCustomView().getParent()).setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		View v = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_ecg_resultdetect,
				container, false);
		// Runs while the view is being built and needs mdActivity, which onAttach set.
		initActionBar();
		Log.v(TAG, "onCreateView called");
		tvStart = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.start_time);
		tvEnd = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.end_time);
		lineChart = (SingleChannelChart) v.findViewById(com.sellarel.mcloud.kidney.R.id.ret_chart);
		// The chart pulls minute and second values through this listener; updateHeartRateMin
		// registers it again each time it reloads.
		lineChart.addDataChangeListener(mHeartRateLisnter);

		tvAnalysis = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.text_analysis);
		llAnalysis = (LinearLayout) v.findViewById(com.sellarel.mcloud.kidney.R.id.ll_analysis);
		llEcgWave = (LinearLayout) v.findViewById(com.sellarel.mcloud.kidney.R.id.ll_ecg_wave);

		tvOnline = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.device_online);
		tvOnline.setOnClickListener(this);

		eventContainer = (ViewPager) v.findViewById(com.sellarel.mcloud.kidney.R.id.pager);
		indicator = (TabPageDuplicateIndicator) v.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);

		llHistoryEntry = (LinearLayout) v
				.findViewById(com.sellarel.mcloud.kidney.R.id.ecg_history_trend_list);
		// The history entry gets no click handler and is hidden.
		llHistoryEntry.setOnClickListener(null);// 移除历史记录入口
		llHistoryEntry.setVisibility(View.GONE);
		monitoring = (TextView) v.findViewById(com.sellarel.mcloud.kidney.R.id.ecg_monitoring);

		loading = v.findViewById(com.sellarel.mcloud.kidney.R.id.ecg_loading);

		return v;
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "onDestroyView called");
		// Both refresh events go out through PropertyCenter with null old and new values, so
		// listeners only learn that a refresh is due.
		PropertyCenter
				.getInstance()
				.firePropertyChange(
						"property_refresh_my_modules",
						null,
						null);
		PropertyCenter.getInstance().firePropertyChange(
				"property_refrash_uselog_update", null, null);

		TemporaryData.get("full_ecg_data");
		
		// View references are dropped here; later code guards them through isVisible in
		// handleMessage and through null checks on lineChart.
		tvStart=null;
		tvEnd = null;
		lineChart = null;
		tvAnalysis = null;
		llAnalysis = null;
		llEcgWave = null;
		tvOnline = null;
		eventContainer = null;
		indicator = null;
		llHistoryEntry = null;

		// Cleared so the next postEvent builds a new adapter on the new child fragment manager.
		pagerAdapter = null;
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// preloadData gets the fragment arguments and two callbacks; postView and postEvent then
		// draw whatever record the controller already holds and run again when
		// onContactRecordUpdated reports success.
		controller.preloadData(getArguments(), onContactRecordUpdated,
				onContactSegmentUpdated);
		postView();
		postEvent();

		// postView only refreshes the status when a record exists, so this call covers the case
		// with no record.
		updateOnlineState();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
	}

	@Override
	public void popBackStack() {
		// Inside a MeasureDataActivity that is not showing other result details, only its back
		// stack pops; any other host finishes.
		if (isMeasureDataActivity()
				&& !((MeasureDataActivity) mdActivity).isOtherResultDetails()) {
			((MeasureDataActivity) mdActivity).popBackStack();
		} else {
			mdActivity.finish();
		}
	}

	/**
	 * 跳转到心律分析
	 */
	public void toEcgResultDetectRRFragment(Fragment next, long timeMark) {
		// Navigates only when a record exists, handing over its device record id and the time mark
		// in milliseconds.
		Fragment sp = new EcgResultDetectRRFragment();
		Record record = controller.getRecord();
		if (record != null) {
			short id = record.deviceRecordId;
			((EcgResultDetectRRFragment) sp).setStartTime(id, timeMark);
			gotoFragment(next, sp);
		}
	}

	/**
	 * 跳转到波形窗口
	 */
	public void toEcgResultDetectWaveFormsFragment(Fragment next,
			long timeMark, Bundle bundle) {
		// bundle may be null for the local waveform, or carry "share" for contact records.
		Record record = controller.getRecord();
		if (record != null) {
			Fragment sp = new EcgResultDetectWaveformsFragment();
			((EcgResultDetectWaveformsFragment) sp).setArguments(bundle);
			((EcgResultDetectWaveformsFragment) sp).setStartTime(
					record.deviceRecordId, timeMark);
			gotoFragment(next, sp);
		}
	}

	private void gotoFragment(Fragment next, Fragment sp) {
		// A host that is neither activity type leaves the call with no effect.
		if (mdActivity instanceof MeasureActivity) {
			((MeasureActivity) mdActivity).toEcgWaveFragment(next, sp);
		} else if (mdActivity instanceof MeasureDataActivity) {
			((MeasureDataActivity) mdActivity).presentFragment(sp);
		}
	}

	/* package */final void postView() {
		Record record = controller.getRecord();
		if (record != null) {
			// Measure time is kept in seconds and multiplied by 1000 into milliseconds for display
			// and for the chart.
			tvStart.setText(" " + EcgTimeStamp.getTimeString(record
					.getMeasureTime() * 1000));

			// The larger of the two durations, in seconds, sets the end time; for example, measure
			// time 1000 with duration 3600 shows the time for 4600000 ms, and a duration of 0 or
			// less shows blanks.
			int duration = Math.max((int) record.getRecordDuration(),
					(int) record.getDuration());
			if (duration > 0) {
				tvEnd.setText(EcgTimeStamp.getTimeString3((record
						.getMeasureTime() + duration) * 1000));
			} else {
				tvEnd.setText("        ");
			}

			long startTime = record.getMeasureTime() * 1000;
			lineChart.setStartTime(startTime);

			lineChart.setLimit(Recognizer.getLimite(AccountProxy.getInstance()
					.getCurrentAccount()));
			// Zoom stays off while status is below 4; updateOnlineState turns it back on once the
			// record is monitored.
			if (!isQueryable()) {
				lineChart.setZoomable(false);
			}

			updateHeartRateMin();

			llAnalysis.setOnClickListener(this);
			llEcgWave.setOnClickListener(this);

			updateOnlineState();
		}
	}

	/**
	 * Action 0 counts as success and redraws both the times and the events; any other value opens
	 * the error dialog, which finishes the activity.
	 */
	ITaskCallback onContactRecordUpdated = new ITaskCallback() {

		@Override
		public void onComplete(int action, Object data) {
			if (action == 0) {
				postView();
				postEvent();
			} else {
				showExceptionDialog();
			}
		}
	};

	/**
	 * Segment loading only reports failure here; success needs no redraw.
	 */
	ITaskCallback onContactSegmentUpdated = new ITaskCallback() {

		@Override
		public void onComplete(int action, Object data) {
			if (action != 0) {
				showExceptionDialog();
			}
		}
	};

	/* package */final void postEvent() {
		// check return data , 发送事件绘制点
		Record record = controller.getRecord();
		if (record != null) {
			// Called for its effect before eventsAndTimeList is read below.
			mEcgReporter.getEventReport();

			// 对事件分类
			list = EcgRecordController
					.sortEventList(mEcgReporter.eventsAndTimeList);

			// The adapter is built once per view and later calls only swap its content.
			if (pagerAdapter == null) {
				pagerAdapter = new EventListAdapter(getChildFragmentManager(),
						list, new EventRenderFragment.IEventSelectedListener() {

							@Override
							public void onSelected(EcgReporter.TypeAndTime pair) {
								// A selection only seeks the chart when the device is connected
								// and the record is on the device.
								if (!isConnected()) {
									Toast.makeText(
											getActivity(),
											com.sellarel.mcloud.kidney.R.string.bt_not_connected,
											Toast.LENGTH_SHORT).show();
								} else if (isTargetRecord()) {
									// Offset from tmMeasureStart in milliseconds, turned into
									// seconds; for example, an event 125000 ms after start seeks
									// to 125, which also becomes mCurrentTime for later
									// navigation.
									int second = (int) (pair.getTimeOccur() - RecordDataCache.tmMeasureStart) / 1000;
									mCurrentTime = second;

									boolean squeryable = isQueryable();
									lineChart.seekTo(second, squeryable);
								}
							}
						});
			}
			((EventListAdapter) pagerAdapter).setContent(list);
			// Pager and indicator are rebound and notified on each call so a new event list shows
			// at once.
			eventContainer.setAdapter(pagerAdapter);
			indicator.setViewPager(eventContainer);
			indicator.notifyDataSetChanged();
			pagerAdapter.notifyDataSetChanged();
			Log.v(TAG, "List event types =" + list.size());
			if (list.size() > 0) {
				Log.v(TAG, "List event count =" + list.get(0).size());
			}
		}
	}

	private ArrayList<ArrayList<EcgReporter.TypeAndTime>> list = null;

	/**
	 * 刷新状态
	 */
	private void updateOnlineState() {
		// Only the disconnected state keeps the label clickable, so tapping it calls connDev;
		// connecting and monitoring remove the handler.
		tvOnline.setVisibility(View.VISIBLE);
		switch (controller.getStatus()) {
		case EcgMonitor.STATE_DISCONNECTED:
			tvOnline.setOnClickListener(this);
			tvOnline.setText("脱机状态");
			break;
		case EcgMonitor.STATE_CONNECTING:
			tvOnline.setOnClickListener(null);
			tvOnline.setText("脱机");
			break;
		case EcgMonitor.STATE_MONITORING:
			tvOnline.setOnClickListener(null);
			monitoring.setVisibility(View.VISIBLE);
			break;
		case EcgMonitor.STATE_MONITORED:
			// Zoom turns on only when the record exists on the device.
			if (isTargetRecord()) {
				tvOnline.setVisibility(View.INVISIBLE);
				lineChart.setZoomable(true);
			}
			break;
		default:
			break;
		}
	}

	private boolean isMeasureDataActivity() {
		return mdActivity instanceof MeasureDataActivity;
	}

	/* package */final boolean isConnected() {
		// Status values are compared as numbers: 2 or more counts as connected, exactly 3 as
		// monitoring, 4 or more as queryable.
		return 2 <= controller.getStatus();
	}
	
	private boolean isMonitoring(){
		return 3 == controller.getStatus();
	}

	/* package */final boolean isTargetRecord() {
		Record record = controller.getRecord();
		// A positive device record id marks a record held on the device.
		return record != null && record.deviceRecordId > 0;
	}

	/* package */final boolean isQueryable() {
		return 4 <= controller.getStatus();
	}

	/**
	 * One second-data segment spans 9 minutes, which is 540 seconds, and 160 segments cover a day
	 * of 86400 seconds.
	 */
	private static final int MIN_LEN = 9;
	private static final int SEC_MAP_LEN = 160;

	/**
	 * Index of the segment last requested from the device, or -1 before any request.
	 */
	private int dataSecCurrent = -1;
	/**
	 * Values of -1 in these arrays mean no heart rate is known for that minute or second.
	 */
	float[] dataMin = new float[86400 / 60]; // 1440
	float[] dataSec = new float[86400];
	/**
	 * A slot becomes true when the device reports that the fetch for that segment has ended.
	 */
	private boolean[] dataSecMap = new boolean[SEC_MAP_LEN]; // 1440 / 9 = 160

	private void updateHeartRateMin() {
		Log.v(TAG, "[heart rate]updateHeartRateMin+");
		mEcgReporter.getHeartRateReporter();
		Short[] array = mEcgReporter.getHeartRateBinary();
		// A null or empty report leaves all earlier data in place.
		if (array == null || array.length == 0) {
			return;
		}
		dataSecCurrent = -1;
		Arrays.fill(dataMin, -1);
		Arrays.fill(dataSec, -1);
		Arrays.fill(dataSecMap, false);
		duration = 0;

		Log.v(TAG, "[heart rate]updateHeartRateMin >> dataMin:" + dataMin.length);

		// Copies 1440 entries, so the report must hold at least that many; duration counts the
		// minutes with a value of 0 or more and then turns them into seconds, for example 90
		// minutes into 5400.
		for (int i = 0; i < dataMin.length; i++) {
			dataMin[i] = array[i];
			if (array[i] >= 0) {
				Log.v(TAG, "[heart rate] [" + i + "] =" + array[i]);
				duration++;
			}
		}
		duration *= 60;
		// The chart restarts at the record's start and redraws with the new minute data.
		if (lineChart != null) {
			long startTime = controller.getRecord().getMeasureTime() * 1000;
			lineChart.setStartTime(startTime);
			lineChart.addDataChangeListener(mHeartRateLisnter);
			lineChart.invalidate();
			lineChart.postInvalidate();
		}

		Log.v(TAG, "[heart rate]updateHeartRateMin >> duration:" + duration);
		Log.v(TAG, "[heart rate]updateHeartRateMin-");
	}

	private void onHeartRateSecReceived(long tm) {
		// A fetch counts as complete when the reported time in seconds equals the start of the
		// following segment; for segment 2 that is 2 × 540 + 540 = 1620.
		boolean match = (tm / 1000) == (dataSecCurrent * MIN_LEN * 60 + 540);
		int tmMinu = (int)(tm/1000)/60;
		if (match) {
			dataSecMap[dataSecCurrent] = true;
		}
		Log.v(TAG, "[heart rate]getHeartRateSec result" + tmMinu + ",cur index=" + dataSecCurrent+ ",match=" + match);

		// When a hole remains, the segment that starts at the reported time is requested next;
		// 1620000 ms asks for seconds 1620 to 2159, which is segment 3.
		if (getSecHole() > 0 && match) {
			getHeartRateSec((int)(tm/1000), (int)(tm/1000)+MIN_LEN * 60 - 1);
		}
	}

	/* package */final void getHeartRateSec(int start, int end) {
		Log.v(TAG, "[heart rate]getHeartRateSec+"+start/60);

		// Flag 1 asks for the segment holding start, flag 2 for the one holding end; for start
		// 1000 and end 1200, flag 1 queries segment 1 and passes minute 9 to the controller.
		int flag = needFetchSec(start, end);
		Log.v(TAG, "need fetch = " + flag);
		if (flag != 0) {
			int start_seg = start / (60 * MIN_LEN);
			int end_seg = end / (60 * MIN_LEN);
			int value = flag == 1 ? start_seg : end_seg;
			// Skipping the segment already requested keeps repeated chart calls from sending the
			// same query again.
			if (dataSecCurrent != value) {
				dataSecCurrent = value;
				controller.queryHeartRateSec(value * MIN_LEN);
				Log.v(TAG, "[heart rate]getHeartRateSec-" + dataSecCurrent*MIN_LEN);
			}
		}
	}

	/**
	 * 数据是否需要从设备端下载，0-不需要，1-前半段，2-后半段
	 * 
	 * @param begin
	 * @param end
	 * @return
	 */
	final int needFetchSec(int begin, int end) {
		// Segment indexes come from seconds / 540. applyData clamps to 86399, which gives
		// 86399 / 540 = 159, the last slot of the 160-slot map. A head past the map (the fetch
		// chained after the day's last segment) has nothing to fetch.
		int head = begin / (MIN_LEN * 60);
		int end2 = end / (MIN_LEN * 60);
		if (head >= dataSecMap.length) {
			return 0;
		}
		if (dataSecMap[head]) { // 前段是否有数据
			int from = head * (MIN_LEN * 60);
			// Samples six seconds, 90 s apart, from the segment start; segment 2 checks seconds
			// 1080, 1170 and so on up to 1530, and any -1 among them means a fetch is needed.
			for (int i = 0; i < 6; i++) { // 检查当前秒数据
				if (dataSec[from + i * (60 / 6 * MIN_LEN)] < 0) {
					return 1;
				}
			}

			if (dataSecMap[end2]) { // 后段是否有数据
				for (int i = 0; i < 6; i++) { // 检查当前秒数据
					if (dataSec[end2 * (MIN_LEN * 60) + i * (60 / 6 * MIN_LEN)] < 0) {
						return 2;
					}
				}
			} else {
				return 2;
			}
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * 返回已经下载的秒数据里面的第一个空洞所在的段序号（每段 9 分钟）
	 * 
	 * @return
	 */
	private int getSecHole() {
		if (dataSecCurrent >= 0) {
			int i = dataSecCurrent;
			// Searches forward from the current segment up to duration / 540 for an unmarked slot,
			// then backward down to 0 if none is found; with duration 5400, current 3 and slots 0
			// to 3 marked, the result is 4.
			while (i < (duration / (MIN_LEN * 60))) { // 向后找
				if (dataSecMap[i] == false) {
					break;
				}
				++i;
			}
			if (i >= (duration / (MIN_LEN * 60))) { // 向后没有空洞
				i = -1;
			}
			int val = -1;
			if (i == -1) { // 向前找
				for (i = dataSecCurrent; i >= 0; --i) {
					if (dataSecMap[i] == false) {
						val = i;
						break;
					}
				}
			} else {
				val = i;
			}

			return val >= SEC_MAP_LEN ? -1 : val;
		}

		// Before any request the method returns 0, which onHeartRateSecReceived treats as no hole.
		return 0;
	}

	private void updateHeartRateSec(HeartRate[] array) {
		if (array != null && array.length >= 2) {
			Log.v(TAG, "result: heart rate detail update. zgj");

			// 计算时间偏移量
			int start = (int) (EcgTimeStamp.getGapByTimeStamp(array[0].timeStamp) / 1000);
			int duration = (int) (EcgTimeStamp
					.getGapByTimeStamp(array[1].timeStamp) / 1000) - start;
			if (duration != 1) { // 秒数据
				Log.e(TAG, "error data not for second");
				return;
			}

			Log.v(TAG, "queryDetail fetch result size= " + array.length
					+ "from " + start);
			// Entries land at start + i; a batch starting at 1620 with 540 entries fills seconds
			// 1620 to 2159.
			for (int i = 0; i < array.length; i++) {
				dataSec[start + i] = array[i].heartRate;
			}

			updateHeartRateSec(start, array.length);
		} else {
			Log.e(TAG, "error data null or length not enough ");
		}
	}

	private void updateHeartRateSec(final int start, final int length) {
		if (lineChart != null) {
			Log.v(TAG, "updateHeartRateSec");
			float[] array = new float[length];
			// Only the new slice is passed to the chart, placed at its second offset.
			System.arraycopy(dataSec, start, array, 0, length);

			for (int i = 0; i < length; i++) {
				Log.v(TAG, "update fetch [" + i + "]= " + array[i]);
			}
			lineChart.modifyData(array, start,
					DataChangeListener.DataType.TYPE_SECOND);
			lineChart.invalidate();
		}
	}

	private DataChangeListener mHeartRateLisnter = new DataChangeListener() {

		@Override
		public float[] applyData(int begin, int end, DataType type) {
			float[] array = null;
			// A null result tells the chart that no data is ready.
			if (!isVisible() || type == null) { // 容错处理
				return array;
			}

			switch (type) {
			case TYPE_MINUTE:
				// Minute requests must start below the recorded minutes and are clamped to the
				// last slot of dataMin.
				if (begin < 0 || begin >= (duration / 60)) {
					Log.e(TAG, "不规则的数组序号,或者数据已经加载完成");
					return null;
				}
				begin = begin >= dataMin.length ? (dataMin.length - 1) : begin;
				end = end >= dataMin.length ? (dataMin.length - 1) : end;
				array = new float[end - begin + 1];
				System.arraycopy(dataMin, begin, array, 0, end - begin + 1);
				break;
			case TYPE_SECOND:
				Log.e(TAG, "获取数据 心率数据[" + begin + "," + end + "]");
				if (begin < 0 || begin >= duration) {
					Log.e(TAG, "不规则的数组序号,或者数据已经加载完成");
					return null;
				}
				begin = begin >= dataSec.length ? (dataSec.length - 1) : begin;
				end = end >= dataSec.length ? (dataSec.length - 1) : end;
				// When any part of the range still needs a fetch, a device query starts and null
				// is returned; the values reach the chart later through modifyData once the device
				// answers.
				if(end >= begin) {
					int flag = needFetchSec(begin, end);
					if (flag > 0) {
						getHeartRateSec(begin, end);
					} else {
						array = new float[end - begin + 1];
						System.arraycopy(dataSec, begin, array, 0, end - begin
								+ 1);
					}
				}
				break;
			}
			return array;
		}
		
		@Deprecated
		@Override
		public void currentData(int senconds, float data) {
			// The chart reports its position in seconds and the heart rate shown there, which
			// rhythm and waveform navigation then use.
			mCurrentTime = senconds;
			heartRate = (int) data;
		}
	};
	/**
	 * Seconds covered by recorded minute data, set by updateHeartRateMin.
	 */
	int duration = 0;
	long mCurrentTime = 0;
	int heartRate = 0;

	@Override
	public void onClick(View item) {
		switch (item.getId()) {
		// 返回
		case R.id.actionbar_left:
			popBackStack();
			break;

		case R.id.actionbar_right_measure:
			new EcgHeartOddDesDialog(getActivity()).show();
			break;

		// 分享
		case R.id.actionbar_right:
			doShare();
			break;
		case com.sellarel.mcloud.kidney.R.id.ll_analysis:// 跳转到心律分析界面
			// Rhythm analysis opens only for records that are not contact records.
			if (!controller.isContact()) {
				viewRRAnalysis();
			}
			break;
		case com.sellarel.mcloud.kidney.R.id.ll_ecg_wave: {
			// Contact records show downloaded segments; other records read their waveform from the
			// device.
			if (controller.isContact()) {
				viewContactEcgWave();
			} else {
				viewLocalEcgWave();
			}
			break;
		}
		case com.sellarel.mcloud.kidney.R.id.device_online:
			controller.connDev();
			break;
		}
	}

	private void viewRRAnalysis() {
		// Checks run in order: connected, not monitoring, record on the device; only then is the
		// heart rate saved and the current position passed in milliseconds.
		if (!isConnected()) {
			Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.no_rr_on_disconnected,
					Toast.LENGTH_SHORT).show();
		} else if (isMonitoring()) {
			Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.no_rr_on_monitoring,
					Toast.LENGTH_SHORT).show();
		} else if (!isTargetRecord()) {
			Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.record_not_found,
					Toast.LENGTH_SHORT).show();
		} else {
			TemporaryData.save("heart_rate", heartRate);
			toEcgResultDetectRRFragment(this, mCurrentTime * 1000);
		}
	}

	private void viewLocalEcgWave() {
		if (!isConnected()) {
			Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.no_wave_on_disconnected,
					Toast.LENGTH_SHORT).show();
		} else if (isMonitoring()) {
		    Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.on_wave_on_monitoring,
		                    Toast.LENGTH_SHORT).show();
		}else if (!isTargetRecord()) {
			Toast.makeText(getActivity(), com.sellarel.mcloud.kidney.R.string.record_not_found,
					Toast.LENGTH_SHORT).show();
		} else {
			toEcgResultDetectWaveFormsFragment(this, mCurrentTime * 1000, null);
		}
	}

	private void viewContactEcgWave() {
		List<EcgSegment> list = controller.getListsSegment();
		if (list == null || list.size() <= 0) {
			Toast.makeText(getActivity(), "片段未下载，无法查看心电波形", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Each segment id stands for 30 seconds here: a segment starting exactly at
			// mCurrentTime wins, otherwise the largest id seen so far is used; at 100 s with ids 1
			// and 2, the view opens at 60000 ms.
			int index = -1;
			for (int i = 0; i < list.size(); i++) {
				EcgSegment segment = list.get(i);
				if (mCurrentTime == segment.getSegmentId() * 30) {
					index = (int) (mCurrentTime / 30);
					break;
				}
				if (index < segment.getSegmentId()) {
					index = segment.getSegmentId();
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("share", "share");
			toEcgResultDetectWaveFormsFragment(this, index * 30 * 1000, bundle);
		}
	}

	/**
	 * 分享
	 * */
	private void doShare() {
		Record record = controller.getRecord();
		if (record != null) {
			// Without a network the error dialog opens with the numeric codes shown; otherwise the
			// record and share flags are saved in TemporaryData before EcgMonitorReportShare runs.
			if (!NetUtil.isConnect(getActivity())) {
				ErrorDialogUtil.showErrorDialog(getActivity(),
						13,
						18100, true);
			} else {
				TemporaryData.save(
						"full_ecg_data", record.getFulldataFlag());
				TemporaryData.save(Record.class.getName(), record);
				TemporaryData.save("measure_type",
						"ecg");
				TemporaryData.save("share_type",
						0);
				EcgMonitorReportShare share = new EcgMonitorReportShare(
						getActivity());
				share.doShare();
			}
		}
	}

	final void showExceptionDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
		ab.setTitle("查看错误");
		// Confirming, cancelling or pressing any key each finish the host activity.
		ab.setPositiveButton("确定", new Dialog.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				getActivity().finish();
			}
		});
		ab.setOnCancelListener(new Dialog.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				getActivity().finish();
			}
		});
		ab.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				getActivity().finish();
				// Returning false leaves the key event for the dialog's normal handling after the
				// activity has been told to finish.
				return false;
			}
		});

		TextView tv = new TextView(getActivity());
		tv.setText("下载数据出错,请稍后重试！");
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(20, 40, 20, 20);
		tv.setTextSize(20);

		ab.setView(tv);
		AlertDialog ad = ab.create();
		ad.show();
	}

	@SuppressWarnings("unused")
	private void testHeartRate() {
		tvAnalysis.setText(lineChart.getTimemStr());
		Log.d(TAG, lineChart.devGetContent());

		float[] array = new float[100];
		for (int i = 0; i < array.length; i++) {
			array[i] = (i + 50) % 150;
		}

		lineChart.modifyData(array, 62222,
				DataChangeListener.DataType.TYPE_SECOND);
		lineChart.seekTo(1 * 60 * 1000);
	}

	/**
	 * 设备状态结果返回
	 */
	@Override
	public void handleMessage(Message msg) {
		if (!isVisible()) {
			return;
		}
		// Both controllers see the message before the UI reacts, so status and record reads below
		// already reflect it.
		controller.handleMessage(msg);
		mEcgRecordController.handleMessage(msg);

		int broadcast = msg.what;
		// The command id decoded from arg1 picks the case for command results.
		int command = EcgMonitor.getCommandId(msg.arg1);
		switch (broadcast) {

		// 蓝牙设备状态返回
		case 512:
			// arg1 carries the connection state; every case ends with a refresh of the status
			// label.
			switch (msg.arg1) {
			case EcgMonitor.STATE_DISCONNECTED: // 连接失败
			case 1007:
			case 1013:
				Toast.makeText(getActivity(), "连接失败！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 1006: // 没有找到设备
				Toast.makeText(getActivity(), "未找到心电仪！", Toast.LENGTH_SHORT)
						.show();
				break;
			case EcgMonitor.STATE_CONNECTING: // 正在连接设备
			case 1011:
				tvOnline.setText("脱机");
				Toast.makeText(getActivity(), "正在连接到心电仪，请等待",
						Toast.LENGTH_SHORT).show();
				break;
			case 1002: // 正在搜索设备
				Toast.makeText(getActivity(), "正在搜索心电仪，请等待",
						Toast.LENGTH_SHORT).show();
				break;
			case EcgMonitor.STATE_CONNECTED: // 连接成功
			case 1012:
				Toast.makeText(getActivity(), "心电仪连接成功", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			updateOnlineState();
			break;

		// 设备错误信息执行结果返回
		case 514:
			switch (EcgMonitor.getCommandId(msg.arg1)) {
			case 36: // 打开文件错误
				// For this command, obj carries an Integer error code.
				switch ((Integer) msg.obj) {
				case 1:
					showPopupWindow("心电仪错误", "文件已经打开");
					break;
				case 2:
					showPopupWindow("心电仪错误", "打开错误的文件，文件超出范围");
					break;
				case 3:
					showPopupWindow("心电仪错误", "文件尚未打开");
					break;
				default:
					break;
				}
				break;
			case 40: // SD卡格式化错误
				showPopupWindow("心电仪错误", "心电仪需要格式化SD卡，请长按10s心电仪按键进行格式化");
				break;
			case 41: // 文件系统错误
				showPopupWindow("心电仪错误", "心电仪文件系统错误，请尝试重启心电仪");
				break;
			case 42: // 设备无响应
				showPopupWindow("心电仪错误", "心电仪无响应，请尝试重启心电仪");
				break;

			case 56:
				loading.setVisibility(View.VISIBLE);
				tvOnline.setCompoundDrawables(null, null, null, null);
				tvOnline.setVisibility(View.VISIBLE);
				tvOnline.setText(getString(com.sellarel.mcloud.kidney.R.string.ecg_loading));
				break;

			case 57:
				if (msg.obj != null) {
					// obj carries the per-second batch, which is written into dataSec and pushed
					// to the chart.
					updateHeartRateSec((HeartRate[]) msg.obj);
					loading.setVisibility(View.VISIBLE);
					tvOnline.setCompoundDrawables(null, null, null, null);
					tvOnline.setVisibility(View.VISIBLE);
					tvOnline.setText(getString(com.sellarel.mcloud.kidney.R.string.ecg_loading));
				}
				break;
			}
			break;

		// 命令执行结果返回
		case 515:
			switch (command) {

			case EcgMonitor.FETCH_HEART_RATE_ABSTRACT_END:
				tvOnline.setText("");
				loading.setVisibility(View.GONE);
				// Reloads the times and the minute heart-rate data.
				postView();
				break;

			// 完整下载方式完成
			case EcgMonitor.FETCH_EVENT_END: // 完整同步
				tvOnline.setText("");
				loading.setVisibility(View.GONE);
				postEvent();
				break;

			// 计算一次秒数据下载
			case EcgMonitor.FETCH_HEART_RATE_DETAIL_END:
				if (msg.obj != null) {
					// obj carries the end time in milliseconds, which marks the segment as done
					// and may chain the next fetch.
					onHeartRateSecReceived((Long) msg.obj);
					tvOnline.setText("");
					loading.setVisibility(View.GONE);
				}
				break;

			// 刷新记录
			case EcgMonitor.FETCH_FILE_LIST_END:
				// The record is refreshed from the controller before the view is redrawn.
				controller.refreshRecord();
				postView();
				break;
			}
			break;
		}
	}

	private void showPopupWindow(String title, String content) {
		// Title and content are shown on two lines of one long toast.
		Toast.makeText(getActivity(), title + "\r\n" + content,
				Toast.LENGTH_LONG).show();
	}
}
