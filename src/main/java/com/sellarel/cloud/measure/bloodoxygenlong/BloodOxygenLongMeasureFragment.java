/*
 * Runs one long-term blood oxygen session on a Bluetooth device. Status messages arrive through
 * handleMessage and are parsed into current oxygen and pulse strings, which are shown on screen
 * while a once-per-second handler updates the elapsed time. A timer task samples those strings
 * every 2 seconds into two lists shared with the data path under the fragment's lock. The first
 * usable sample creates a cache record, and later batches of 150 samples are appended to it.
 * Leaving the screen stores leftover samples, computes averages and flushes the record, unless the
 * user deleted it. Error messages open one modal dialog at a time, tracked by the type field, and
 * a warning sound can play for low oxygen.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.util.WakeLockUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.bloodoxygenlong.cache.BloodOxygenLongCache;
import com.sellarel.framework.Config;
import com.sellarel.framework.Log;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.java.CloudDevice;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.util.BaseMeasureDataUtil;
import com.sellarel.media.bean.Media;
import com.sellarel.media.broad.Controller;
import com.sellarel.media.inf.IOnServiceConnectComplete;
import com.sellarel.media.service.ServiceManager;
import com.sellarel.widget.OxygenHistogramViewUtil;
import com.sellarel.widget.OxygenWaveViewUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle callbacks own setup and teardown: onCreateView and onActivityCreated build the views,
 * the sound service and the clock, and onDestroyView stops them and persists the record.
 */
