/*
 * Shows weight history as an expandable list of groups and their child records, which
 * WeightController fills for the time chosen in a DateSwitchView. onAttach gets the current weight
 * module and its controller. initView has the controller fill data, then passes its group and
 * child lists to WehigtMonHisotryListAdapter, which observes the controller. A PropertyCenter
 * listener, added in onCreateView and removed in onDestroyView, refills the data when modules or
 * history data change. Tapping a record opens its detail fragment through MeasureDataActivity.
 */
package com.sellarel.cloud.measure.weight;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.weight.adapter.WehigtMonHisotryListAdapter;
import com.sellarel.cloud.measure.weight.controller.WeightController;
import com.sellarel.cloud.measure.weight.viewholder.WeightDataGroupViewHolder;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

public class WeightHistoryFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
		IShare, PropertyChangeListener {

	private DateSwitchView				dateSwitch;
	private ExpandableListView			expWeightList;
	private TextView					tvNoData;
	/**
	 * Host activity, set in onAttach; the cast requires a MeasureDataActivity.
	 */
	MeasureDataActivity					mdActivity;

	/**
	 * Set to null in onDestroyView, so onCreateView gets it again from module when the view is
	 * recreated.
	 */
	WeightController					controller;
	private CloudMeasureModule<?>		module;
	private WeightEntity				entity;
	private int							childIndex;
	private int							groupIndex;

	private WehigtMonHisotryListAdapter	adapter;

	/**
	 * Passed to the adapter; when a deletion is reported, it only rechecks whether any groups
	 * remain.
	 */
	WeightDataGroupViewHolder.DeleteItemListener	deleteItemListener	= new WeightDataGroupViewHolder.DeleteItemListener() {

																			@Override
																			public void deleteItem(Object object) {
																				fillView(null);
																			}
																		};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdActivity = (MeasureDataActivity) activity;
		module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.WEIGHT);
		controller = (WeightController) module.getCacheController();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_weight_history_list, container, false);
		if (controller == null) {
			controller = (WeightController) module.getCacheController();
		}
		PropertyCenter.getInstance().addPropertyChangeListener(this);
		initView(view);
		return view;
	}

	/**
	 * The view argument is ignored, so callers pass null. The no-data text is visible when the
	 * controller has zero groups and hidden otherwise.
	 */
	public void fillView(View view) {
		int rt = controller.getGroupData().size();
		if (rt <= 0)
			tvNoData.setVisibility(View.VISIBLE);
		else
			tvNoData.setVisibility(View.GONE);
	}

	private void initView(View view) {
		dateSwitch = (DateSwitchView) view.findViewById(R.id.date_widget);
		expWeightList = (ExpandableListView) view.findViewById(R.id.elv_weight_list);
		tvNoData = (TextView) view.findViewById(R.id.weight_history_list_no_data_text);
		expWeightList.setGroupIndicator(null);

		adapter = new WehigtMonHisotryListAdapter(getActivity());
		// Data for the current time is filled before the adapter receives the controller's group
		// and child lists.
		controller.fillExpandData(System.currentTimeMillis());

		adapter.setOnChildClickListener(new myOnChildClickListener());
		adapter.setDeleteItemListener(deleteItemListener);
		adapter.setContent(controller.getGroupData(), controller.getChildData());
		// Registered as an observer so the adapter sees later fills; onDestroyView removes it.
		controller.addObserver(adapter);
		expWeightList.setAdapter(adapter);
		expWeightList.setOnItemLongClickListener(new myOnItemLongClickListener());
		// The date range runs from the first measurement up to now. getFirstMeasureTime is in
		// seconds, so a value of 5 becomes 5000 ms. With no measurement, the minimum equals now.
		dateSwitch.setMaxTimeMillis(System.currentTimeMillis());
		if (controller.getFirstMeasureTime() == null) {
			dateSwitch.setMinTimeMillis(System.currentTimeMillis());
		} else {
			dateSwitch.setMinTimeMillis((long) controller.getFirstMeasureTime() * 1000);
		}
		dateSwitch.setOnCurrentTimeListener(new DateSwitchView.OnCurrentTimeListener() {

			@Override
			public void onError(Enum<?> type) {
				// Only reaching the minimum shows an error toast; other error types are ignored.
				if (type == DateSwitchView.STATUS.REACHER_MINIMUM) {
					ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
				}
			}

			@Override
			public void onCurrentTime(long currentTimeMillis) {
				// The static millTime on WeightDataGroupViewHolder is updated before the refill,
				// so the holders use the newly chosen time.
				WeightDataGroupViewHolder.millTime = currentTimeMillis;
				controller.fillExpandData(currentTimeMillis);
			}
		});
		fillView(null);
	}

	@Override
	public void onDestroyView() {
		// Unregisters from PropertyCenter and the controller before the view is destroyed, so
		// neither keeps calling into this fragment or its adapter.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		if (controller != null) {
			controller.deleteObserver(adapter);
			controller = null;
		}
		super.onDestroyView();
	}

	@Override
	public void doShare() {
		// The history list does not share; it shows a toast with the list_no_stare text instead.
		ErrorDialogUtil.useToast(getActivity(), R.string.list_no_stare);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.sellarel.profile.R.id.actionbar_left:
				mdActivity.popBackStack();
				break;

			default:
				break;
		}

	}

	class myOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {

			boolean flag = true;
			try {

				// The row's tags hold the child and group indexes under two view ids. A row
				// without them throws, the exception is caught, and true still consumes the long
				// press.
				childIndex = (Integer) view.getTag(R.id.weight_history_list_month);
				groupIndex = (Integer) view.getTag(R.id.weight_history_list_sum_times);
				int index = childIndex;

			} catch (Exception e) {

			}

			return flag;
		}
	}

	class myOnChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

			// The entity is found by group position and then child position in the controller's
			// child lists, and its measure UID selects the detail fragment.
			List<WeightEntity> list = controller.getChildData().get(groupPosition);
			WeightEntity entity = list.get(childPosition);
			String muid = entity.getMeasureUID();
			// The activity is told the detail was opened from this history fragment before the
			// fragment is presented.
			mdActivity.setClickFromHistoryFragment(true);
			mdActivity.presentFragment(module.obtainSingleDetail(muid));

			return true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if ("property_refresh_my_modules".equals(evt.getPropertyName())
				|| "property_refresh_history_data".equals(evt.getPropertyName())) {
			// While the fragment is attached, the minimum date is recomputed as in initView and
			// data is refilled for the date now shown; the empty state is rechecked either way.
			if (!isDetached()) {
				dateSwitch.setMinTimeMillis(controller.getFirstMeasureTime() == null ? System.currentTimeMillis() : (long) controller.getFirstMeasureTime() * 1000);
				controller.fillExpandData(dateSwitch.getCurrentTimeMillis());
			}
			fillView(null);
		}
	}
}
