/*
 * Shows the user's blood sugar history as an expandable list grouped by month, with a month picker
 * and a floating summary bar pinned above the list. The fragment takes its controller from the
 * measure module for the blood sugar device and builds an adapter from the controller's group and
 * child lists, subscribing it as an observer of the controller. Month changes, delete results and
 * property-change broadcasts each call the controller's fillExpandData. Scroll callbacks read the
 * expanded-group state kept by the expand and collapse listeners to place and fill the floating
 * bar.
 */
package com.sellarel.cloud.measure.bloodsugar;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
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
import com.sellarel.cloud.measure.bloodsugar.adapter.SugarListExpandableAdapter;
import com.sellarel.cloud.measure.bloodsugar.controller.BloodSugarController;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodSugar;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Hosted only by MeasureDataActivity. Listens to its own action bar buttons, the floating bar and
 * list scrolling, and to broadcasts from PropertyCenter.
 */
public class BloodSugarHistoryListFragment extends BaseFragment implements
		View.OnClickListener, AbsListView.OnScrollListener, IShare, PropertyChangeListener {

	private ExpandableListView expandableList;
	private TextView topMonthTV;
	private TextView monthStartTV;
	private TextView monthEndTV;
	private TextView sumTimesTV;
	private TextView errorTimesTV;
	private LinearLayout viewFlotage;
	private TextView listIsEmptyTV;

	/** 用于记录用户选中的悬浮条 */
	private int theGroupExpandPosition = 0;

	/**
	 * Mirrors the size of ids, so it counts distinct expanded groups; while it is zero, onScroll
	 * keeps the floating bar hidden.
	 */
	private int countExpand = 0;

	/**
	 * Height of the last group row seen at the top of the list; it stays zero until one is
	 * measured, and onScroll returns early while it is zero.
	 */
	private int indicatorGroupHeight;
	MeasureDataActivity mdActivity;
	private CloudMeasureModule<?> module;
	private SugarListExpandableAdapter expandAdapter;
	BloodSugarController controller;
	private DateSwitchView dateSwitchView;
	/**
	 * Set by the long-click listener and read later by the delete dialog's positive button.
	 */
	int childIndex, groupIndex;

	/**
	 * Expanded group positions, each stored as key and value; expanding an already expanded group
	 * leaves the size unchanged.
	 */
	private Map<Integer, Integer> ids = new HashMap<Integer, Integer>();

	private BloodSugar deleteBloodSugar;

	private BloodSugar backStackContainsData;

	View view;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MeasureDataActivity and throws ClassCastException
		// otherwise.
		mdActivity = (MeasureDataActivity) activity;
		module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
				MCloudDevice.BS);
		controller = (BloodSugarController) module.getCacheController();
		// Reads any stored single record and writes it back, so after attach the SINGLE_BS key is
		// always saved, with null if it was absent.
		if (TemporaryData.containsKey(TemporaryData.SINGLE_BS)) {
			backStackContainsData = (BloodSugar) TemporaryData
					.get(TemporaryData.SINGLE_BS);
		}
		TemporaryData.save(TemporaryData.SINGLE_BS, backStackContainsData);
		// Paired with removePropertyChangeListener in onDestroy.
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Views are only looked up here; listeners and data are attached in onActivityCreated.
		view = inflater.inflate(R.layout.fragment_bloodsugar_history_list,
				container, false);

		dateSwitchView = (DateSwitchView) view
				.findViewById(R.id.date_widget);
		/* 列表分组和子布局 */
		expandableList = (ExpandableListView) view
				.findViewById(R.id.expandableListView_list);
		/* 悬浮布局 数据 */
		topMonthTV = (TextView) view
				.findViewById(R.id.sugar_history_list_top_month);
		monthStartTV = (TextView) view
				.findViewById(R.id.sugar_history_list_top_month_start);
		monthEndTV = (TextView) view
				.findViewById(R.id.sugar_history_list_top_month_end);
		sumTimesTV = (TextView) view
				.findViewById(R.id.sugar_history_list_top_sum_times);
		errorTimesTV = (TextView) view
				.findViewById(R.id.sugar_history_list_top_error_times);
		viewFlotage = (LinearLayout) view
				.findViewById(R.id.sugar_history_list_top_group);

		listIsEmptyTV = (TextView) view.findViewById(R.id.sugar_history_list_text);

		return view;
	}

	@Override
	protected void initActionBar() {
		// When the arguments carry "bs_list", the action bar is left as the host set it.
		if (getArguments() != null && getArguments().containsKey("bs_list")) {
			return;
		}
		ActionBar actionBar = mdActivity.getSupportActionBar();
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View customActionBar = LayoutInflater.from(getActivity()).inflate(
				com.sellarel.profile.R.layout.custom_actionbar_with_image, null);
		TextView actionBarTitle = (TextView) customActionBar
				.findViewById(com.sellarel.profile.R.id.actionbar_title);
		actionBarTitle.setText(getString(R.string.history_list_sugar_title));
		// In developer mode, a tap on the title reaches the actionbar_title case of onClick, which
		// deletes every cached record.
		if (Config.isDeveloperMode) {
			actionBarTitle.setOnClickListener(this);
		} else {
			actionBarTitle.setOnClickListener(null);
		}
		ImageButton actionBack = (ImageButton) customActionBar
				.findViewById(com.sellarel.profile.R.id.actionbar_left);
		actionBack.setImageResource(com.sellarel.profile.R.drawable.public_ic_back);
		actionBack.setOnClickListener(this);

		actionBar.setCustomView(customActionBar, layoutParams);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setDisplayShowCustomEnabled(true);
		// 对inset进行处理。
		if (actionBar.getCustomView() != null
				&& actionBar.getCustomView().getParent() != null)
			((Toolbar) actionBar.getCustomView().getParent())
					.setContentInsetsAbsolute(0, 0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter must be set before postInitView triggers the first fillExpandData, and
		// fillView runs last so the empty label reflects the loaded groups.
		initExpandListView();
		postInitView();
		fillView(view);
	}

	/**
	 * 展开的Listview
	 */
	private void initExpandListView() {
		// Unsubscribes the previous adapter so a repeated call leaves only the new one observing
		// the controller.
		if (expandAdapter != null)
			controller.deleteObserver(expandAdapter);
		expandAdapter = new SugarListExpandableAdapter(mdActivity);
		// 兼容去上面的
		View yesview = new View(mdActivity);

		expandAdapter.setContent(controller.getGroupData(),
				controller.getChildData());
		controller.addObserver(expandAdapter);

		// 在设置适配器之前添加使用
		expandableList.addHeaderView(yesview);
		expandableList.setAdapter(expandAdapter);
		expandableList.setGroupIndicator(null);
	}

	private void postInitView() {

		// Limits the month picker to now at the top and to the first measurement at the bottom;
		// that time is in seconds, so a stored 1000 becomes 1,000,000 ms. With no measurement the
		// minimum is also now.
		dateSwitchView.setMaxTimeMillis(System.currentTimeMillis());
		if (controller.getFirstMeasureTime() == null) {
			dateSwitchView.setMinTimeMillis(System.currentTimeMillis());
		} else {
			dateSwitchView.setMinTimeMillis(controller.getFirstMeasureTime()
					* 1000l);
		}

		// 搜索指定月份的曲线信息。
		controller.fillExpandData(System.currentTimeMillis());

		viewFlotage.setOnClickListener(this);
		expandableList.setOnScrollListener(this);
		expandableList.setOnChildClickListener(new myOnChildClickListener());
		expandableList
				.setOnItemLongClickListener(new myOnItemLongClickListener());
		expandableList
				.setOnGroupExpandListener(new myOnGroupExpandListener());
		expandableList
				.setOnGroupCollapseListener(new myOnGroupCollapseListener());
		dateSwitchView.setOnCurrentTimeListener(new DateSwitchView.OnCurrentTimeListener() {

			@Override
			public void onError(Enum<?> e) {
				// Only the reached-minimum status produces a toast; other errors are ignored.
				if (e == DateSwitchView.STATUS.REACHER_MINIMUM) {
					ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
				}
			}

			@Override
			public void onCurrentTime(long timeMilis) {
				controller.fillExpandData(timeMilis);
			}
		});
	}

	@Override
	public void onDestroy() {
		// Unregisters from both PropertyCenter and the controller before the fragment is torn
		// down.
		PropertyCenter.getInstance().removePropertyChangeListener(this);
		if (controller != null) {
			controller.deleteObserver(expandAdapter);
			controller = null;
		}
		super.onDestroy();
	}

	class myOnItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The row view carries its child and group indices as tags; a child index of -1 skips
			// the delete dialog, and the click is consumed either way.
			childIndex = (Integer) view
					.getTag(R.id.sugar_history_list_child_time);
			groupIndex = (Integer) view
					.getTag(R.id.sugar_history_list_sum_times);
			if (childIndex != -1) {
				showPopupWindow();
			}
			return true;
		}

	}

	class myOnChildClickListener implements ExpandableListView.OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Resolves the tapped record's measure UID from the controller's child list and opens
			// its detail fragment, after telling the activity that the detail was reached from
			// history.
			String id_tmp = controller.getChildData().get(groupPosition)
					.get(childPosition).getMeasureUID();
			// 点击进入查看单次结果
			mdActivity.setClickFromHistoryFragment(true);
			mdActivity.presentFragment(module.obtainSingleDetail(id_tmp));
			return true;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Flat position 0 is the empty header view, so reaching the very top hides the bar; later
		// steps in this call may show it again.
		if (firstVisibleItem == 0) {
			viewFlotage.setVisibility(View.GONE);
		}

		// Finds the row under the top-left corner and unpacks it into group and child indices.
		int po = view.pointToPosition(0, 0);
		if (po != AdapterView.INVALID_POSITION) {
			long pos = expandableList.getExpandableListPosition(po);
			int childPosition = ExpandableListView.getPackedPositionChild(pos);
			int groupPosition = ExpandableListView.getPackedPositionGroup(pos);

			// A child index of -1 means the top row is a group row, so its height becomes the
			// reference height of the floating bar.
			if (childPosition == AdapterView.INVALID_POSITION) {
				int groupPos = po
						- expandableList.getFirstVisiblePosition();

				indicatorGroupHeight = expandableList.getChildAt(groupPos)
						.getHeight();
			}

			if (indicatorGroupHeight == 0) {
				return;
			}
			// With at least one group expanded, the group owning the top row becomes the one shown
			// in the bar.
			if (countExpand > 0) {
				theGroupExpandPosition = groupPosition;
				fillTopView(groupPosition);
			}

			if (countExpand == 0) {
				viewFlotage.setVisibility(View.GONE);
			}
		}

		if (theGroupExpandPosition != -1) {
			int height = getHeight();
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) viewFlotage
					.getLayoutParams();
			// Slides the bar up as the next group approaches: with a bar height of 60 and the next
			// group row's top at 40, the margin is -20 and the bar is pushed up 20 px; when no
			// such row is under the bar the margin is 0.
			mlp.topMargin = -(indicatorGroupHeight - height);
			viewFlotage.setLayoutParams(mlp);
		}

	}

	class myOnGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			theGroupExpandPosition = groupPosition;
			// Records the group as expanded and refreshes the count read by onScroll.
			ids.put(groupPosition, groupPosition);
			countExpand = ids.size();

		}

	}

	class myOnGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

		@Override
		public void onGroupCollapse(int groupPosition) {

			// Removing a position that is not stored leaves the count unchanged.
			ids.remove(groupPosition);
			countExpand = ids.size();
		}

	}

	private int getHeight() {
		int height = indicatorGroupHeight;
		// Probes the row just below the floating bar; if it belongs to a group other than the one
		// shown, that row's top is returned instead of the full bar height.
		int pos = expandableList.pointToPosition(0, indicatorGroupHeight);
		if (pos != AdapterView.INVALID_POSITION) {
			long pos1 = expandableList.getExpandableListPosition(pos);
			int newGroupPosition = ExpandableListView
					.getPackedPositionGroup(pos1);

			if (newGroupPosition != theGroupExpandPosition) {
				View firstVisibleView = expandableList.getChildAt(pos
						- expandableList.getFirstVisiblePosition());
				return firstVisibleView.getTop();
			}
		}

		return height;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void finish() {
		mdActivity.popBackStack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.sellarel.profile.R.id.actionbar_left:
			finish();
			break;
		case com.sellarel.profile.R.id.actionbar_title:
			Paging paging = new Paging();
			// A page size of Integer.MAX_VALUE makes the read return every cached record, which
			// are then deleted asynchronously.
			paging.setPageSize(Integer.MAX_VALUE);

			controller.getCache()
					.asyncDelete(controller.getCache()
							.read(paging));

			break;
		case R.id.sugar_history_list_top_group:
			// Tapping the bar hides it, collapses the group it shows and scrolls that group's row
			// into view.
			viewFlotage.setVisibility(View.GONE);
			expandableList.collapseGroup(theGroupExpandPosition);
			expandableList.setSelectedGroup(theGroupExpandPosition);
			break;
		default:
			break;
		}
	}

	final void deleteCloudBloodSugar(int groupPosition, int childPosition) {

		// Only the group index is checked against the child lists before the record is fetched.
		if (controller.getChildData().size() <= groupPosition) {
			return;
		}
		deleteBloodSugar = controller.getChildData().get(groupPosition)
				.get(childPosition);
		// The delete is tied to the month currently shown in the picker.
		controller.deleteCloudBloodSugar(deleteBloodSugar,
				dateSwitchView.getCurrentTimeMillis(), new ITaskCallback() {

					@Override
					public void onComplete(int status, Object result) {
						// Results arriving after the activity is gone or finishing are dropped, so
						// no toast or view update touches a dead screen.
						if (getActivity() == null
								|| getActivity().isFinishing()) {
							return;
						}
						ErrorDialogUtil
								.showErrorToast(
										mdActivity,
										13,
										status);
						switch (status) {
						// Only this status value refreshes the empty-list label; every status
						// still shows a toast first.
						case 11403:
							fillView(view);
							break;
						default:
							break;
						}
					}
				});
	}

	private void showPopupWindow() {
		// No dialog is built while the activity reports itself inactive.
		if (!mdActivity.isActive)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.history_list_delete_title));
		builder.setMessage(getString(R.string.history_list_delete_content));
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.action_delete),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Uses the indices captured at long-click time, not the current scroll
						// state.
						deleteCloudBloodSugar(groupIndex, childIndex);
					}
				});
		builder.setNegativeButton(
				getString(com.sellarel.profile.R.string.action_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.create().show();
	}

	private void fillTopView(int groupPosition) {
		// All four texts come from theGroupExpandPosition; onScroll sets it equal to groupPosition
		// just before calling.
		topMonthTV.setText(controller.getGroupData().get(
				theGroupExpandPosition).getMeasureMonth());
		String monthFirst = controller.getGroupData()
				.get(theGroupExpandPosition).getMeasureMonthStart();
		String monthEnd = controller.getGroupData().get(theGroupExpandPosition)
				.getMeasureMonthEnd();
		monthStartTV.setText(TestTimeUtils.getMonthFrist2EndDay(monthFirst,
				monthEnd));
		String sumTimes = controller.getGroupData().get(theGroupExpandPosition)
				.getMeasureSumTimes();
		sumTimesTV.setText(TimeUtils.StringConcatenation(sumTimes));
		String error = controller.getGroupData().get(theGroupExpandPosition)
				.getMeasureExceptionTimes();
		errorTimesTV.setText(TimeUtils.StringConcatenation(error));

		// The bar stays visible only while the shown group is still expanded.
		if (theGroupExpandPosition == groupPosition
				&& expandableList.isGroupExpanded(groupPosition)) {
			viewFlotage.setVisibility(View.VISIBLE);
		} else {
			viewFlotage.setVisibility(View.GONE);
		}
	}

	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touch events are handed back to the host activity unchanged.
		return mdActivity.dispatchTouchEvent(ev);
	}

	public void fillView(View view) {

		// Only toggles the empty label, based on the controller's group list.
		if (controller.getGroupData().size() == 0) {
			listIsEmptyTV.setVisibility(View.VISIBLE);
		} else {
			listIsEmptyTV.setVisibility(View.GONE);
		}
	}

	@Override
	public void doShare() {
		// Sharing is not offered from this list; a toast says so.
		ErrorDialogUtil.useToast(getActivity(), R.string.list_no_stare);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Either refresh broadcast reloads the month currently shown in the picker; the empty
		// label is updated only while the fragment is attached.
		if ("property_refresh_my_modules".equals(event
				.getPropertyName())
				|| "property_refresh_history_data"
						.equals(event.getPropertyName())) {
			controller.fillExpandData(dateSwitchView.getCurrentTimeMillis());
			if (!isDetached()) {
				fillView(view);
			}
		}
	}
}