public class BloodOxygenLongMeasureFragment extends BluetoothFragment implements
		View.OnClickListener, IOnServiceConnectComplete {

	/**
	 * 1000 * 60 * 60 * 12 = 43,200,000 ms, twelve hours; the product fits in int before widening
	 * to long.
	 */
	private static final long MAXMEASURETIMEMILLIS = 1000 * 60 * 60 * 12;
	private View view;

	TextView tvMeaureDuration;
	MeasureActivity mActivity;
	private boolean mErrMeasure = false;
	private boolean isPause = false;
	private boolean isComplete = false;
	private ObtainDataTask mObtainDataTask;

	/**
	 * oxygen and rate hold the latest reading as text and start as null, which the timer task
	 * treats as "0"; boData gains each raw reading plus "|", so "97;72" then "96;70" gives
	 * "97;72|96;70|".
	 */
	private String oxygen, rate, boData = "";
	/**
	 * isFirstData stays true until a record exists in the cache, whether created by the timer task
	 * or restored from saved state.
	 */
	private boolean isFirstData = true, isAlert;
	private ServiceManager serviceManager;
	private Dialog dialog;
	private String deviceId;
	private String detail;

	private static final int MSG_INTERVAL = 0x110;
	private TextView tvRate;
	/**
	 * Set when the fragment object is built, so the clock, the 30-second button gate and the
	 * 12-hour limit all count from that moment, not from the first reading.
	 */
	Long startTimeMillis = System.currentTimeMillis();

	BloodOxygenLongCache longCache;
	/**
	 * Pending samples not yet written to the cache; the timer thread fills them and
	 * storeResidualData drains them, both holding the fragment's lock.
	 */
	private List<Integer> rateList = new ArrayList<Integer>();
	private List<Integer> oxygenList = new ArrayList<Integer>();
	private Timer mTimer = null;

	CloudDevice attachDevice;
	private TextView tvOxygen;

	private OxygenWaveViewUtil waveView;
	private OxygenHistogramViewUtil histogramView;

	private Button btnCompleteOxygenMeasure;
	private LinearLayout waveViewLayout, histogramViewLayout;
	BloodOxygenLong oxyl;
	/**
	 * Once true, onDestroyView skips appending leftover samples to the deleted record.
	 */
	boolean deleteFlag = false;

	/**
	 * 滞留模式，默认为0。 一旦进入到了异常对话框，该值将会被设置。
	 */
	int type = 0;
	/**
	 * 是否低电量警告中
	 */
	boolean isLowBattery = false;

	/**
	 * Each call makes a fresh cache bound to whichever account is current at that moment.
	 */
	private BloodOxygenLongCache initLongCache() {
		Account account = AccountProxy.getInstance().getCurrentAccount();
		BloodOxygenLongCache cache = new BloodOxygenLongCache();
		cache.setAccountAttached(account);

		return cache;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureActivity) activity;
		CloudApplication.isOxylMeasuring = true;
	}

	/**
	 * isAlert ends true only when the setting exists and is Boolean true; a missing setting counts
	 * as off.
	 */
	private void initData() {

		attachDevice = ((MeasureActivity) getActivity()).getDevice();

		longCache = initLongCache();

		isAlert = ModuleProxy.findModuleSetting(MCloudModuleSetting.OXY_ALERT) != null
				&& (Boolean) ModuleProxy
						.findModuleSetting(MCloudModuleSetting.OXY_ALERT);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A saved record means a session was already under way, so isFirstData becomes false and
		// sampling keeps appending to that record instead of creating a new one.
		if (savedInstanceState != null) {
			oxyl = (BloodOxygenLong) savedInstanceState.get("oxyl");
			isFirstData = oxyl == null;
		}

		initData();
		view = inflater.inflate(R.layout.fragment_oxygen_measure, container,
				false);

		tvMeaureDuration = (TextView) view
				.findViewById(R.id.tv_measure_duration);
		view.findViewById(R.id.divide_measure_time).setVisibility(View.VISIBLE);
		tvMeaureDuration.setVisibility(View.VISIBLE);

		initActionBar();

		tvOxygen = (TextView) view
				.findViewById(R.id.oxygen_measure_value_oxygenTV);
		tvRate = (TextView) view.findViewById(R.id.oxygen_measure_value_rateTV);
		waveViewLayout = (LinearLayout) view.findViewById(R.id.oxwave_ly);
		histogramViewLayout = (LinearLayout) view
				.findViewById(R.id.pulse_wave_histogram);
		btnCompleteOxygenMeasure = (Button) view
				.findViewById(R.id.oxygen_measure_complete);

		return view;
	}

	/**
	 * Replaces the title bar with a custom view showing the person's name and a cancel button that
	 * onClick routes to popBackStack.
	 */
	@Override
	protected void initActionBar() {

		ActionBar actionBar = mActivity.getSupportActionBar();
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

		View view = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView title = (TextView) view
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		title.setText(mActivity.getPerson().getDisplayName());

		if (Config.isDeveloperMode)
			title.setOnClickListener(this);

		ImageButton left = (ImageButton) view
				.findViewById(com.sellarel.profile.R.id.actionbar_left);
		left.setImageResource(R.drawable.personalinformationview_ic_cancel);

		left.setOnClickListener(this);

		actionBar.setCustomView(view, params);

		actionBar.setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);

		// Zeroing the toolbar insets lets the custom view span the full width; the checks cover a
		// view not yet placed in a toolbar.
		if (actionBar.getCustomView() != null) {
			if (actionBar.getCustomView().getParent() != null) {
				Toolbar toolbar = (Toolbar) actionBar.getCustomView()
						.getParent();
				toolbar.setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btnCompleteOxygenMeasure.setVisibility(View.VISIBLE);
		btnCompleteOxygenMeasure.setOnClickListener(this);

		initWaveForm();
		initServiceManager();

		// Starts the self-rescheduling clock shown in tvMeaureDuration.
		handler.sendEmptyMessage(MSG_INTERVAL);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_INTERVAL:

				tvMeaureDuration.setText(TimeUtils
						.getSecToTime((int) ((System.currentTimeMillis() - startTimeMillis) / 1000)));

				// Removing any queued tick before queueing the next keeps one pending, so extra
				// kicks never speed up the clock. Example: 3,725,400 ms elapsed passes 3725
				// seconds to TimeUtils.
				removeMessages(MSG_INTERVAL);
				sendEmptyMessageDelayed(MSG_INTERVAL, 1000);
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();

		WakeLockUtil.acquireWakeLock();

		// isPause is set in onPause and cleared only in onResume, which runs after onStart, so
		// returning from the background does not resend the start broadcast.
		if (!isPause) {
			sendStartMeasureBroadCast(attachDevice);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("oxyl", oxyl);
	}

	@Override
	public void onResume() {
		isPause = false;
		super.onResume();
		// Charts are redrawn only when a finished detail result (sta 6) has arrived and both chart
		// views have registered their static handlers.
		if (OxygenWaveViewUtil.oxWaveHandler != null
				&& OxygenHistogramViewUtil.oxHistogramHandler != null
				&& !TextUtils.isEmpty(detail) && isComplete) {
			initDataChart();
		}
	}

	@Override
	public void onPause() {
		isPause = true;
		super.onPause();
	}

	/**
	 * Sampling stops before leftover samples are stored, so no new ticks are scheduled while they
	 * are written; synchronizedLongTermData then averages everything stored.
	 */
	@Override
	public void onDestroyView() {

		WakeLockUtil.releaseWakeLock();
		handler.removeMessages(MSG_INTERVAL);

		/* 停止测量信号发送 */
		stopMeasure();

		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
		if (null != serviceManager) {
			serviceManager.stop();
			serviceManager.exit();
			serviceManager.disconnectService();
			// Controller.service is cleared only while it still refers to this manager, leaving
			// one installed by another screen in place.
			if (Controller.service == serviceManager) {
				Controller.service = null;
			}
			serviceManager = null;
		}

		/*
		 * 通过deleteFlag判断是否执行了删除操作，如果删除了，则不需要缓存数据。否则关闭(销毁)当前类时，会append一次缓存数据。
		 */
		if (!deleteFlag) {
			storeResidualData();
			deleteFlag = false;
		}

		PropertyCenter.getInstance().firePropertyChange(
				"property_refresh_my_modules", null, null);
		// Reloads the record and writes its averages; with a deleted record oxyl is null and
		// nothing happens.
		synchronizedLongTermData();

		CloudApplication.isOxylMeasuring = false;
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		stopMeasure();
		super.onDetach();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			popBackStack();
			break;
		case R.id.oxygen_measure_complete:
			toResultFragment();
			break;
		}
	}

	/**
	 * 血氧预警回调
	 */
	@Override
	public void OnServiceConnectComplete() {
		// Once the sound service is bound, its playlist becomes the single warn sound with play
		// mode 0; remindAbnormal later starts or stops that playback.
		List<Media> list = new LinkedList<Media>();

		Media media = new Media();
		media.setRawId(R.raw.warn);

		list.add(media);

		serviceManager.setList(list);
		serviceManager.setPlayMode(0);
	}

	/**
	 * The flag and the cleared record follow only a successful delete; a result of -1 leaves the
	 * record to be stored when the view is destroyed.
	 */
	@Override
	public void onDeleteFromUser() {
		if (oxyl != null) {
			if (longCache.delete(oxyl) != -1) {
				deleteFlag = true;
				oxyl = null;

			}

		}

	}

	private void initWaveForm() {

		waveView = new OxygenWaveViewUtil(mActivity, null,
				CloudApplication.width, CloudApplication.height);
		waveViewLayout.addView(waveView);

		histogramView = new OxygenHistogramViewUtil(
				mActivity, null, CloudApplication.width,
				CloudApplication.height);

		histogramViewLayout.addView(histogramView);
		histogramViewLayout.setBackgroundColor(0xffd9eeff);

	}

	/**
	 * The manager is also published in Controller.service; registering this fragment as the
	 * callback means the playlist is set only after the service connects.
	 */
	private void initServiceManager() {

		serviceManager = new ServiceManager(mActivity);
		Controller.service = serviceManager;
		serviceManager.setOnServiceConnectComplete(this);
		serviceManager.connectService();

	}

	/**
	 * Both chart views receive the same detail string through their static handlers; a null
	 * handler or message is skipped.
	 */
	private void initDataChart() {

		if (OxygenWaveViewUtil.oxWaveHandler != null) {
			Message message = OxygenWaveViewUtil.oxWaveHandler.obtainMessage();
			if (message != null) {
				message.obj = detail;
				message.sendToTarget();
			}
		}

		if (OxygenHistogramViewUtil.oxHistogramHandler != null) {
			Message message2 = OxygenHistogramViewUtil.oxHistogramHandler
					.obtainMessage();
			if (message2 != null) {
				message2.obj = detail;
				message2.sendToTarget();
			}
		}

	}

	/**
	 * 结果界面
	 */
	final void toResultFragment() {

		// Sampling stops first so the record is final; when a record exists it is completed and
		// its detail screen opened by measure UID, and in every case the activity then finishes.
		if (mActivity.dialog != null) {
			mActivity.dialog.dismiss();
		}

		stopMeasure();
		if (oxyl != null) {
			/* 检测成功后未进行删除或上传操作,将离开测量界面 */
			synchronizedLongTermData();
			CloudMeasureModuleCentreRoot.getInstance()
					.obtainCurrent(MCloudDevice.OXYL)
					.toSingleDetail(getActivity(), oxyl.getMeasureUID(), false);
		}

		mActivity.finish();
	}

	private void synchronizedLongTermData() {

		if (oxyl != null) {
			// 测量关闭或者显式的要求存储时，剩余缓存数据
			storeResidualData();

			// Reloads the record from the cache so the averages cover every appended sample, not
			// only the in-memory copy.
			BloodOxygenLong stored = longCache.queryForMeasureUID(oxyl.getMeasureUID());
			if (stored != null) {
				try {

					// The int cast drops the fraction, so an average of 96.8 is stored as 96; any
					// exception leaves the record unflushed and only prints the trace.
					int O2Avg = (int) BaseMeasureDataUtil
							.getAverage(stored.getOxygenLongList());
					int pulseAvg = (int) BaseMeasureDataUtil
							.getAverage(stored.getRateLongList());

					stored.setOxygenAverage(O2Avg);
					stored.setPeriod(2);
					stored.setRateAverage(pulseAvg);
					stored.setActionFlag(1001);
					stored.setSource(detail);
					stored.invalidate();
					longCache.flush(stored);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Appends pending samples to the record by its id and then clears the lists, so a later call
	 * writes only newer samples; without a record nothing is written and the lists are kept.
	 */
	private synchronized void storeResidualData() {
		if (oxyl != null) {
			byte[] oxylList = BaseMeasureDataUtil
					.convertOXYLList2ByteArr(oxygenList);
			byte[] ratelList = BaseMeasureDataUtil
					.convertRATELList2ByteArr(rateList);

			// 追加至缓存
			longCache.appendLongData(oxyl.getId().intValue(), oxylList, ratelList);

			oxygenList.clear();
			rateList.clear();
		}
	}

	@Override
	public void handleMessage(Message msg) {

		// Messages are dropped only when the fragment is both detached and not visible.
		if (isDetached() && !isVisible()) { // 当前已脱离，则过滤掉所有消息。
			return;
		}
		switch (msg.what) {
		case 512:
			switch (msg.arg1) {
			case 1014:
				stopMeasure();
				showBlueToothDisconnectDialog(); // 提示bluetooth不可用
				break;
			}

			break;
		case 514:
			registerDataDealWith2(msg.arg1, msg.arg2, (String) msg.obj);
			break;
		}
	}

	/**
	 * 用于控制定时器启动与初始值
	 * 
	 * @param sta
	 *            ：0=ERROR;1=CONNECTING;6=INFO;2=START
	 * @param back
	 *            错误标识
	 * @param str
	 *            返回的数据
	 */
	private void registerDataDealWith2(int sta, int back, String str) {

		// Dispatch: sta 2 with an error code opens an error dialog, sta 1 with 0 stores the device
		// id, sta 0 with -1 shows the insert_spo2 text as an exception dialog, sta 2 with 0 is a
		// reading, and sta 6 carries the detail for the charts.
		if (sta == 2 && back != 0) {
			if (!isDetached()) {
				chooseErrorDialog(back, str);
			}
		} else if (sta == 1 && back == 0) {
			deviceId = str;
		} else if (sta == 0 && back == -1) {
			if (!isDetached()) {
				chooseErrorDialog(back,
						getString(R.string.insert_spo2));
			}
		} else if (sta == 2 && back == 0) {
			// The timer starts on the first good reading; mTimer stays non-null until stopMeasure,
			// so later readings do not restart it. The first sample comes 2 s later, then every 2
			// s.
			if (mTimer == null) {
				Log.d("BloodOxygenLongMeasureFragment", "启动定时器");
				if (mObtainDataTask != null) {
					mObtainDataTask.cancel();
				}
				mObtainDataTask = new ObtainDataTask();
				mTimer = new Timer();
				long delay = 2 * 1000;
				long period = 2 * 1000;
				mTimer.schedule(mObtainDataTask, delay, period);

			}
			// A reading has the form "oxygen;rate", e.g. "97;72" gives oxygen "97" and rate "72";
			// text with fewer than two fields does nothing beyond starting the timer.
			String[] data = str.split(";");
			if (data.length > 1) {
				// A good reading closes any error dialog except the low-battery one, which stays
				// until the user confirms it.
				if (dialog != null && dialog.isShowing()) {
					if (!isLowBattery) {
						type = 0;
						dialog.dismiss();
					}
				}
				// Same lock as the timer task, so a tick never samples a half-updated oxygen and
				// rate pair.
				synchronized (this) {
					oxygen = data[0];
					rate = data[1];
					remindAbnormal(oxygen);
					longMeasureData(str);
					fillView();
				}
				/**
				 * 自动停止:12小时 检测结束后,自动转移到结果界面.
				 */
				long nowTimeMillis = System.currentTimeMillis();

				// After twelve hours of elapsed time the session ends by itself and moves to the
				// result screen.
				if (startTimeMillis != null
						&& nowTimeMillis - startTimeMillis >= MAXMEASURETIMEMILLIS) {

					stopMeasure();
					toResultFragment();
				}
			}
		} else if (sta == 6) {
			if (dialog != null && dialog.isShowing()) {
				if (!isLowBattery) {
					dialog.dismiss();
					type = 0;
				}
			}
			detail = str;

			isComplete = true;
			initDataChart();

		}
	}

	private void fillView() {

		// Skips UI updates while hidden; the timer still samples the values.
		if (!isVisible()) {
			return;
		}

		// Zero or negative readings show the no_value text, as after an error sets both to "0".
		if (Integer.valueOf(oxygen) > 0) {
			tvOxygen.setText(oxygen);
		} else {
			tvOxygen.setText(getResString(R.string.no_value));
		}

		if (Integer.valueOf(rate) > 0) {
			tvRate.setText(rate);
		} else {
			tvRate.setText(getResString(R.string.no_value));
		}

		// The button unlocks only once a record exists and more than 30 whole seconds have passed:
		// 30,999 ms gives sec 30, so it unlocks from 31 s.
		long delTime = System.currentTimeMillis() - startTimeMillis;
		int sec = (int) (delTime / (1000));
		// 只有是第一次较准的时间之后，并且测量时间>30s之后，才放开结束按钮
		if (!isFirstData && !btnCompleteOxygenMeasure.isEnabled() && sec > 30) {
			btnCompleteOxygenMeasure.setEnabled(true);
		}

	}

	/**
	 * 血氧测量语音提醒
	 * 
	 * @param str
	 *            ： 血氧值
	 */
	private void remindAbnormal(String str) {

		// Developer mode always starts playback. Otherwise, with alerts on and a playable sound, 1
		// to 89 starts it and anything else stops it; e.g. "88" starts, "95" and "0" stop.
		if (Config.isDeveloperMode) {
			serviceManager.start();
		} else {
			if (isAlert) {
				if (hasFile()) {
					if (Integer.valueOf(str) > 0
							&& Integer.valueOf(str) < 90) {
						serviceManager.start();
					} else {
						serviceManager.stop();
					}
				}
			}
		}
	}

	/**
	 * 数据缓存
	 */
	private void longMeasureData(String str) {
		/**
		 * 存储数据
		 */
		boData += str + "|";
	}

	/**
	 * 音效资源是否存在
	 */
	private boolean hasFile() {
		// A play state of -1 counts as no sound available.
		return null != serviceManager
				&& serviceManager.getPlayState() != -1;
	}

	/**
	 * Builds a modal dialog that back and outside touches cannot cancel; a button is added only
	 * when its listener is non-null. It replaces any showing dialog, and cancel or dismiss reset
	 * type to 0 so that kind can show again. Nothing is shown without an activity or when
	 * detached.
	 */
	private void showBaseErrorDialog(String title, String msg,
			String positiveText, DialogInterface.OnClickListener dListener,
			String negativeText, DialogInterface.OnClickListener nListener) {
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setMessage(msg);
		builder.setTitle(title);
		if (dListener != null) {
			builder.setPositiveButton(positiveText, dListener);
		}

		if (nListener != null) {
			builder.setNegativeButton(negativeText, nListener);
		}

		/**
		 * 是否显示弹出的对话框
		 */
		if (mActivity != null && !isDetached()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				type = 0;
			}

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					type = 0;
				}
			});
			dialog = builder.create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					type = 0;
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * 测量过程中低电量错误提示
	 */
	private void showLowBatteryDialog(String msg) {

		// type 3 marks the low-battery dialog as open so repeated battery errors do not reopen it;
		// confirming closes the activity and clears both flags.
		if (type != 3) {
			showBaseErrorDialog(getResString(R.string.low_battery),
					getString(R.string.ear_low_battery),
					getResString(R.string.public_submit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mActivity.finish();
							type = 0;
							isLowBattery = false;
						}
					}, null, null);
			type = 3;
		}
	}

	/**
	 * 测量过程中异常错误提示
	 */
	private void showMeasureExceptionDialog(String msg) {
		// type 1 guards the exception dialog; continuing resends the start broadcast, exiting
		// closes the activity.
		if (type != 1) {
			showBaseErrorDialog(getResString(R.string.measure_abnormal),
					msg,
					getResString(R.string.continue_measure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							type = 0;
							sendStartMeasureBroadCast(attachDevice);
						}
					}, getResString(R.string.action_exitmeasure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							type = 0;
							mActivity.finish();
						}
					});
			type = 1;
		}
	}

	/**
	 * 测量过程中不可用,蓝牙连接错误
	 */
	private void showBlueToothDisconnectDialog() {
		// type 2 guards the Bluetooth dialog; its only button ends the session through
		// toResultFragment, so collected data is still saved.
		if (type != 2) {
			showBaseErrorDialog(getResString(R.string.bluetooth_connection_error),
					getResString(R.string.bluetooth_disconnect),
					getResString(R.string.end_measurement),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							type = 0;
							toResultFragment();
						}
					}, null, null);
			type = 2;
		}
	}

	/**
	 * Every error zeroes the current reading, so ticks record 0 until a good reading returns, and
	 * disables the complete button until fillView enables it again.
	 */
	private void chooseErrorDialog(int responseCode, String msg) {
		mErrMeasure = true;
		oxygen = "0";
		rate = "0";
		btnCompleteOxygenMeasure.setEnabled(false);
		if (!isDetached()) {
			// Codes 1 and 3 mean low battery: the session stops and isLowBattery then blocks every
			// later error dialog. Codes -1 and 2 show the exception dialog; other codes only zero
			// the reading.
			switch (responseCode) {
			case 1:
			case 3:
				if (!isLowBattery) {
					showLowBatteryDialog(msg);
					sendPauseMeasure();
					stopMeasure();
					isLowBattery = true;
				}
				break;
			case -1:
			case 2:
				if (!isLowBattery) {
					showMeasureExceptionDialog(msg);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 结束光、电测量
	 */
	private void stopMeasure() {
		// The timer is nulled so the next good reading can start a fresh one.
		sendPauseMeasure();
		if (mObtainDataTask != null) {
			mObtainDataTask.cancel();
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;

		}
	}

	/**
	 * 获取文本
	 */
	private String getResString(int id) {
		return CloudApplication.getInstance().getResources().getString(id);
	}

	/**
	 * Runs on the Timer thread every 2 seconds once a good reading has started it.
	 */
	class ObtainDataTask extends TimerTask {
		@Override
		public void run() {
			synchronized (BloodOxygenLongMeasureFragment.this) {
				// Each tick records the last reading and resets it to "0" at its end, so a
				// 2-second gap without a new reading is stored as a zero sample.
				if (TextUtils.isEmpty(oxygen)) {
					oxygen = "0";
				}
				if (TextUtils.isEmpty(rate)) {
					rate = "0";
				}
				oxygenList.add(Integer.valueOf(oxygen));
				rateList.add(Integer.valueOf(rate));

				byte[] oxylList = BaseMeasureDataUtil
						.convertOXYLList2ByteArr(oxygenList);
				byte[] ratelList = BaseMeasureDataUtil
						.convertRATELList2ByteArr(rateList);

				// Until a record exists each tick holds one sample; the record is created only
				// when oxygen and rate are both positive, otherwise the sample is discarded and
				// the next tick tries again.
				if (isFirstData) {

					// 如果当前含有值，则存储首个，否则不存。
					if (!(oxygenList.size() > 0 && oxygenList.get(0) <= 0)
							&& !(rateList.size() > 0 && rateList.get(0) <= 0)) {

						oxyl = longCache.addNewMeasureData(oxylList, ratelList);
						isFirstData = false;
					}
					rateList.clear();
					oxygenList.clear();

				} else if (rateList.size() == oxygenList.size()
						&& rateList.size() == 150) {
					// 5分钟存储一次
					longCache.appendLongData(oxyl.getId().intValue(), oxylList, ratelList);
					// Clearing after each append writes every batch once; a partial batch waits
					// for storeResidualData.
					rateList.clear();
					oxygenList.clear();
				}
				oxygen = "0";
				rate = "0";
			}
		}
	}

	@Override
	public void popBackStack() {
		// Confirming the activity's exit prompt deletes the record and sets deleteFlag so
		// onDestroyView stores nothing more for it.
		mActivity.popBackTip(new MeasureActivity.IConfirmListener() {
			@Override
			public void onConfirm() {
				longCache.delete(oxyl);
				deleteFlag = true;
				oxyl = null;
			}
		});

	}
}
