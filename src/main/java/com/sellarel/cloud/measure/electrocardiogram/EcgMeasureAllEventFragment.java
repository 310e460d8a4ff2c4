/*
 * Shows the events counted for the current ECG measurement as pages in a ViewPager with a tab
 * indicator, and opens a waveform view positioned at a chosen event. onAttach loads and sorts the
 * event list from the EcgReporter singleton. onCreateView builds the pager adapter from that list
 * and asks the monitor for the abstract. When message 515 arrives with FETCH_EVENT_END, the list
 * is reloaded and pushed into the adapter. Going back asks the measure activity to render its
 * measure fragment.
 */
package com.sellarel.cloud.measure.electrocardiogram;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.base.BluetoothFragment;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.electrocardiogram.adapter.EventListAdapter;
import com.sellarel.cloud.measure.electrocardiogram.cache.RecordDataCache;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgMonitor;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgRecordController;
import com.sellarel.cloud.measure.electrocardiogram.controller.EcgReporter;
import com.sellarel.cloud.measure.electrocardiogram.utils.EcgTimeStamp;
import com.sellarel.mcloud.data.bean.dbtable.Record;
import com.sellarel.profile.R;
import com.sellarel.widget.viewpager.TabPageDuplicateIndicator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class EcgMeasureAllEventFragment extends EcgBluetoothFragment implements
		View.OnClickListener, PropertyChangeListener {

	/**
	 * Set in onAttach. It supplies the action bar and handles both back navigation and the move to
	 * the waveform fragment.
	 */
	private MeasureActivity mActivity;

	private static final String TAG = "EcgAllEvent";

	private TextView tv;

	private TextView measureStart = null;

	private ViewPager eventContainer;

	private TabPageDuplicateIndicator indicator;

	private FragmentPagerAdapter pagerAdapter;

	/**
	 * Sorted event lists from EcgRecordController.sortEventList. It is null until refreshData runs
	 * and is replaced, not changed in place, on each refresh.
	 */
	private ArrayList<ArrayList<EcgReporter.TypeAndTime>> list = null;

	@Override
	protected void initActionBar() {
		ActionBar actionBar = mActivity.getSupportActionBar();

		ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View mNormalView = LayoutInflater.from(getActivity()).inflate(
				R.layout.custom_actionbar_with_image, null);
		TextView mTitleTextView = (TextView) mNormalView
				.findViewById(R.id.actionbar_title);
		mTitleTextView.setText(com.sellarel.mcloud.kidney.R.string.event_statis);

		ImageButton mLeftButton = (ImageButton) mNormalView
				.findViewById(R.id.actionbar_left);
		mLeftButton.setImageResource(R.drawable.public_ic_back);
		mLeftButton.setOnClickListener(this);

		actionBar.setCustomView(mNormalView, params);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent())
					.setContentInsetsAbsolute(0, 0);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MeasureActivity) activity;
		// Loads the events before onCreateView, so initAdapter can hand the adapter a list on
		// first build.
		refreshData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// This fragment builds its action bar itself at view creation.
		initActionBar();
		View view = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_ecg_all_event,
				container, false);

		tv = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.tv_statistic);
		tv.setText("事件统计");

		eventContainer = (ViewPager) view.findViewById(com.sellarel.mcloud.kidney.R.id.pager);
		indicator = (TabPageDuplicateIndicator) view
				.findViewById(com.sellarel.mcloud.kidney.R.id.indicator);

		// The start time is read from RecordDataCache's static field and formatted by
		// EcgTimeStamp.
		String measureTime = EcgTimeStamp
				.getTimeString(RecordDataCache.tmMeasureStart);
		measureStart = (TextView) view.findViewById(com.sellarel.mcloud.kidney.R.id.measure_start_time);
		measureStart.setText(measureTime);

		initAdapter();

		// The query answers asynchronously. Its end arrives as message 515 with arg1
		// FETCH_EVENT_END, which reloads and redraws.
		mEcgMonitor.queryAbstract(0);

		return view;
	}

	private void initAdapter() {
		// The adapter is created once. A recreated view reattaches the same adapter to the new
		// pager, and later lists reach it only through setContent.
		if (pagerAdapter == null) {
			pagerAdapter = new EventListAdapter(getChildFragmentManager(), list,
					new EventRenderFragment.IEventSelectedListener() {

						@Override
						public void onSelected(EcgReporter.TypeAndTime selectedItem) {
							// The waveform start is the event's offset from the measurement start,
							// in the same units as both values, e.g. 5000 minus 2000 gives 3000.
							long recentStartTime = selectedItem.getTimeOccur()
									- RecordDataCache.tmMeasureStart;
							toEcgResultDetectWaveFormsFragment(
									EcgMeasureAllEventFragment.this,
									recentStartTime);
						}

					});
		}
		eventContainer.setAdapter(pagerAdapter);
		eventContainer.setCurrentItem(0);
		indicator.setViewPager(eventContainer);
		indicator.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches this fragment from the EcgMonitor singleton's result listeners once the view is
		// gone.
		EcgMonitor.getInstance().removeResultListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.actionbar_left:
			popBackStack();
			break;

		default:
			break;
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {

	}

	@Override
	public void popBackStack() {
		// Back does not pop a stack; it has the activity render its measure fragment, passing
		// null.
		mActivity.renderMeasureFragment(null);
	}

	/**
	 * 跳转到详细的波形图
	 * 
	 * @param fragment
	 * @param startTime
	 */
	public void toEcgResultDetectWaveFormsFragment(Fragment fragment,
			long startTime) {
		EcgResultDetectWaveformsFragment ecgDetectWaveFormsFragment = new EcgResultDetectWaveformsFragment();
		Record currentRecord = RecordDataCache.getInstance()
				.getCurrentRecord();
		// Without a current record nothing happens. Otherwise the record's device id and the
		// offset set the waveform's start before navigating.
		if (currentRecord != null) {
			short deviceRecordId = currentRecord.deviceRecordId;
			ecgDetectWaveFormsFragment.setStartTime(deviceRecordId, startTime);
			gotoFragment(fragment, ecgDetectWaveFormsFragment);
		}
	}

	@SuppressWarnings("rawtypes")
	private void gotoFragment(Fragment fragment, BluetoothFragment bluetoothFragment) {
		mActivity.toEcgWaveFragment(fragment, bluetoothFragment);
	}

	@Override
	public void handleMessage(Message msg) {
		// The superclass sees every message first. Here, only 515 with FETCH_EVENT_END is acted
		// on.
		super.handleMessage(msg);

		switch (msg.what) {
		case 515:
			switch (msg.arg1) {
			case EcgMonitor.FETCH_EVENT_END:
				Log.e(TAG, "queryAbstract end");
				refreshData();
				refreshView();
				break;

			default:
				break;
			}
		}
	}

	private void refreshData() {
		// getEventReport is called for its effect on the reporter, and only then is
		// eventsAndTimeList read and sorted.
		EcgReporter.getInstance().getEventReport();
		list = EcgRecordController.sortEventList(EcgReporter.getInstance().eventsAndTimeList);
	}

	private void refreshView() {
		// Skipped until both the list and the adapter exist, e.g. when an event end arrives before
		// the view was built. The indicator is told to redraw its tabs.
		if (list != null && pagerAdapter != null) {
			((EventListAdapter) pagerAdapter).setContent(list);
			indicator.notifyDataSetChanged();
		}
	}
}
