/*
 * Shows the blood-pressure records for the period picked in a DateSwitchView, using the
 * controller's group and child lists through an expandable list adapter that observes the
 * controller. Each refresh asks the controller to refill the lists for the chosen time and then
 * shows or hides the empty text. Tapping a child opens that record's detail, and a long press asks
 * before deleting it through the controller. The fragment also refreshes on the module and history
 * property events from PropertyCenter, and it unregisters both the adapter and itself in
 * onDestroy.
 */
package com.sellarel.cloud.measure.bloodpressure;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.bloodoxygen.adapter.BloodOxygenExpandableListAdapter;
import com.sellarel.cloud.measure.bloodpressure.controller.BloodPressureController;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 血压数据中心的列表页：所选年份按月分组的记录，点击打开详情，长按删除。
 */
public class BloodPressureListFragment extends BaseFragment implements IShare, PropertyChangeListener {

	private MeasureDataActivity mdActivity;
	/**
	 * Looked up once at attach. The cast below assumes the BP module's cache controller is a
	 * BloodPressureController.
	 */
	private CloudMeasureModule<?> module;
	private BloodPressureController controller;
	private BloodOxygenExpandableListAdapter adapter;
	private DateSwitchView dateSwitchView;
	private View emptyView;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdActivity = (MeasureDataActivity) activity;
		module = ModuleProxy.findModule(MCloudDevice.BP);
		controller = (BloodPressureController) module.getCacheController();
		// Registered in onAttach, so events can arrive before onCreateView has run; propertyChange
		// checks dateSwitchView for that case.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_oxygen_history_list, container, false);
		dateSwitchView = (DateSwitchView) view.findViewById(R.id.date_widget);
		emptyView = view.findViewById(R.id.oxygen_history_list_text);
		ExpandableListView list = (ExpandableListView) view.findViewById(R.id.expandableListView_list);
		// onCreateView runs again when the view is recreated, so the old adapter is detached from
		// the controller first and stops getting updates.
		if (adapter != null)
			controller.deleteObserver(adapter);
		adapter = new BloodOxygenExpandableListAdapter(mdActivity);
		// The adapter gets the controller's group and child lists and learns of changes as an
		// observer of the controller.
		adapter.setContent(controller.getGroupData(), controller.getChildData());
		controller.addObserver(adapter);
		list.setAdapter(adapter);
		list.setGroupIndicator(null);
		list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				mdActivity.setClickFromHistoryFragment(true);
				// group and child index into the controller's child lists, which must match what
				// the adapter currently shows.
				mdActivity.presentFragment(module.obtainSingleDetail(controller.getChildData().get(group).get(child).getMeasureUID()));
				return true;
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
				// The row tags carry the child and group indexes. A child tag of -1 means nothing
				// is deleted, and returning true consumes the long press either way.
				int child = (Integer) row.getTag(R.id.oxygen_history_list_child_time);
				if (child != -1)
					confirmDelete((Integer) row.getTag(R.id.oxygen_history_list_sum_times), child);
				return true;
			}
		});
		dateSwitchView.setOnCurrentTimeListener(new DateSwitchView.OnCurrentTimeListener() {

			@Override
			public void onCurrentTime(long currentTime) {
				refresh();
			}

			@Override
			public void onError(Enum<?> error) {
				// Only reaching the minimum date shows a toast; other errors are ignored.
				if (error == DateSwitchView.STATUS.REACHER_MINIMUM)
					ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The range runs from the first measurement up to now. The first time is in seconds, so it
		// is multiplied by 1000 (for example, 1,600,000,000 becomes 1,600,000,000,000 ms). With no
		// records, the minimum equals now.
		dateSwitchView.setMaxTimeMillis(System.currentTimeMillis());
		Long first = controller.getFirstMeasureTime();
		dateSwitchView.setMinTimeMillis(first == null ? System.currentTimeMillis() : first * 1000L);
		refresh();
	}

	private void refresh() {
		controller.fillExpandData(dateSwitchView.getCurrentTimeMillis());
		emptyView.setVisibility(controller.getGroupData().isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void confirmDelete(final int group, final int child) {
		// The one-element array lets the anonymous listener reach the dialog, which is only
		// assigned after the listener exists.
		final Dialog[] dialog = new Dialog[1];
		dialog[0] = new ErrorDialog(mdActivity, 1, new ErrorDialog.ErrorDialogListener() {

			@Override
			public void restart() {
				dialog[0].dismiss();
				// The indexes are resolved when the user confirms, not when the dialog opened, and
				// the currently shown time is passed along with the record.
				controller.deleteCloudBloodPressure(controller.getChildData().get(group).get(child),
						dateSwitchView.getCurrentTimeMillis(), new ITaskCallback() {

							@Override
							public void onComplete(int code, Object result) {
								// A toast reports the result code, and the empty text is checked
								// again because the deleted record may have been the last one.
								ErrorDialogUtil.showErrorToast(mdActivity, 13, code);
								emptyView.setVisibility(controller.getGroupData().isEmpty() ? View.VISIBLE : View.GONE);
							}
						});
			}

			@Override
			public void exit() {
				dialog[0].dismiss();
			}
		}, getString(R.string.history_list_delete_title), getString(R.string.history_list_delete_content),
				getString(R.string.action_delete), getString(com.sellarel.profile.R.string.action_cancel)).createDialog();
		dialog[0].show();
	}

	@Override
	public void doShare() {
		// Sharing is not offered for the list; a toast says so.
		ErrorDialogUtil.useToast(getActivity(), R.string.list_no_stare);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (("property_refresh_my_modules".equals(event.getPropertyName())
				|| "property_refresh_history_data".equals(event.getPropertyName())) && dateSwitchView != null) {
			refresh();
		}
	}

	@Override
	public void onDestroy() {
		// Detaching the adapter stops the controller from holding it and the activity it was built
		// with.
		controller.deleteObserver(adapter);
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}
}
