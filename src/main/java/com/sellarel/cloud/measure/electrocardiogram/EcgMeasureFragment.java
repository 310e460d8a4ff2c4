/*
 * Runs the live ECG measurement screen. It draws the incoming wave on a SurfaceView, shows heart
 * rate, battery and elapsed time, and lists detected events. Users can tag symptom labels and
 * slide to stop the measurement. onAttach starts a service and a phone-battery receiver, and
 * onDetach undoes both. onActivityCreated calls fillView, which wires the widgets, restores the
 * saved channel and zoom, and loads the cached record. Monitor messages arrive in handleMessage
 * and drive live drawing, popups and the loading dialog. The flags mActive, mPaused, mStopped,
 * mLabeling and mCanClick carry state between the lifecycle callbacks, the click handlers and the
 * message handler.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.record.RecordButton;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.cloud.measure.electrocardiogram.widget.BatteryCustomClipLoading;
import com.sellarel.cloud.measure.electrocardiogram.widget.EventAnimList;
import com.sellarel.cloud.measure.electrocardiogram.widget.HeartRateWave;
import com.sellarel.cloud.measure.electrocardiogram.widget.ObservableScrollView;
import com.sellarel.cloud.measure.electrocardiogram.widget.OnScrollListener;
import com.sellarel.cloud.measure.electrocardiogram.widget.WaveDiagramCV;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.ISlidResultListener;
import com.sellarel.cloud.measure.electrocardiogram.widget.patch.SlideBar;
import com.sellarel.framework.Config;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.mcloud.data.bean.java.EcgSlice;
import com.sellarel.mcloud.data.bean.java.VRG;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.media.inf.IOnServiceConnectComplete;
import com.sellarel.widget.ErrorDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class EcgMeasureFragment extends EcgBluetoothFragment implements View.OnClickListener, IOnServiceConnectComplete {

	public static final String TAG = "EcgMeasureFragment";
	/**
	 * Thirty seconds in milliseconds (30,000). It is the minimum monitoring time before labels,
	 * the trend view or stopping are allowed. It is also the segment length that label times are
	 * aligned to, and the denominator of the upload percentage.
	 */
	public static final long SECG_LEN_TIME = 30 * 1000;
	public static final String KEY_CP = "key_cp";

	private TextView debugText;

	private SurfaceView mSfvWave;

	private ObservableScrollView scroller;

	private GridView abnormalgridView;

	private EventAnimList mEventAniList;

	/**
	 * Kept hidden by onCreateView, but ItemClickListener still reads its recorded audio bytes to
	 * attach to each label upload.
	 */
	private RecordButton btnSay;

	SlideBar slidBar;

	private TextView tvRate, tvAll, measureTime, tvEnd, tvStop;

	TextView waveHeight;

	private HeartRateWave mHeartRateWave;

	private BatteryCustomClipLoading ccl;

	/**
	 * Set in onAttach and nulled in onDetach, so code that can run late checks it for null first.
	 */
	MeasureActivity mActivity;

	int defChoosedPosition;

	/**
	 * Shared by showPopupWindow and showOKPopupWindow; each one dismisses whatever dialog is held
	 * here before replacing it.
	 */
	Dialog dialog;

	private BatteryReceiver batteryReceiver;

	private Intent notificationIntent;

	WaveDiagramCV mWaveDiagram;
	/**
	 * Stays null until the reporter has heart-rate data; refreshHeartRates draws only when it is
	 * non-null.
	 */
	private Short[] mHeartRates = null;

	private ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Parallel to texts: index i of both arrays is grid cell i, and the label event type sent to
	 * the monitor is i + 1.
	 */
	private int[] images = new int[] { R.drawable.abnormal1, R.drawable.abnormal3, R.drawable.abnormal5,
			R.drawable.abnormal4, R.drawable.abnormal2, R.drawable.abnormal6 };
	private String[] texts = new String[] { "胸闷", "胸痛", "心悸", "头晕", "头痛", "其他" };

	private RelativeLayout reTrend;
	/**
	 * Used only as the host of the loading dialog in startLoading and cancelLoading; it is created
	 * in onAttach and cleared in onDetach.
	 */
	private RecordButton mDialog = null;

	/**
	 * Builds a custom action bar holding the person's display name and a back button, and routes
	 * both clicks to onClick.
	 */
	@Override
	protected void initActionBar() {
		ActionBar actionBar = mActivity.getSupportActionBar();

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mRootView = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);

		TextView title = (TextView) mRootView
				.findViewById(com.sellarel.profile.R.id.actionbar_title);

		title.setText(mActivity.getPerson().getDisplayName());

		title.setOnClickListener(this);

		ImageButton ibtnBack = (ImageButton) mRootView
				.findViewById(com.sellarel.profile.R.id.actionbar_left);
		ibtnBack.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		ibtnBack.setOnClickListener(this);

		actionBar.setCustomView(mRootView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// Clears the Toolbar's content insets so the custom view can span the full width; the cast
		// assumes the custom view's parent is a Toolbar.
		if (actionBar.getCustomView() != null && actionBar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	private void test(String s) {
		System.out.println("<<>>#" + s + "-EcgMeasureFragment");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		test("onAttach+");
		mActivity = (MeasureActivity) activity;

		mDialog = new RecordButton(mActivity);
		notificationIntent = new Intent(getActivity(), NotificationService.class);
		getActivity().startService(notificationIntent);

		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		batteryReceiver = new BatteryReceiver();
		mActivity.registerReceiver(batteryReceiver, batteryFilter);
		test("onAttach-");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		test("onDetach+");

		mEcgData.closeRecord();
		mEcgData = null;

		mEcgReporter.release();
		mEcgReporter = null;

		mActivity.stopService(notificationIntent);
		notificationIntent = null;

		mActivity.unregisterReceiver(batteryReceiver);
		batteryReceiver = null;
		mDialog = null;
		mActivity = null;
		test("onDetach-");
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		test("onCreateView+");
		super.onCreateView(inflater, container, savedInstanceState);
		// Portrait is forced before inflation, and the proxy person is set on the inherited record
		// controller before any segment upload can use it.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mEcgRecordController.setProxyPerson(mActivity.getPerson());
		View view = inflater.inflate(R.layout.fragment_ecg_measure, container, false);
		mEventAniList = new EventAnimList(view);

		mSfvWave = (SurfaceView) view.findViewById(R.id.ecg_wave);
		scroller = (ObservableScrollView) view.findViewById(R.id.measure_ecg_scroller);
		measureChannel = (TextView) view.findViewById(R.id.channel_num);
		waveHeight = (TextView) view.findViewById(R.id.wave_height);
		reTrend = (RelativeLayout) view.findViewById(R.id.relative_trend);
		mHeartRateWave = (HeartRateWave) view.findViewById(R.id.mwv_heart_rate_wave);
		tvRate = (TextView) view.findViewById(R.id.text_number);
		tvAll = (TextView) view.findViewById(R.id.text_allresult);
		measureTime = (TextView) view.findViewById(R.id.ecg_measure_time);
		ccl = (BatteryCustomClipLoading) view.findViewById(R.id.customClipLoading);
		debugText = (TextView) view.findViewById(R.id.text_debug);
		abnormalgridView = (GridView) view.findViewById(com.sellarel.profile.R.id.gridview);
		btnSay = (RecordButton) view.findViewById(R.id.buttn_say);
		btnSay.setVisibility(View.GONE);

		slidBar = (SlideBar) view.findViewById(R.id.slide_bar);
		tvEnd = (TextView) view.findViewById(R.id.text_continue);
		tvStop = (TextView) view.findViewById(R.id.text_stop);
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		PropertyCenter.getInstance().firePropertyChange("property_refresh_my_modules", null, null);
		PropertyCenter.getInstance().firePropertyChange("property_refrash_uselog_update", null, null);
		mWaveDiagram.stop();
		mWaveDiagram = null;
		mActive = false;
		mEventAniList = null;
		mSfvWave = null;
		scroller = null;
		measureChannel = null;
		waveHeight = null;
		reTrend = null;
		mHeartRateWave = null;
		tvRate = null;
		tvAll = null;
		measureTime = null;
		ccl = null;
		debugText = null;
		abnormalgridView = null;
		btnSay = null;
		slidBar = null;
		tvEnd = null;
		tvStop = null;

		lstImageItem.clear();
		lstImageItem = null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// fillView runs here because it needs both the views from onCreateView and mActivity from
		// onAttach.
		super.onActivityCreated(savedInstanceState);
		test("onActivityCreated+");
		fillView();
		test("onActivityCreated-");
	}

	/**
	 * Holds canEnd from the last showOKPopupWindow call; its restart button reads it to choose
	 * between the result page and finishing.
	 */
	boolean viewResult = false;
	boolean mActive = false;
	/**
	 * Set by onPause so onResume restarts drawing only after a real pause. The first start comes
	 * from surfaceChanged instead.
	 */
	private boolean mPaused = false;
	/**
	 * Set when the user taps stop. It suppresses the stop popups and the history-loading dialog,
	 * and makes FETCH_HEART_RATE_ABSTRACT_END open the result page.
	 */
	private boolean mStopped = false;

	@Override
	public void onResume() {
		super.onResume();
		test("onResume+");
		// After a pause, this seeks the wave back to now, redraws the trend and asks the monitor
		// to refresh.
		if (mPaused) {
			startRealEcg();
			refreshHeartRates();
			mEcgMonitor.refresh();
		}
		mPaused = false;
		test("onResume-");
	}

	@Override
	public void onPause() {
		super.onPause();
		test("onPause");
		// Pauses drawing; startRealEcg resumes it on the next onResume.
		mWaveDiagram.pause();
		mPaused = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		test("onStop");
	}

	@Override
	public void OnServiceConnectComplete() {
	}

	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Elapsed time for the label is now minus 3,000 ms minus the measurement start. For
			// example, a start 95,000 ms ago gives 92,000.
			long mCurrentTime = System.currentTimeMillis();
			mCurrentTime -= 3 * 1000;
			mCurrentTime -= RecordDataCache.tmMeasureStart;
			// canClick also stores its result in mCanClick, so a symptom tap updates the gate used
			// by the slide bar and the trend button.
			if (!canClick(mCurrentTime))
				Toast.makeText(mActivity, "监测时间小于30秒,无法标记异常", Toast.LENGTH_SHORT).show();
			else {
				// 标记时间对齐到所在的30秒片段起点
				int t = (int) (mCurrentTime - mCurrentTime % SECG_LEN_TIME);
				// Continuing the example, 92,000 − 92,000 % 30,000 = 90,000. That aligned start is
				// kept in sTmp, which updateVRG and updateEcgSlice measure against.
				sTmp = t;

				int ecgEventType = position + 1;
				mEcgMonitor.labelUnconfortable(t, ecgEventType, null);

				mEventAniList.updateLabel(t, ecgEventType);
				mEventAniList.refeshEventList(mActivity, EcgMeasureFragment.this);
				ToastUtils.show(mActivity, "您点击了 " + texts[position] + "标记");

				byte[] audio = btnSay.getAudioFileBytes();
				// The segment is requested with the unaligned elapsed time (92,000 in the
				// example). mLabeling then lets message 58 drive the upload progress, and lets
				// cancelling the dialog abort the fetch.
				mEcgRecordController.loadSegment((int) mCurrentTime, audio);
				mLabeling = true;
				startLoading("正在上传0%...");
			}
		}
	}

	/**
	 * Opens the waveform fragment starting at the given offset, with this fragment passed as the
	 * one it came from.
	 */
	private void jump2Wave(int timeStamp) {
		EcgMeasureFragment parent = EcgMeasureFragment.this;
		EcgResultDetectWaveformsFragment fragment = new EcgResultDetectWaveformsFragment();
		fragment.setStartTime(0, timeStamp);
		mActivity.toEcgWaveFragment(parent, fragment);
	}

	/**
	 * false selects zoomTag[0] and true selects zoomTag[1]. The value is persisted under
	 * "waveZoom" and applied through mWaveDiagram.zoom.
	 */
	boolean defZoomOut = false;

	private void fillView() {
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		mSfvWave.setOnClickListener(this);
		// surfaceCreated marks the surface usable, and every surfaceChanged seeks to live time.
		// Together they give the first live frame without waiting for a monitor message.
		mSfvWave.getHolder().addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mActive = true;
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				startRealEcg();
			}
		});

		mWaveDiagram = new WaveDiagramCV(mSfvWave, dm, 1);
		// The diagram's timeline starts at the monitor's measurement start time, so seekTo with
		// wall-clock time lands on live data.
		mWaveDiagram.start(EcgMonitor.mMeasureStartTimeFetch);
		scroller.setScrollViewListener(new OnScrollListener() {
			@Override
			public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
				// Any vertical scroll resumes drawing.
				if (y != oldy) {
					mWaveDiagram.resume();
				}
			}
		});

		SharedPreferences pfrContent = CloudApplication.getInstance().getSharedPreferences("EcgMeasureConfigure",
				Context.MODE_PRIVATE);
		// The stored index must be 0 to 2 because it indexes aisleTag directly; with no stored
		// value it is 0.
		defChoosedPosition = pfrContent.getInt("tvAisle", 0);

		measureChannel.setText(aisleTag[defChoosedPosition]);
		measureChannel.setOnClickListener(this);

		defZoomOut = pfrContent.getBoolean("waveZoom", false);
		waveHeight.setText(zoomTag[defZoomOut ? 1 : 0]);
		waveHeight.setOnClickListener(this);
		mWaveDiagram.zoom(defZoomOut);

		tvAll.setOnClickListener(this);
		reTrend.setOnClickListener(this);

		lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < 6; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", images[i]);
			map.put("itemText", texts[i]);
			lstImageItem.add(map);
		}
		SimpleAdapter saImageItems = new SimpleAdapter(getActivity(),
				lstImageItem,// 数据来源
				R.layout.fragment_ecg_gridview_item,
				// 动态数组与ImageItem对应的子项
				new String[] { "itemImage", "itemText" },
				// 子项布局中对应控件的ID
				new int[] { R.id.itemImage, R.id.itemText });
		abnormalgridView.setAdapter(saImageItems);
		abnormalgridView.setOnItemClickListener(new ItemClickListener());

		// The battery gauge starts at 0 until the device reports power through message 9 or a VRG.
		updatePower(0);

		slidBar.setVisibility(View.VISIBLE);

		slidBar.addSlidListener(new ISlidResultListener() {
			@Override
			public void onComplete(boolean canOK) {
				// mCanClick reflects the last canClick evaluation. Until a VRG or a tap shows more
				// than 30 s elapsed, the slide only shows a toast and snaps back.
				if (!mCanClick) {
					Toast.makeText(mActivity, "监测时间小于30秒,无法停止监测", Toast.LENGTH_SHORT).show();
					hideStop();
					slidBar.refresh();
				} else {
					if (canOK) {
						// A completed slide swaps the slide bar for the stop and continue buttons;
						// the stop button actually ends the measurement.
						showStop();
					} else {
						hideStop();
						slidBar.refresh();
					}

				}
			}
		});

		tvEnd.setOnClickListener(this);
		tvStop.setOnClickListener(this);
		tvStop.setVisibility(View.GONE);
		tvEnd.setVisibility(View.GONE);

		// The cached record must be opened before refreshData can draw events and heart rates from
		// it.
		loadData();
		refreshData();
	}

	/**
	 * Strictly greater, so exactly 30,000 ms still counts as too short. Synchronized because the
	 * assignment to the shared flag is its side effect.
	 */
	private synchronized boolean canClick(long time) {
		return mCanClick = time > SECG_LEN_TIME;
	}

	@Override
	public void onClick(View v) {
		// Event-list rows are LinearLayouts tagged with an Integer device timestamp. The waveform
		// opens 30 s before that point, so a gap of 120,000 ms opens at offset 90,000.
		if (v instanceof LinearLayout) {// 跳转到其中一段
			Object obj = v.getTag();
			if (obj != null) {
				int timeStamp = (Integer) obj;
				long gap = EcgTimeStamp.getGapByTimeStamp(timeStamp);
				int offSet = (int) (gap - SECG_LEN_TIME);
				jump2Wave(offSet);
			}
		} else {
			switch (v.getId()) {
			case com.sellarel.profile.R.id.actionbar_left:
				popBackStack();
				break;
			case R.id.text_allresult:
				mActivity.toEcgMeasureAllEvent(this);
				break;
			case R.id.channel_num:
				showAisleDialog();
				break;
			case R.id.wave_height:
				showZoomDialog();
				break;
			case R.id.relative_trend:
				if (!mCanClick) {
					Toast.makeText(mActivity, "监测时间小于30秒,无法查看心率趋势图", Toast.LENGTH_SHORT).show();
					break;
				}
				mActivity.toEcgMeasureHearteRateTrend(this);
				break;
			case R.id.text_stop:
				// mStopped is set before completeMeasure so the STATE_MONITORED popup is skipped.
				// The result page then opens once the stop message leads through onMonitorStoped
				// to FETCH_HEART_RATE_ABSTRACT_END.
				mStopped = true;
				startLoading("正在停止监测...");
				completeMeasure();
				break;
			case R.id.text_continue:
				hideStop();
				slidBar.refresh();
				break;
			}
		}
	}

	@Override
	public void popBackStack() {
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	/**
	 * Both singletons are captured when the fragment is constructed and nulled in onDetach.
	 */
	private EcgReporter mEcgReporter = EcgReporter.getInstance();
	private RecordDataCache mEcgData = RecordDataCache.getInstance();

	private void loadData() {
		// Opens the local detail of the current record into the cache, then builds the event list
		// and loads heart rates from that cache.
		Record rec = mEcgData.getCurrentRecord();
		mEcgData.openLocalRecordDetail(rec);
		mEventAniList.initEventList(mEcgData);
		initHeartRate();
	}

	private void refreshData() {
		mEventAniList.refeshEventList(mActivity, this);
		refreshHeartRates();
	}

	private void initHeartRate() {
		// getHeartRateReporter is called for its effect and its result is ignored; the trend data
		// comes from getHeartRateBinary, which may be null.
		mEcgReporter.getHeartRateReporter();
		mHeartRates = mEcgReporter.getHeartRateBinary();
		if (mHeartRates != null)
			Log.d("EcgMeasureFragment", " mHeartRates = " + mHeartRates.length);
	}

	private void refreshHeartRates() {
		if (mHeartRates != null)
			mHeartRateWave.draw(mHeartRates);
	}

	boolean mLabeling = false;
	boolean mCanClick = false;

	final void startRealEcg() {
		// Does nothing until surfaceCreated has run. Seeking to the current time before resuming
		// keeps the wave on live data rather than where it was paused.
		if (mActive) {
			mWaveDiagram.seekTo(System.currentTimeMillis());
			mWaveDiagram.resume();
		}
	}

	private void updatePower(int battery) {
		if (ccl != null) {
			ccl.batteryLevel(battery);
		}
	}

	private void updateTime(int postion) {
		// Converts the device timestamp to a gap from measurement start and formats it. Developer
		// mode appends the monitor delay and computeVRGShot in brackets.
		String timeText = EcgTimeStamp.getTimeStringShort(EcgTimeStamp.getGapByTimeStamp(postion));
		if (Config.isDeveloperMode) {
			float r = mEcgMonitor.computeVRGShot();
			timeText += "[" + mEcgMonitor.getDelay() + "]";
			timeText += "[" + r + "]";
		}
		if (measureTime != null)
			measureTime.setText(timeText == null ? "" : timeText);
	}

	final void showStop() {
		slidBar.setVisibility(View.GONE);
		tvEnd.setVisibility(View.VISIBLE);
		tvStop.setVisibility(View.VISIBLE);
	}

	final void hideStop() {
		slidBar.setVisibility(View.VISIBLE);
		tvEnd.setVisibility(View.GONE);
		tvStop.setVisibility(View.GONE);
	}

	private void completeMeasure() {
		// Only cancels the measurement; results arrive later through the stop message handled in
		// handleMessage.
		mEcgMonitor.cancelMeasure();
		mWaveDiagram.stop();
	}

	/**
	 * A selected index of 0 to 2 is shown from this array and sent to the monitor as channel index
	 * + 1, that is 1 to 3.
	 */
	String[] aisleTag = { "通道一", "通道二", "通道三" };
	String[] zoomTag = { "10mm/mV", "5mm/mV" };
	TextView measureChannel;

	private void showAisleDialog() {
		new AlertDialog.Builder(getActivity())
				.setSingleChoiceItems(aisleTag, defChoosedPosition, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						defChoosedPosition = which;
					}
				}).setPositiveButton(getString(R.string.public_submit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						SharedPreferences pfrContent = CloudApplication.getInstance().getSharedPreferences(
								"EcgMeasureConfigure", Context.MODE_PRIVATE);
						SharedPreferences.Editor edt = pfrContent.edit();

						edt.putInt("tvAisle", defChoosedPosition);
						// commit writes synchronously, so the saved channel is in place before the
						// monitor is switched.
						edt.commit();

						EcgMonitor.getInstance().setViewChannel(defChoosedPosition + 1);
						measureChannel.setText(aisleTag[defChoosedPosition]);
					}
				}).show();
	}

	private void showZoomDialog() {
		new AlertDialog.Builder(getActivity())
				.setSingleChoiceItems(zoomTag, defZoomOut ? 1 : 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						defZoomOut = which != 0;
					}
				}).setPositiveButton(getString(R.string.public_submit), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						SharedPreferences pfrContent = CloudApplication.getInstance().getSharedPreferences(
								"EcgMeasureConfigure", Context.MODE_PRIVATE);
						SharedPreferences.Editor edt = pfrContent.edit();

						edt.putBoolean("waveZoom", defZoomOut);
						edt.commit();

						mWaveDiagram.zoom(defZoomOut);

						waveHeight.setText(zoomTag[defZoomOut ? 1 : 0]);

					}
				}).show();
	}

	private void startLoading(String loadMsg) {
		// Calls come from several places, including each upload progress step. Cancelling the
		// dialog aborts a pending label fetch only while labeling; other loads just close.
		if (mDialog != null) {
			mDialog.showLoadStopDialog(loadMsg, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					if (mLabeling) {
						mLabeling = false;
						mEcgRecordController.cancelFetchSegment();
					}
				}
			});
		}
	}

	private void cancelLoading() {
		// Dismisses only when a loading dialog is showing, so repeated calls from message handlers
		// are harmless.
		if (mDialog != null && mDialog.isLoadingDisplaying())
			mDialog.dismissLoadDialog();
	}

	/**
	 * Aligned start of the last label in milliseconds since measurement start; it is 0 before any
	 * label.
	 */
	private long sTmp = 0;

	private void initPopupWindow(String title, String message) {
		// Builds the connection-error dialog only when none is held. Restart sends a stop and
		// returns to the connect screen, while exit finishes the activity.
		if (dialog == null) {
			ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {

				@Override
				public void restart() {
					dialog.dismiss();
					sendStopMeasure();
					mActivity.renderConnectFragment(null);
				}

				@Override
				public void exit() {
					dialog.dismiss();
					getActivity().finish();
				}
			};
			dialog = new ErrorDialog(getActivity(), 1, listener, title, message,
					getString(R.string.reconnect), getString(R.string.action_exitmeasure)).createDialog();

		}
	}

	private void showPopupWindow(String title, String message) {
		// Shows only while attached and the activity is active. The old dialog is dismissed and
		// dropped so initPopupWindow builds a new one with this title and message.
		if (!isDetached() && mActivity != null && mActivity.isActive) {
			hidePopupWindow();
			dialog = null;
			initPopupWindow(title, message);
			dialog.show();
		}
	}

	private void hidePopupWindow() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * canEnd is saved in viewResult for the restart button. Both buttons carry the exit-measure
	 * label, but restart opens the result page when canEnd is true.
	 */
	private void showOKPopupWindow(String title, String message, boolean canEnd) {
		if (!isDetached()) {
			this.viewResult = canEnd;
			if (mActivity != null && mActivity.isActive) {
				hidePopupWindow();
				ErrorDialog.ErrorDialogListener listener = new ErrorDialog.ErrorDialogListener() {

					@Override
					public void restart() {
						dialog.dismiss();
						if (viewResult) {
							mActivity.toEcgResultDetecttFragment(EcgMeasureFragment.this);
						} else {
							getActivity().finish();
						}
					}

					@Override
					public void exit() {
						dialog.dismiss();
						getActivity().finish();
					}
				};
				dialog = new ErrorDialog(getActivity(), 0, listener, title, message,
						getString(R.string.action_exitmeasure), getString(R.string.action_exitmeasure))
						.createDialog();
				dialog.show();
			}
		}
	}

	/**
	 * Kept so a new electrode-drop toast cancels the previous one instead of queuing behind it.
	 */
	private Toast mToast;

	/**
	 * Device timestamp of the last trend refresh; only its bits from 18 up are compared.
	 */
	private int lastHTS = 0;

	private void updateVRG(final VRG vrg) {
		long tm = EcgTimeStamp.getGapByTimeStamp(vrg.timeStamp);
		// The loading dialog closes when the VRG gap is at or before sTmp, unless stop was
		// requested. For example, with sTmp at 90,000 a VRG at gap 85,000 closes it.
		if (!mStopped && (tm <= sTmp || sTmp >= tm + SECG_LEN_TIME)) {
			cancelLoading();
		}
		if (vrg.event != 0) {
			// Events are added to the list only when the VRG timestamp is above 65536.
			if (vrg.timeStamp > 65536) {
				mEventAniList.updateEvent((vrg));
				mEventAniList.refeshEventList(mActivity, this);
			}
		}

		heartRate = "" + (int) vrg.heartRate;
		if (tvRate != null)
			tvRate.setText(canClick(tm) ? heartRate : "--");
		// The trend reloads whenever timestamp >> 18 changes. A timestamp of 262,144 gives 1,
		// which differs from 0 for the initial lastHTS, so the trend refreshes.
		int tsHour = vrg.timeStamp >> 18;
		if (tsHour != lastHTS >> 18) {
			Log.d(TAG, " minuteVrg = " + tsHour);
			if (mHeartRateWave != null) {
				initHeartRate();
				refreshHeartRates();
			}
			lastHTS = vrg.timeStamp;
		}
		updateTime(vrg.timeStamp);
		updatePower(vrg.power);

		// 电极脱落判断
		if (vrg.electrodeDrop) {
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(mActivity, R.string.electrode_loss_hint, Toast.LENGTH_SHORT);
			mToast.show();
		}

		// A low-battery toast appears on every VRG while the device flags low power or reports
		// below 20.
		if (vrg.powerLow || vrg.power < 20) {
			Toast.makeText(mActivity, "心电仪电量不足，请停止监测", Toast.LENGTH_SHORT).show();
		}
	}

	private void updateEcgSlice(EcgSlice vrg) {
		// Progress is the slice's gap past the label start, capped at 30 s. With sTmp 90,000 and a
		// slice at 105,000, diff is 15,000 and 50% is shown; a negative diff is shown as its
		// absolute value.
		long diff = EcgTimeStamp.getGapByTimeStamp(vrg.timeStamp) - sTmp;
		if (diff >= SECG_LEN_TIME)
			diff = SECG_LEN_TIME;
		diff = diff * 100 / SECG_LEN_TIME;
		startLoading("正在上传 " + Math.abs(diff) + "%");
	}

	private String heartRate;

	private void onMonitorStoped() {
		// With a record, it clears the report and queries its summary, whose 515 messages reload
		// events and trend. Without one, monitoring never started, so a non-viewable failure popup
		// replaces the loading dialog.
		Record record = mEcgData.getCurrentRecord();
		if (record != null) {
			Log.v(TAG, "[monitor stop] queryAbstract called..." + (int) record.deviceRecordId);
			mEcgData.clearReport();
			mEcgMonitor.queryAbstract(record.deviceRecordId);
		} else {
			showOKPopupWindow("监测失败", "无法开启监测，请检查导联线是否连接。", false);
			cancelLoading();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (!EcgMeasureFragment.this.isVisible()) {
			return;
		}

		switch (msg.what) {
		case 512:// 连接状态
			switch (msg.arg1) {
			case EcgMonitor.STATE_MONITORING:// 开启画图
				startRealEcg();
				break;
			case EcgMonitor.STATE_MONITORED:// 停止监测
				if (!mStopped) {
					// After more than 20,000 ms since the fetch start the stop is treated as a
					// monitoring interruption and results may be viewed. Otherwise it is treated
					// as failing to start.
					if (System.currentTimeMillis() - EcgMonitor.mMeasureStartTimeFetch > 20 * 1000) {
						showOKPopupWindow("监测停止", "心电仪监测终止，请检查心电仪。", true);
					} else {
						showOKPopupWindow("监测停止", "无法开启监测，请检查导联线是否连接。", false);
					}
				}
				break;
			case 1002:// 重新连接
				hidePopupWindow();
				startLoading("重新连接中");
				break;
			case 1006:// 未找到心电仪
				cancelLoading();
				showPopupWindow("连接失败", "未找到心电仪，请检查是否打开");
				break;
			case 1007:// 蓝牙连接断开
				showPopupWindow("连接断开", "蓝牙连接断开，请检查设备");
				break;
			case 1011:// 重新连接
				hidePopupWindow();
				startLoading("重新连接中");
				break;
			case 1012:// 连接成功
				cancelLoading();
				Toast.makeText(getActivity(), "心电仪连接成功", Toast.LENGTH_SHORT).show();
				break;
			case 1013:// 连接失败
				cancelLoading();
				showPopupWindow("连接失败", "设备连接失败，请重试");
				break;
			case 1014:// 连接断开
				showPopupWindow("连接断开", "设备连接断开，请检查设备");
				break;
			}
			break;

		case 514:// 设备数据
			switch (EcgMonitor.getCommandId(msg.arg1)) {
			case -1:
				if (Config.isDeveloperMode) {
					String s = new String((byte[]) msg.obj);
					if (debugText != null)
						debugText.setText(s);
				}
				break;
			case 9:
				if (msg.obj instanceof Integer) {
					updatePower((Integer) msg.obj);
				}
				break;
			case 11:
				Log.v(TAG, "[monitor stop] monitor page recv ...");
				onMonitorStoped();
				break;
			case 36:
				//文件操作错误
				Toast.makeText(mActivity, "文件操作错误", Toast.LENGTH_LONG).show();
				break;
			case 40:
				// 未格式化
				showPopupWindow("心电仪错误", "心电仪需要格式化SD卡，请长按10s心电仪按键进行格式化");
				break;
			case 41:
				// 文件系统错误
				showPopupWindow("心电仪错误", "心电仪文件系统错误，请尝试重启心电仪");
				break;
			case 42:
				// 无响应
				showPopupWindow("心电仪错误", "心电仪无响应，请尝试重启心电仪");
				break;
			case 54:
				// Only VRGs with arg2 equal to 0 update the screen.
				if (msg.obj instanceof VRG && msg.arg2 == 0) {
					VRG data = (VRG) msg.obj;
					Log.v(TAG, "[vrg info] : drop =" + data.electrodeDrop + ", power =" + data.power + ", low ="
							+ data.event);
					updateVRG(data);
				}
				break;
			case 56:
			case 57:
				if (!mStopped)
					startLoading("获取历史监测...");
				break;
			case 58:
				// Slice messages only move the upload progress while a label is pending.
				if (mLabeling && msg.obj instanceof EcgSlice) {
					updateEcgSlice((EcgSlice) msg.obj);
				}
				break;
			}
			break;
		case 515:// 查询结果
			switch (EcgMonitor.getCommandId(msg.arg1)) {
			case EcgMonitor.FETCH_EVENT_END:
				Log.i(TAG, "[monitor] queryAbstract end");
				mEventAniList.initEventList(mEcgData);
				mEventAniList.refeshEventList(mActivity, this);
				break;
			case EcgMonitor.FETCH_HEART_RATE_ABSTRACT_END:
				// The summary reload redraws the trend, closes loading and resumes live drawing.
				// After a user stop it opens the result page.
				Log.i(TAG, "queryAbstract show mActive=" + mActive);
				initHeartRate();
				refreshHeartRates();
				cancelLoading();
				startRealEcg();
				if (mStopped) {
					cancelLoading();
					mActivity.toEcgResultDetecttFragment(EcgMeasureFragment.this);
				}
				break;
			case EcgMonitor.FETCH_ECG_END:
				// FETCH_ECG_END cancels the query, restarts live drawing and ends any label
				// upload.
				mEcgMonitor.cancelQuery(0);
				cancelLoading();
				startRealEcg();
				mLabeling = false;
				break;
			}
			break;
		}
	}

	/**
	 * Watches the phone's battery broadcast, not the ECG device. A missing level extra reads as 0,
	 * and any level below 2 shows a long toast.
	 */
	class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra("level", 0);
				if (level < 2) {
					Toast.makeText(mActivity, "手机电量不足，请及时充电", Toast.LENGTH_LONG).show();
				}
			}
		}
	};
}
