/*
 * Shows a scrollable month-by-month table of blood sugar readings, with a header that scrolls
 * sideways in step with the list and a date switcher that follows what is on screen. Data comes
 * from BloodSugarMonthlyController: each month's rows are read with readMonthDataForEachState and
 * handed to the adapter, which also observes the controller. A month can be chosen in four ways:
 * the date switcher, pull-down paging to an earlier month, a year/month dialog, or the date saved
 * in the arguments. In each case the month is checked against the first measurement month.
 * Property events from PropertyCenter reload months that are already shown, and the current month
 * can be shared as a report.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.datacenter.statistics.StatisticUtil;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.bloodsugar.adapter.BloodSugarTableHistoryAdapter;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarMonthlyController;
import com.sellarel.cloud.measure.bloodsugar.share.external.BloodGlucoseTableShare;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.NetUtil;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.profile.R;
import com.sellarel.widget.CustomHorizalScrollView;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 血糖历史表格
 */
public class BloodSugarTableHistoryFragment extends BaseFragment implements
		View.OnClickListener, IShare, PropertyChangeListener {

	/**
	 * Stored in the arguments bundle rather than the saved-state bundle, so onStart can restore
	 * the selected month whenever the fragment is shown again with the same arguments.
	 */
	private static final String KEY_LAST_SELECT_DATE = "key_last_select_date";
	private MeasureDataActivity mdActivity;
	/**
	 * True when the unit setting is switched on; passed to each new adapter in postView.
	 */
	private boolean isMmol;

	RelativeLayout mHead;
	PullToRefreshListView bloodsugarTableListView;
	BloodSugarTableHistoryAdapter mBloodSugarTableHistoryAdapter;
	DateSwitchView dateSwitch;
	BloodSugarMonthlyController controller;

	/** 首次测量时间 */
	private Calendar firstMeasureCal;
	/**
	 * Only assigned here in the shown code.
	 */
	public boolean isFirstItem = false;

	/**
	 * Day of month that the scroll listener takes from the first visible rows; doShare uses it as
	 * the day of the shared month. It starts at 1 and drops to 0 when the first visible row is a
	 * month's header row.
	 */
	int FirstVisibleDay = 1;

	@Override
	public void onAttach(Activity activity) {
		// The listener added here is removed in onDestroy; until then propertyChange can run at
		// any time, which is why it checks isNull.
		super.onAttach(activity);
		this.mdActivity = (MeasureDataActivity) activity;
		PropertyCenter.getInstance().addPropertyChangeListener(this);

		// A missing setting counts as off, so the default unit is used.
		isMmol = ModuleProxy.findModuleSetting(
				MCloudModuleSetting.BS_UNIT_SWITCH) == null ? false
				: ((Boolean) ModuleProxy
						.findModuleSetting(MCloudModuleSetting.BS_UNIT_SWITCH));
	}

	@SuppressLint("InlinedApi")
	@Override
	protected void initActionBar() {
		// The custom action bar is only installed when the arguments lack "bs_table".
		if (getArguments() == null
				|| !getArguments().containsKey("bs_table")) {

			ActionBar actionBar = mdActivity.getSupportActionBar();

			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					Gravity.CENTER);

			View mCustomView = LayoutInflater.from(getActivity()).inflate(
					R.layout.custom_actionbar_with_image, null);

			ImageButton actionbar_left = (ImageButton) mCustomView
					.findViewById(R.id.actionbar_left);
			actionbar_left.setImageResource(R.drawable.public_ic_back);
			actionbar_left.setOnClickListener(this);

			ImageButton actionbar_right = (ImageButton) mCustomView
					.findViewById(R.id.actionbar_right);
			actionbar_right
					.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
			actionbar_right.setOnClickListener(this);

			TextView actionbar_title = (TextView) mCustomView
					.findViewById(R.id.actionbar_title);
			actionbar_title.setText(getString(com.sellarel.mcloud.kidney.R.string.bloodsugar_trend_monthly_report));

			actionBar.setCustomView(mCustomView, lp);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setDisplayShowCustomEnabled(true);
			// Clearing the Toolbar's content insets lets the custom view fill the whole width; the
			// cast assumes the custom view's parent is a Toolbar.
			if (actionBar.getCustomView() != null) {
				if (actionBar.getCustomView().getParent() != null) {
					Toolbar bar2 = (Toolbar) actionBar.getCustomView()
							.getParent();
					bar2.setContentInsetsAbsolute(0, 0);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				com.sellarel.mcloud.kidney.R.layout.fragment_bloodsugar_table_history, container, false);
		mHead = (RelativeLayout) view.findViewById(com.sellarel.mcloud.kidney.R.id.head);
		dateSwitch = (DateSwitchView) view.findViewById(com.sellarel.mcloud.kidney.R.id.date_widget);
		bloodsugarTableListView = (PullToRefreshListView) view
				.findViewById(com.sellarel.mcloud.kidney.R.id.listView1);
		controller = new BloodSugarMonthlyController();

		// Must run after the controller is created, because it asks the controller for the first
		// measurement time.
		firstMeasureCal = requireFirstMeasureTime();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Builds a new adapter on every start, so the restore below runs against fresh data.
		postView();

		if (null != getArguments()
				&& getArguments().containsKey(KEY_LAST_SELECT_DATE)) {

			// A saved date replaces the default months from postView and scrolls the list the same
			// way a date switcher change does.
			long lastSelectDate = getArguments().getLong(KEY_LAST_SELECT_DATE,
					dateSwitch.getCurrentTimeMillis());
			scrollTableBySelectDate(lastSelectDate);

		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		if (null != getArguments()) {
			getArguments().putLong(KEY_LAST_SELECT_DATE,
					dateSwitch.getCurrentTimeMillis());
		}
	}

	/**
	 * The controller gives the time in seconds, hence the factor of 1000; with no measurement yet
	 * the result is the current time, so only the present and later months pass
	 * isOverFirstMeasureTime.
	 */
	private Calendar requireFirstMeasureTime() {

		Calendar cal = Calendar.getInstance();
		Long firstMeasureTime = controller.getFirstMeasureTime();

		if (null != firstMeasureTime) {
			cal.setTimeInMillis(firstMeasureTime * 1000);
		}

		return cal;
	}

	/**
	 * 在第一次测量时间之前?
	 */
	final boolean isOverFirstMeasureTime(Calendar dataCal) {
		// Compares only year and month, so any day of the first measurement month is accepted.
		// Example: first measurement March 2023; February 2023 returns true, and March 2023 or
		// January 2024 return false. When it returns true it also moves the date switcher back to
		// the first measurement time, so callers that only bail out still leave the header on a
		// valid month.
		boolean beyond = false;

		int firstMeasureYear = firstMeasureCal.get(Calendar.YEAR);
		int firstMeasureMonth = firstMeasureCal.get(Calendar.MONTH);

		int assignYear = dataCal.get(Calendar.YEAR);
		int assignMoyth = dataCal.get(Calendar.MONTH);

		if (firstMeasureYear > assignYear) {
			beyond = true;
			dateSwitch.updateView(firstMeasureCal.getTimeInMillis());
		} else if (firstMeasureYear == assignYear) {
			if (assignMoyth < firstMeasureMonth) {
				beyond = true;
				dateSwitch.updateView(firstMeasureCal.getTimeInMillis());

			}
		}

		return beyond;
	}

	private void postView() {

		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setOnTouchListener(ontouchListener);

		if (mBloodSugarTableHistoryAdapter != null) {
			// Detaching the old adapter first stops a previous adapter from still getting
			// controller updates after it is replaced.
			controller.deleteObserver(mBloodSugarTableHistoryAdapter);
		}
		mBloodSugarTableHistoryAdapter = new BloodSugarTableHistoryAdapter(
				mdActivity, mHead);
		mBloodSugarTableHistoryAdapter.setUnit(isMmol);

		// Loads the current month, then updateAdapter loads the month before it. The Calendar
		// passed to updateAdapter is a new one, so its mutation affects nothing else.
		mBloodSugarTableHistoryAdapter.selectAssignMonth(
				controller.readMonthDataForEachState(System
						.currentTimeMillis()), System.currentTimeMillis());
		updateAdapter(Calendar.getInstance());

		bloodsugarTableListView.setAdapter(mBloodSugarTableHistoryAdapter);
		// 注册监听器
		controller.addObserver(mBloodSugarTableHistoryAdapter);
		bloodsugarTableListView.getRefreshableView().setOnTouchListener(
				ontouchListener);
		// Later months cannot be picked in the switcher.
		dateSwitch.setMaxTimeMillis(System.currentTimeMillis());
		dateSwitch.setOnCurrentTimeListener(new DateSwitchView.OnCurrentTimeListener() {

			@Override
			public void onError(Enum<?> e) {

			}

			@Override
			public void onCurrentTime(long time) {

				scrollTableBySelectDate(time);
			}

		});
		dateSwitch.setOnClickListener(this);

		initListViewListener();

	}

	/**
	 * listview跳转至指定位置
	 * 
	 * @param view
	 * @param position
	 */
	final void listViewJumpPosition(final ListView view, final int position) {

		// Posting delays the jump until the list has processed the adapter change.
		// requestFocusFromTouch takes the list out of touch mode so that setSelection moves the
		// list.
		view.post(new Runnable() {

			@Override
			public void run() {
				view.requestFocusFromTouch();
				view.setSelection(position);
			}
		});

	}

	final void updateAdapter(Calendar cal) {
		// Moves the given Calendar one month back and mutates the caller's object. Calendar.add
		// crosses year boundaries and clamps the day, so January 2024 loads December 2023.
		cal.add(Calendar.MONTH, -1);

		// 更新表格
		mBloodSugarTableHistoryAdapter.selectAssignMonth(
				controller.readMonthDataForEachState(cal.getTimeInMillis()),
				cal.getTimeInMillis());
	}

	final void scrollTableBySelectDate(long timeinMillis) {
		// 边界判断
		Calendar nowCal = Calendar.getInstance();
		int nowYear = nowCal.get(Calendar.YEAR);
		int nowMonth = nowCal.get(Calendar.MONTH);

		Calendar selectCal = Calendar.getInstance();
		selectCal.setTimeInMillis(timeinMillis);

		// The toast appears after the date switcher has already been moved to the first
		// measurement month.
		if (isOverFirstMeasureTime(selectCal)) {
			ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
		} else {
			int captureYear = selectCal.get(Calendar.YEAR);
			int captureMonth = selectCal.get(Calendar.MONTH);
			// 更新表格
			mBloodSugarTableHistoryAdapter.selectAssignMonth(
					controller.readMonthDataForEachState(timeinMillis),
					timeinMillis);
			//只有选择当前月份时间时跳至尾部
			if (nowYear == captureYear && nowMonth == captureMonth) {
				// Only when the current month is selected is the previous month loaded too and the
				// list scrolled to its end (position = item count); other months open at the top.
				updateAdapter(selectCal);
				listViewJumpPosition(
						bloodsugarTableListView.getRefreshableView(),
						mBloodSugarTableHistoryAdapter.getCount());
			} else {
				listViewJumpPosition(
						bloodsugarTableListView.getRefreshableView(),
						0);
			}
		}
	}

	/**
	 * 初始化选择器监听
	 */
	public void initListViewListener() {
		// Only pulling from the top is enabled; each pull pages one month back.
		bloodsugarTableListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		bloodsugarTableListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {

						// Builds the first day of the month before the most recently loaded one.
						// Calendar is lenient, so month −1 rolls into the prior year: a load time
						// in January 2024 becomes 1 December 2023.
						long timemillis = mBloodSugarTableHistoryAdapter
								.getRecentlyLoadTime();
						Calendar loadTimeCal = Calendar.getInstance();
						loadTimeCal.setTimeInMillis(timemillis);

						// 加载到了首次血糖测量时间
						loadTimeCal.set(loadTimeCal.get(Calendar.YEAR),
								loadTimeCal.get(Calendar.MONTH) - 1, 1);
						if (isOverFirstMeasureTime(loadTimeCal)) {
							// The refresh is marked complete in both branches, so the spinner
							// always stops, even when the first measurement month has been reached
							// and nothing more is loaded.
							bloodsugarTableListView
									.setRefreshCompletedWhenRefreshOver();
						} else {
							long lastLoadTime = loadTimeCal.getTimeInMillis();

							dateSwitch.updateView(lastLoadTime);

							mBloodSugarTableHistoryAdapter.selectAssignMonth(
									controller
											.readMonthDataForEachState(lastLoadTime),
									lastLoadTime);
							bloodsugarTableListView
									.setRefreshCompletedWhenRefreshOver();
							// The value TimeUtils returns for the loaded month is used as the list
							// position to jump to after loading.
							int jumpP = TimeUtils
									.getLastDateByTimemillis(lastLoadTime);
							listViewJumpPosition(
									bloodsugarTableListView
											.getRefreshableView(), jumpP);

						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {

					}

				});
		bloodsugarTableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			Calendar calendar = Calendar.getInstance();

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Walks the loaded months in list order, treating each as one header row plus one
				// row per day, where characters 6–8 of its key give the day count. Example: 40
				// rows up to the last visible one, and a first key ending in 31 take 32 rows,
				// leaving 8; if the next key ends in 29, 8 is not above 30, so FirstVisibleDay
				// becomes 7 and the switcher shows that month.
				int size = firstVisibleItem + visibleItemCount;
				for (String date : mBloodSugarTableHistoryAdapter
						.getLinkedDatelist()) {
					int days = Integer.valueOf(date.substring(6, 8));
					int year = Integer.valueOf(date.substring(0, 4));
					int month = Integer.valueOf(date.substring(4, 6));

					if (size > days + 1) {
						size = size - days - 1;
						continue;
					} else {
						if (size > 0) {
							FirstVisibleDay = size - 1;
						} else {
							FirstVisibleDay = 1;
						}
						// Day 1 is used because only the month is shown in the switcher; month is
						// 1-based in the key and 0-based in Calendar.
						calendar.set(year, month - 1, 1);
						dateSwitch.updateView(calendar.getTimeInMillis());
						break;
					}
				}
			}

		});
		dateSwitch.getShowTimeView().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
					}
				});

	}

	/**
	 * Shared by the header and the list so that a touch on either one scrolls the header's
	 * horizontal scroll view. The event is copied because the framework may recycle the original
	 * after dispatch. The copy is replayed later on the header view and recycled there. Returning
	 * false lets the touched view handle the event as usual.
	 */
	View.OnTouchListener ontouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, final MotionEvent event) {

			final CustomHorizalScrollView view = (CustomHorizalScrollView) mHead
					.findViewById(com.sellarel.mcloud.kidney.R.id.horizontalScrollView1);
			final MotionEvent copy = MotionEvent.obtain(event);
			view.post(new Runnable() {

				@Override
				public void run() {
					view.onTouchEvent(copy);
					copy.recycle();

				}
			});
			return false;
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			// The back button pops the back stack, and the share button starts doShare.
			mdActivity.popBackStack();
			break;
		case R.id.actionbar_right:
			doShare();
			break;
		default:
			break;
		}
	}

	@Override
	public void doShare() {

		// With no network the share is stopped before any report data is saved.
		if (!NetUtil.isConnect(this.getActivity())) {
			ErrorDialogUtil.showErrorDialog(this.getActivity(), 13, 18100,
					true);
			return;
		}

		Calendar sc = Calendar.getInstance();
		sc.setTimeInMillis(dateSwitch.getCurrentTimeMillis());
		// The shared month is the one in the date switcher; the day is the last value computed by
		// the scroll listener.
		sc.set(sc.get(Calendar.YEAR), sc.get(Calendar.MONTH), FirstVisibleDay);

		ReportEntity entity = new ReportEntity();
		TemporaryData.save("share_type", 6);
		StatisticUtil.getOffsetSeconds(30);

		int totalCounts = 0;
		int abnormalCounts = 0;

		List<HashMap<String, String>> list = controller
				.getCache().readStatListByMonth(sc.get(Calendar.YEAR), sc.get(Calendar.MONTH) + 1);
		// Every row's count goes into the total. Only rows whose "abnormal" value is not 4 are
		// also added to the abnormal count. A missing or non-numeric value makes Integer.valueOf
		// throw.
		for (HashMap<String, String> map : list) {
			int flag = Integer.valueOf(map.get("abnormal"));
			int count = Integer.valueOf(map.get("count"));
			totalCounts = totalCounts + count;

			abnormalCounts = flag == 4 ? abnormalCounts : abnormalCounts
					+ count;
		}

		entity.totalCounts = totalCounts;
		entity.abnormalCounts = abnormalCounts;
		// Keeps the first six characters of the formatted time and appends "01", so the start is
		// always the first day of the month.
		entity.startShareYYYYMMDD = TimeUtils.getYYYYMMDDHHmmSS(
				sc.getTimeInMillis()).substring(0, 6)
				+ "01";
		entity.shareDate = sc.getTimeInMillis() / 1000;

		// The report entity and measure type are stored in TemporaryData before sharing starts; an
		// empty month shows an error dialog instead of sharing.
		TemporaryData.save(ReportEntity.class.getName(), entity);
		TemporaryData.save("measure_type", MCloudDevice.BS.getTag());

		if (entity.totalCounts == 0) {
			ErrorDialogUtil.showErrorDialog(this.getActivity(), 15, 19104,
					true);
		} else {
			new BloodGlucoseTableShare(getActivity()).doShare();
		}

	}

	@SuppressLint("NewApi")
	public void showMeasureMonthDialog() {
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		AlertDialog.Builder dateBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(
				com.sellarel.mcloud.kidney.R.layout.datepick_content, null);
		final DatePicker picker = (DatePicker) view.findViewById(com.sellarel.mcloud.kidney.R.id.data);
		// Reaches into the DatePicker's child views by index to hide the day column. This depends
		// on the platform's internal layout of the picker.
		ViewGroup outerGroup = (ViewGroup) picker.getChildAt(0);
		ViewGroup innerGroup = (ViewGroup) outerGroup.getChildAt(0);

		// 屏蔽“日”，获取Android原始代码中日那行View的实例，然后设置为不可见
		View v = innerGroup.getChildAt(2);
		v.setVisibility(View.GONE);

		picker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
					}
				});

		// Minimum and maximum dates are only set on API 11 and above; on older platforms the range
		// check is left to isOverFirstMeasureTime below.
		if (CloudApplication.isNewAPI(11)) {
			// 可选时间范围：初次测量日期至当前时间
			long maxS = System.currentTimeMillis();
			picker.setMinDate(firstMeasureCal.getTimeInMillis());// 初次测量日期
			picker.setMaxDate(maxS);
		}

		dateBuilder.setView(view);
		dateBuilder.setTitle("选择测量年月");
		dateBuilder.setPositiveButton(com.sellarel.mcloud.kidney.R.string.public_submit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// 当前年月
						Calendar oldCal = Calendar.getInstance();
						int oldYear = oldCal.get(Calendar.YEAR);
						int oldMonth = oldCal.get(Calendar.MONTH);

						Calendar newCal = Calendar.getInstance();
						// 新选择年月时间
						newCal.set(picker.getYear(), picker.getMonth(), 1);// 将日统一设置为1以获取指定月份全部数据

						// 超出了有效时间
						if (isOverFirstMeasureTime(newCal)) {
							return;
						}

						long newTime = newCal.getTimeInMillis();
						// 设置头部时间栏更新
						dateSwitch.updateView(newTime);
						// 更新表格
						mBloodSugarTableHistoryAdapter.selectAssignMonth(
								controller.readMonthDataForEachState(newTime),
								newTime);

						// 只有选择当前月份时才跳转到最后
						if (oldYear == picker.getYear()
								&& oldMonth == picker.getMonth()) {
							// Same rule as in scrollTableBySelectDate: the current month also
							// loads the previous month and jumps to the end.
							updateAdapter(newCal);
							listViewJumpPosition(
									bloodsugarTableListView
											.getRefreshableView(),
									mBloodSugarTableHistoryAdapter.getCount());
						} else {
							listViewJumpPosition(
									bloodsugarTableListView
											.getRefreshableView(), 0);
						}
					}
				});
		dateBuilder.setNegativeButton(com.sellarel.mcloud.kidney.R.string.public_cancle,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		Dialog dlg = dateBuilder.create();
		dlg.setCanceledOnTouchOutside(false);
		dlg.show();
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// A new BloodSugar reading refreshes its month only if that month is already in the
		// adapter's list. The key is the first six characters of the measure UID plus the value
		// TimeUtils returns for the measure time in milliseconds.
		if ("property_refresh_my_modules".equals(evt
				.getPropertyName())) {

			Object data = evt.getNewValue();
			if (isNull() || data == null || !(data instanceof BloodSugar)) {
				return;
			}
			BloodSugar bloodSugar = (BloodSugar) data;
			// 毫秒时间
			long time = bloodSugar.getMeasureTime() * 1000L;
			// 构造测量月份的键
			String uid = bloodSugar.getMeasureUID().substring(0, 6)
					+ TimeUtils.getLastDateByTimemillis(bloodSugar.getMeasureTime()
							* 1000L);

			LinkedList<String> linkedList = mBloodSugarTableHistoryAdapter
					.getLinkedDatelist();
			if (linkedList != null && linkedList.contains(uid)) {
				// 更新表格
				mBloodSugarTableHistoryAdapter.selectAssignMonth(
						controller.readMonthDataForEachState(time), time);
			}
		}
		// A history refresh for the blood sugar type reloads every month already listed, writes
		// each into the adapter's map under the same key, and then redraws once.
		if ("property_refresh_history_data".equals(evt
				.getPropertyName())) {
			String type = (String) evt.getNewValue();
			if (MCloudDevice.BS.getTag().equals(type) && !isNull()) {
				// 修改mBloodSugarTableHistoryAdapter信息
				LinkedList<String> list = mBloodSugarTableHistoryAdapter
						.getLinkedDatelist();
				Map<String, List<Map<String, String>>> dataMap = mBloodSugarTableHistoryAdapter
						.getDataMap();
				Calendar calendar = Calendar.getInstance();
				for (String uid : list) {
					// The month in each key is 1-based, so 1 is taken away for Calendar; the day
					// is fixed at 1 to select the whole month.
					int year = Integer.valueOf(uid.substring(0, 4));
					int month = Integer.valueOf(uid.substring(4, 6)) - 1;
					calendar.set(year, month, 1);
					dataMap.put(uid, controller.readMonthDataForEachState(calendar.getTimeInMillis()));
				}
				mBloodSugarTableHistoryAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Guards event handling against a detached fragment or the state cleared in onDestroy.
	 */
	private boolean isNull() {
		return (controller == null || this.isDetached() || mBloodSugarTableHistoryAdapter == null) ? true
				: false;
	}

	@Override
	public void onDestroy() {
		// The listener is removed before the adapter and controller are set to null, so
		// propertyChange does not run against the cleared state.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		controller.deleteObserver(mBloodSugarTableHistoryAdapter);
		mBloodSugarTableHistoryAdapter.getLinkedDatelist().clear();
		mBloodSugarTableHistoryAdapter.getDataMap().clear();
		mBloodSugarTableHistoryAdapter = null;
		controller = null;
		super.onDestroy();
	}

}
