/*
 * Shows the blood-oxygen measurement history as an expandable list grouped by month, with data
 * drawn from the cache controller of the current OXY measure module. onAttach obtains the
 * controller and registers for PropertyCenter events, and onCreateView inflates the layout and
 * finds the widgets. onActivityCreated then binds the adapter, sets the date range, loads data,
 * wires the listeners and updates the empty-list hint. Date switches and refresh events call
 * controller.fillExpandData with a time, and the adapter is registered as a controller observer.
 * Scrolling keeps a floating header showing the month summary of the expanded group, and a long
 * press on a child row can delete that record through a confirm dialog.
 */
package com.sellarel.cloud.measure.bloodoxygen;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.bloodoxygen.adapter.BloodOxygenExpandableListAdapter;
import com.sellarel.cloud.measure.bloodoxygen.controller.BloodOxygenController;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.cloud.widget.DateSwitchView.OnCurrentTimeListener;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygen;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;
import com.sellarel.widget.ErrorDialog.ErrorDialogListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Implements OnClickListener for taps on the floating header, OnScrollListener to position that
 * header, and PropertyChangeListener to reload when refresh events arrive.
 */
public class BloodOxygenHistoryFragment extends BaseFragment implements
		OnClickListener, OnScrollListener, IShare, PropertyChangeListener {

	private ExpandableListView expandableList;
	private BloodOxygenExpandableListAdapter expandAdapter;
	private BloodOxygenController controller;

	private DateSwitchView dateSwitchView;
	/**
	 * Source of the controller and of the detail fragment opened when a child row is clicked.
	 */
	private CloudMeasureModule<?> module;

	// 浮动view中的控件
	private TextView topMonthTV;
	/**
	 * Widgets inside the floating header, filled by fillTopView from the group data of
	 * theGroupExpandPosition.
	 */
	private TextView monthStartTV;
	private TextView monthEndTV;
	private TextView sumTimesTV;
	private TextView errorTimesTV;
	private ImageView orientationIV;

	private TextView listIsEmptyTV; // 此列表是空所展示的TextView

	MeasureDataActivity mdActivity;
	/**
	 * Holds the record passed under TemporaryData.SINGLE_BO, or null when that key is absent.
	 */
	private BloodOxygen backStackContainsData;
	/**
	 * The record chosen for deletion, read from the child data only when the user confirms.
	 */
	private BloodOxygen deleteBloodOxygen;

	/**
	 * Set from the tags of the long-pressed row and read later by the dialog's confirm callback,
	 * so the dialog always deletes the most recent long-press.
	 */
	int groupIndex;
	int childIndex;
	View view;
	/**
	 * Built once and reused; titles and texts passed on later calls to showPopupWindow do not
	 * change it.
	 */
	Dialog dialog;

	// 当前位置groupposition
	private int theGroupExpandPosition = -1;
	/**
	 * Height of the group row last seen at the top of the list. Zero means none has been measured
	 * yet, and onScroll stops early in that case.
	 */
	private int indicatorGroupHeight;
	/**
	 * Number of expanded groups, always set to ids.size() after each change.
	 */
	private int countExpand = 0;

	/**
	 * Set of expanded group positions, each stored as both key and value, so expanding the same
	 * group twice counts once.
	 */
	private SparseIntArray ids = new SparseIntArray();

	/**
	 * Floating header laid over the list top; it is hidden whenever the list is at its start or no
	 * group is expanded.
	 */
	private LinearLayout viewFlotage = null;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host must be a MeasureDataActivity, or this cast throws ClassCastException.
		mdActivity = (MeasureDataActivity) activity;

		// 接收上个页面传过来的数据
		if (TemporaryData.containsKey(TemporaryData.SINGLE_BO)) {
			backStackContainsData = (BloodOxygen) TemporaryData
					.get(TemporaryData.SINGLE_BO);
		}
		// Writes back the value just read, which is null when the key was absent.
		TemporaryData.save(TemporaryData.SINGLE_BO, backStackContainsData);

		// propertycenter注册关联
		PropertyCenter.getInstance().addPropertyChangeListener(this);

		// 选择数据的来源。
		module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
				MCloudDevice.OXY);
		controller = (BloodOxygenController) module.getCacheController();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.fragment_oxygen_history_list,
				container, false);

		// 找控件
		dateSwitchView = (DateSwitchView) view.findViewById(R.id.date_widget);
		expandableList = (ExpandableListView) view
				.findViewById(R.id.expandableListView_list);

		topMonthTV = (TextView) view
				.findViewById(R.id.oxygen_history_list_top_month);
		monthStartTV = (TextView) view
				.findViewById(R.id.oxygen_history_list_top_month_start);
		monthEndTV = (TextView) view
				.findViewById(R.id.oxygen_history_list_top_month_end);
		sumTimesTV = (TextView) view
				.findViewById(R.id.oxygen_history_list_top_sum_times);
		errorTimesTV = (TextView) view
				.findViewById(R.id.oxygen_history_list_top_error_times);
		orientationIV = (ImageView) view
				.findViewById(R.id.oxygen_history_list_top_orientation);
		orientationIV.setBackgroundResource(R.drawable.group_ic_pullup);

		viewFlotage  = (LinearLayout) view.findViewById(R.id.oxygen_history_list_top_group);
		listIsEmptyTV = (TextView) view.findViewById(R.id.oxygen_history_list_text);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter must exist and be registered as an observer before postInitView loads data.
		// fillView runs last, so the empty hint reflects the loaded groups.
		initExpandListView();
		postInitView();
		fillView(view);
	}

	private void initExpandListView() {

		expandAdapter = new BloodOxygenExpandableListAdapter(mdActivity);

		// 列表添加头view
		View head = new View(mdActivity);

		// 列表数据填充
		expandAdapter.setContent(controller.getGroupData(),
				controller.getChildData());

		controller.addObserver(expandAdapter);

		// The empty header view occupies flat position 0. onScroll relies on this when it treats
		// firstVisibleItem 0 as the list being at its top.
		expandableList.addHeaderView(head);
		expandableList.setAdapter(expandAdapter);
		// Removes the default group arrow so that only the row layout is shown.
		expandableList.setGroupIndicator(null);

	}

	private void postInitView() {

		// 设置开始和结束时间
		dateSwitchView.setMaxTimeMillis(System.currentTimeMillis());
		// The first measure time is in seconds and is converted to milliseconds, for example
		// 1500000000 becomes 1500000000000. With no measurement the range collapses to the current
		// time.
		if (controller.getFirstMeasureTime() == null) {
			dateSwitchView.setMinTimeMillis(System.currentTimeMillis());
		} else {
			dateSwitchView.setMinTimeMillis(controller.getFirstMeasureTime() * 1000L);
		}

		// 初始化adapter加载数据
		controller.fillExpandData(System.currentTimeMillis());

		// 添加各种监听
		viewFlotage.setOnClickListener(this);
		expandableList.setOnScrollListener(this);
		expandableList
				.setOnChildClickListener(new myOnChildClickListener());
		expandableList
				.setOnItemLongClickListener(new myOnItemLongClickListener());
		expandableList
				.setOnGroupExpandListener(new myOnGroupExpandListener());
		expandableList
				.setOnGroupCollapseListener(new myOnGroupCollapseListener());
		dateSwitchView
				.setOnCurrentTimeListener(new myOnCurrentTimeListener());
	
	}

	/**
	 * Each date change reloads the controller for the chosen time. Going past the earliest date
	 * shows a toast instead.
	 */
	class myOnCurrentTimeListener implements OnCurrentTimeListener {

		@Override
		public void onCurrentTime(long currentTime) {
			controller.fillExpandData(currentTime);
		}

		@Override
		public void onError(Enum<?> error) {
			if (error == DateSwitchView.STATUS.REACHER_MINIMUM) {
				// 显示Toast提示
				ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
			}

		}

	}

	class myOnGroupCollapseListener implements OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {
			// Keeps ids and countExpand in step with collapses.
			ids.delete(groupPosition);
			countExpand = ids.size();
		}

	}

	class myOnGroupExpandListener implements OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			// Records the latest expanded group so the floating header and its click handler know
			// which group to use.
			theGroupExpandPosition = groupPosition;
			ids.put(groupPosition, groupPosition);
			countExpand = ids.size();
		}

	}

	class myOnItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Both tags are set on row views elsewhere; a childIndex of -1 marks a group row,
			// which gets no dialog. Returning true consumes the press, so no click follows.
			childIndex = (Integer) view
					.getTag(R.id.oxygen_history_list_child_time);
			groupIndex = (Integer) view.getTag(R.id.oxygen_history_list_sum_times);
			if (childIndex != -1) {
				showPopupWindow(
						getString(R.string.history_list_delete_title),
						getString(R.string.history_list_delete_content),
						getString(R.string.action_delete),
						getString(com.sellarel.profile.R.string.action_cancel));
			}
			return true;
		}

	}

	class myOnChildClickListener implements OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Finds the record by group and child position in the controller's child data, flags
			// the source and opens its detail fragment.
			String measureUID = controller.getChildData().get(groupPosition).get(childPosition).getMeasureUID();
			mdActivity.setClickFromHistoryFragment(true);
			mdActivity.presentFragment(module.obtainSingleDetail(measureUID));
			return true;
		}

	}

	/**
	 * 删除云端数据
	 * 
	 * @param groupIndex
	 * @param childIndex
	 */
	final void deleteCloudBloodOxygen(int groupIndex, int childIndex) {
		// Returns silently when the stored indices no longer fall inside the current child data.
		if (controller.getChildData().size() <= groupIndex
				|| controller.getChildData().get(groupIndex).size() <= childIndex) {
			return;
		}
		deleteBloodOxygen = controller.getChildData().get(groupIndex).get(childIndex);

		// Passes the record together with the date switch's current time.
		controller.deleteCloudBloodOxygen(deleteBloodOxygen, dateSwitchView.getCurrentTimeMillis(), new ITaskCallback() {

			@Override
			public void onComplete(int state, Object result) {
				// 这里进行错误处理
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}

				// Every state gets a toast; state 11403 also re-checks the empty-list hint.
				ErrorDialogUtil.showErrorToast(mdActivity, 13, state);
				switch (state) {
				case 11403:
					fillView(view);
					break;
				default:
					break;
				}

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the floating header hides it, collapses the group it stands for and scrolls that
		// group to the top.
		case R.id.oxygen_history_list_top_group:
			viewFlotage.setVisibility(View.GONE);
			expandableList.collapseGroup(theGroupExpandPosition);
			expandableList.setSelectedGroup(theGroupExpandPosition);
		default:
			break;
		}
	}


	@Override
	public void onDestroy() {
		// Unregisters the adapter and drops the controller.
		if (controller != null) {
			controller.deleteObserver(expandAdapter);
			controller = null;
		}
		
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		super.onDestroy();
	}

	public void fillView(View view) {

		// 如果列表为空，则显示的TextView，否则隐藏之
		if (controller.getGroupData().size() == 0) {
			// 列表为空
			listIsEmptyTV.setVisibility(View.VISIBLE);

		} else { // 列表不为空
			listIsEmptyTV.setVisibility(View.GONE);
		}

	}

	private void initPopupWindow(String title, String msg, String displayTxt,
			String cancelText) {

		// restart is the confirm action and deletes using the current groupIndex and childIndex;
		// exit only dismisses the dialog.
		final ErrorDialogListener el = new ErrorDialogListener() {

			@Override
			public void restart() {
				dialog.dismiss();
				deleteCloudBloodOxygen(groupIndex, childIndex);
			}

			@Override
			public void exit() {
				dialog.dismiss();
			}
		};

		dialog = new ErrorDialog(mdActivity, 1,
				el, title, msg, displayTxt, cancelText).createDialog();

	}

	private void showPopupWindow(String title, String msg, String displayTxt,
			String cancelText) {
		// Skips showing the dialog while the activity is finishing.
		if (!mdActivity.isFinishing()) {

			if (dialog == null) {
				initPopupWindow(title, msg, displayTxt, cancelText);
			}
			dialog.show();
		}
	}

	/**
	 * list列表滑动时，浮动view的显示逻辑
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Position 0 is the header view, so the list is at its top and the floating header is not
		// needed.
		if(firstVisibleItem==0){
			viewFlotage.setVisibility(View.GONE);
		}

		// Finds the row under the list's top-left corner; -1 means there is no row there.
		int pos = view.pointToPosition(0, 0);
		if (pos != -1) {
			long expandAblePosition = expandableList
					.getExpandableListPosition(pos);
			int childPos = ExpandableListView
					.getPackedPositionChild(expandAblePosition);
			int groupPos = ExpandableListView
					.getPackedPositionGroup(expandAblePosition);
			// Only a group row updates the measured height; child rows keep the last value.
			if (childPos == AdapterView.INVALID_POSITION) {
				indicatorGroupHeight = expandableList.getChildAt(
						pos - expandableList.getFirstVisiblePosition())
						.getHeight();
			}
			if (indicatorGroupHeight == 0) {
				return;
			}
			// With any group expanded, the group at the top becomes the one summarised by the
			// floating header.
			if (countExpand > 0) {
				theGroupExpandPosition = groupPos;
				fillTopView(groupPos);
			}
			if (countExpand == 0) {
				viewFlotage.setVisibility(View.GONE);
			}
		}
		// Slides the floating header up as the next group arrives. For example, a height of 60
		// with the next group row's top at 40 gives a margin of -20; when the same group is still
		// there the margin is 0.
		if (theGroupExpandPosition != -1) {
			int viewHeight = getHeight();
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) viewFlotage
					.getLayoutParams();
			layoutParams.topMargin = -(indicatorGroupHeight - viewHeight);
			viewFlotage.setLayoutParams(layoutParams);
		}
	}

	/**
	 * 填充浮动view的内容，并根据分组是否展开决定其显示
	 * 
	 * @param groupPosition
	 */
	private void fillTopView(int groupPosition) {
		// Reads theGroupExpandPosition, which onScroll has just set to groupPosition. The header
		// is shown only if that group is expanded.
		topMonthTV.setText(controller.getGroupData()
				.get(theGroupExpandPosition).getMeasureMonth());
		String startTxt = controller.getGroupData()
				.get(theGroupExpandPosition).getMeasureMonthStart();
		String endTxt = controller.getGroupData().get(theGroupExpandPosition)
				.getMeasureMonthEnd();
		monthStartTV.setText(TestTimeUtils.getMonthFrist2EndDay(startTxt,
				endTxt));

		String sumTimes = controller.getGroupData().get(theGroupExpandPosition)
				.getMeasureSumTimes();
		sumTimesTV.setText(TimeUtils.StringConcatenation(sumTimes));

		String errorTimes = controller.getGroupData()
				.get(theGroupExpandPosition).getMeasureExceptionTimes();
		errorTimesTV.setText(TimeUtils.StringConcatenation(errorTimes));

		if (theGroupExpandPosition == groupPosition
				&& expandableList.isGroupExpanded(groupPosition)) {
			viewFlotage.setVisibility(View.VISIBLE);
		} else {
			viewFlotage.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取当前分组所占高度
	 */
	private int getHeight() {
		// Inspects the row just below the floating header. If it belongs to another group, its top
		// is returned; otherwise, or when no row is there, the full group height is returned.
		int pos = expandableList.pointToPosition(0,
				indicatorGroupHeight);
		if (pos != -1) {
			long expandAblePosition = expandableList
					.getExpandableListPosition(pos);
			int currentPackPosition = ExpandableListView
					.getPackedPositionGroup(expandAblePosition);
			if (theGroupExpandPosition != currentPackPosition) {
				return expandableList.getChildAt(
						pos - expandableList.getFirstVisiblePosition())
						.getTop();
			} else {
				return indicatorGroupHeight;
			}
		}
		return indicatorGroupHeight;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void doShare() {
		// Sharing is not offered here; it only shows a toast with the list_no_stare string.
		ErrorDialogUtil.useToast(getActivity(), R.string.list_no_stare);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Either refresh event reloads data for the date currently shown. The hint is updated only
		// while the fragment is attached.
		if ("property_refresh_my_modules".equals(event
				.getPropertyName())
				|| "property_refresh_history_data".equals(event
						.getPropertyName())) {
			controller.fillExpandData(dateSwitchView.getCurrentTimeMillis());
			if (!isDetached()) {
				fillView(view);
			}
		}
	}

	/**
	 * Forwards touch events to the host activity and returns its result.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mdActivity.dispatchTouchEvent(ev);
	}

}
