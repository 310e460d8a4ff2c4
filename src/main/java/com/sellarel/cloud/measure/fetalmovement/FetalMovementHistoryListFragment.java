/*
 * Shows the account's fetal movement history as an expandable list of groups, each group carrying
 * month, month start and end, and a sum of times, with the measurements as children, all read from
 * the current fetal movement cache controller. Choosing a time in the date switcher reloads the
 * controller for that time, and PropertyCenter refresh events do the same; the adapter is
 * registered as a controller observer for as long as the fragment lives. A floating header above
 * the list mirrors the expanded group at the top while scrolling and collapses that group when
 * tapped. Long-pressing a child opens a delete dialog, and a finished delete refreshes the
 * empty-state text. onAttach must supply the host activity and the controller before
 * onActivityCreated builds the list.
 */
package com.sellarel.cloud.measure.fetalmovement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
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

import com.sellarel.cloud.base.account.AccountProxy;
import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.measure.ModuleProxy;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.base.other.TemporaryData;
import com.sellarel.cloud.base.util.TestTimeUtils;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.MeasureActivity;
import com.sellarel.cloud.measure.fetalmovement.adapter.FetalMovementListExpandableAdapter;
import com.sellarel.cloud.measure.fetalmovement.controller.FetalMovementController;
import com.sellarel.cloud.measure.fetalmovement.share.external.FetalMovementListShare;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.Config;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.framework.util.ToastUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.mcloud.data.bean.dbtable.FetalMovement;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

/**
 *         这里实现了刷新的功能，同时也有分享，加载监听的功能。
 */
public class FetalMovementHistoryListFragment extends BaseFragment implements View.OnClickListener,
		AbsListView.OnScrollListener, IShare, PropertyChangeListener {
	/**
	 * Set by casting the activity in onAttach, so hosting this fragment in any other activity type
	 * throws ClassCastException.
	 */
	MeasureDataActivity mdActivity;
	private DateSwitchView mDateSwitchView;
	private ExpandableListView mExpandableListView;
	private TextView tvMonthTopDisplay;
	private TextView tvMonthBegin;
	private TextView tvMonthEnd;
	private TextView tvTotalTimes;
	private LinearLayout viewFlotage;
	/**
	 * Observer of the controller from initExpandListView until onDestroy removes it.
	 */
	private FetalMovementListExpandableAdapter mFetalHeartListExpandableAdapter;
	private TextView tvEmptyView;
	FetalMovementController controller;

	/**
	 * Group the floating header describes; set on expand and by onScroll, and onScroll repositions
	 * the header only while it is not -1.
	 */
	int theGroupExpandPosition = 0;
	/**
	 * Height of a group row, measured in onScroll whenever the top row is a group; it stays 0
	 * until then, and onScroll stops early at 0.
	 */
	private int indicatorGroupHeight;
	/**
	 * Count of expanded groups, always copied from ids.size() after each expand or collapse.
	 */
	int countExpand = 0;

	private FetalHeart backStackContainsData;
	private FetalMovement deleteFetalHeart;

	View conainerView;
	/**
	 * Set of expanded group positions, with each position as both key and value; expanding group 2
	 * twice still leaves size 1, so countExpand counts groups, not events.
	 */
	SparseIntArray ids = new SparseIntArray();

	@Override
	protected void initActionBar() {
		ActionBar actionbar = mdActivity.getSupportActionBar();

		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View customView = inflater.inflate(R.layout.custom_actionbar_with_image, null);
		TextView tvTitle = (TextView) customView.findViewById(R.id.actionbar_title);
		ImageButton ibBack = (ImageButton) customView.findViewById(R.id.actionbar_left);
		ImageButton ibMeasure = (ImageButton) customView.findViewById(R.id.actionbar_right_measure);
		ImageButton ibShare = (ImageButton) customView.findViewById(R.id.actionbar_right);
		
		tvTitle.setText(getResources().getString(com.sellarel.mcloud.kidney.R.string.module_fetal_movement_doppler));
		tvTitle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only in developer mode does tapping the title ask the server for new items and
				// toast the returned error code and message.
				if (Config.isDeveloperMode) {
					FetalMovementModule module = (FetalMovementModule) CloudMeasureModuleCentreRoot.getInstance()
							.create(AccountProxy.getInstance().getCurrentAccount(),
									FetalMovementModule.class.getCanonicalName(), true);

					module.getCacheController().getNewItemsFromServer(null, null, new TaskHost() {

						@Override
						public void onPostExecute(int taskTag, BaseResult result) {
							ToastUtils.show(getActivity(),
									"更新数据：" + result.getErrorCode() + ",msg:" + result.getErrorMessage());
						}
					});
				}
			}
		});

		ibBack.setImageResource(R.drawable.public_ic_back);
		ibMeasure.setImageResource(com.sellarel.mcloud.kidney.R.drawable.settingview_navibar_ic_detect);
		ibShare.setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
		// Hidden, yet still routed to onClick, where its id would start doShare.
		ibShare.setVisibility(View.GONE);

		ibBack.setOnClickListener(this);
		ibMeasure.setOnClickListener(this);
		ibShare.setOnClickListener(this);

		actionbar.setCustomView(customView, layoutParams);
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);

		// The custom view's parent is taken to be the Toolbar; zeroing its insets lets the custom
		// view span the full width.
		if (actionbar.getCustomView() != null && actionbar.getCustomView().getParent() != null) {
			Toolbar parent = (Toolbar) actionbar.getCustomView().getParent();
			parent.setContentInsetsAbsolute(0, 0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mdActivity = (MeasureDataActivity) activity;

		// When the key is absent the field keeps its current value, null on a first attach, and
		// that value is still written back under the key.
		if (TemporaryData.containsKey(TemporaryData.SINGLE_FH)) {
			backStackContainsData = (FetalHeart) TemporaryData.get(TemporaryData.SINGLE_FH);
		}
		TemporaryData.save(TemporaryData.SINGLE_FH, backStackContainsData);
		// Every group and child list used below comes from this controller, which onDestroy later
		// sets to null.
		controller = (FetalMovementController) CloudMeasureModuleCentreRoot.getInstance()
				.obtainCurrent(MCloudDevice.FM).getCacheController();

		//不能少
		PropertyCenter.getInstance().addPropertyChangeListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views are looked up once here; the later steps in onActivityCreated rely on these
		// fields.
		conainerView = inflater.inflate(com.sellarel.mcloud.kidney.R.layout.fragment_fhr_history_list, container, false);
		mDateSwitchView = (DateSwitchView) conainerView.findViewById(com.sellarel.mcloud.kidney.R.id.date_widget);
		mExpandableListView = (ExpandableListView) conainerView.findViewById(com.sellarel.mcloud.kidney.R.id.expandableListView_list);
		tvMonthTopDisplay = (TextView) conainerView.findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_month);
		tvMonthBegin = (TextView) conainerView.findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_month_start);
		tvMonthEnd = (TextView) conainerView.findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_month_end);
		tvTotalTimes = (TextView) conainerView.findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_sum_times);
		viewFlotage = (LinearLayout) conainerView.findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_group);
		tvEmptyView = (TextView) conainerView.findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_text);
		return conainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Order matters: the adapter is bound and observing before postInitView loads data, and
		// fillView reads the loaded group count last.
		initExpandListView();
		postInitView();
		fillView(conainerView);
	}

	private void initExpandListView() {
		mFetalHeartListExpandableAdapter = new FetalMovementListExpandableAdapter(mdActivity);

		// 为了使用addHeaderView，使用一个新的View
		View view = new View(mdActivity);
		// The adapter gets the controller's current group and child lists and becomes its
		// observer, so later controller changes can reach it.
		mFetalHeartListExpandableAdapter.setContent(controller.getGroupData(), controller.getChildData());
		controller.addObserver(mFetalHeartListExpandableAdapter);
		// The header is added before setAdapter, as older ListView versions require; it shifts
		// flat positions by one, so onScroll converts through getExpandableListPosition.
		mExpandableListView.addHeaderView(view);
		mExpandableListView.setAdapter(mFetalHeartListExpandableAdapter);
		mExpandableListView.setGroupIndicator(null);
	}

	private void postInitView() {
		// Max is now; min is the first measure time scaled from seconds to milliseconds, so
		// 1,500,000,000 becomes 1,500,000,000,000, and with no first measure time min is also now.
		mDateSwitchView.setMaxTimeMillis(System.currentTimeMillis());
		if (controller.getFirstMeasureTime() == null) {
			mDateSwitchView.setMinTimeMillis(System.currentTimeMillis());
		} else {
			mDateSwitchView.setMinTimeMillis(controller.getFirstMeasureTime() * 1000L);
		}

		controller.fillExpandData(System.currentTimeMillis());

		viewFlotage.setOnClickListener(this);
		mExpandableListView.setOnScrollListener(this);

		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Looks up the UID in the controller's child data at the same group and child
				// indices the list reports.
				String measureUID = controller.getChildData().get(groupPosition).get(childPosition).getMeasureUID();
				mdActivity.setClickFromHistoryFragment(true);

				CloudMeasureModule<?> module = CloudMeasureModuleCentreRoot.getInstance()
						.obtainCurrent(MCloudDevice.FM);
				mdActivity.presentFragment(module.obtainSingleDetail(measureUID));
				return true;
			}
		});

		mExpandableListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Both tags must be on the pressed row, since the casts unbox into int fields; the
				// dialog opens only when childIndex is not -1, and the fields carry the indices to
				// its delete button.
				childIndex = (Integer) view.getTag(com.sellarel.mcloud.kidney.R.id.tv_fhr_history_list_child_time);
				groupIndex = (Integer) view.getTag(com.sellarel.mcloud.kidney.R.id.tv_fhr_history_list_sum_times);
				if (childIndex != -1) {
					showPopupWindow();
				}
				return true;
			}
		});

		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				theGroupExpandPosition = groupPosition;// 重新定义该变量
				ids.put(groupPosition, groupPosition);
				countExpand = ids.size();
			}
		});

		mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				ids.delete(groupPosition);
				countExpand = ids.size();
			}
		});

		mDateSwitchView.setOnCurrentTimeListener(new DateSwitchView.OnCurrentTimeListener() {
			@Override
			public void onError(Enum<?> status) {
				// Only the reached-minimum status shows a toast; other error statuses are ignored.
				if (status == DateSwitchView.STATUS.REACHER_MINIMUM) {
					ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
				}
			}

			@Override
			public void onCurrentTime(long timeStamp) {
				// The controller reloads its data for the selected time.
				controller.fillExpandData(timeStamp);
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null check and reset keep a second onDestroy from unregistering again or dereferencing
		// null.
		if (controller != null) {
			controller.deleteObserver(mFetalHeartListExpandableAdapter);
			controller = null;
		}
		//不能少
		PropertyCenter.getInstance().removePropertyChangeListener(this);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/******************************** 悬浮View ********************************/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// At the very top of the list the floating header is hidden.
		if (firstVisibleItem == 0) {
			viewFlotage.setVisibility(View.GONE);
		}
		int firstVisPos = view.pointToPosition(0, 0);// 和HeadView有关，换了就不对了
		if (firstVisPos != AdapterView.INVALID_POSITION) {
			// Converts the flat position of the row at the top-left corner into a packed group and
			// child position; the child part is INVALID_POSITION when that row is a group header.
			long pos = mExpandableListView.getExpandableListPosition(firstVisPos);
			int childId = ExpandableListView.getPackedPositionChild(pos);
			int groupId = ExpandableListView.getPackedPositionGroup(pos);
			if (childId == AdapterView.INVALID_POSITION) {
				// The visible child index is the flat position minus the first visible position.
				indicatorGroupHeight = mExpandableListView.getChildAt(
						firstVisPos - mExpandableListView.getFirstVisiblePosition()).getHeight();// 第一个是组
			}
			if (indicatorGroupHeight == 0) {
				return;
			}
			// With any group expanded, the header follows the group of the top row; with none
			// expanded it is hidden.
			if (countExpand > 0) {
				theGroupExpandPosition = groupId;
				fillTopView(groupId);
			}

			if (countExpand == 0) {
				viewFlotage.setVisibility(View.GONE);
			}
		}

		// topMargin works out to height minus indicatorGroupHeight: with group rows 60 high and
		// the next group's top at 20, the margin is -40, pushing the header up as the next group
		// arrives; at full height it is 0.
		if (theGroupExpandPosition != -1) {
			int height = getHeight();
			ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) viewFlotage.getLayoutParams();
			marginLayoutParams.topMargin = -(indicatorGroupHeight - height);
			viewFlotage.setLayoutParams(marginLayoutParams);
		}
	}

	/**
	 * Looks at the row just below the header's height: if it belongs to the header's group, or no
	 * row is there, the full group height is returned; otherwise that row's top, which is smaller
	 * while the next group slides in.
	 */
	private int getHeight() {
		int height = indicatorGroupHeight;
		int pointToPosition = mExpandableListView.pointToPosition(0, indicatorGroupHeight);
		if (pointToPosition != AdapterView.INVALID_POSITION) {
			long pos = mExpandableListView.getExpandableListPosition(pointToPosition);
			int groupId = ExpandableListView.getPackedPositionGroup(pos);
			if (groupId == theGroupExpandPosition) {
				return height;
			} else {
				View view = mExpandableListView.getChildAt(pointToPosition - mExpandableListView.getFirstVisiblePosition());
				height = view.getTop();
			}
		}
		return height;
	}

	private void finish() {
		mdActivity.popBackStack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionbar_left:
			finish();
			break;
		case com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_group:
			viewFlotage.setVisibility(View.GONE);
			// Tapping the header collapses its group and scrolls the list back to that group.
			mExpandableListView.collapseGroup(theGroupExpandPosition);
			mExpandableListView.setSelectedGroup(theGroupExpandPosition);
			break;
		case R.id.actionbar_right_measure:
			jump2MeasureActivity();
			break;
		case R.id.actionbar_right:
			doShare();
			break;
		default:
			break;
		}
	}

	private void jump2MeasureActivity() {
		MeasureActivity.callMe(mdActivity, ModuleProxy.findModule(MCloudDevice.FM).getMeasureFragmentProxy());
	}

	/**
	 * 用来保存删除的item的游标
	 */
	int childIndex;
	int groupIndex;

	/**
	 * Proceeds only while groupIndex is below the size of the child data; the current switcher
	 * time goes with the item so the controller can reload that period.
	 */
	final void deleteCloudFetalHeart(int groupIndex, int childIndex) {
		if (controller.getChildData().size() > groupIndex) {
			deleteFetalHeart = controller.getChildData().get(groupIndex).get(childIndex);
			controller.deleteCloudFetalMovement(deleteFetalHeart, mDateSwitchView.getCurrentTimeMillis(),
					new ITaskCallback() {

						@Override
						public void onComplete(int taskId, Object result) {
							// The callback can arrive after the fragment has left its activity, so
							// nothing is shown then.
							if (getActivity() == null || getActivity().isFinishing()) {
								return;
							}

							// A toast is shown for any task id, but only 11403 refreshes the
							// empty-state view.
							ErrorDialogUtil.showErrorToast(mdActivity, 13, taskId);
							switch (taskId) {
							case 11403:
								fillView(conainerView);
								break;
							default:
								break;
							}
						}
					});
		}
	}

	final void showPopupWindow() {
		// The dialog is built only while the activity reports isActive.
		if (mdActivity.isActive) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(com.sellarel.mcloud.kidney.R.string.history_list_delete_title));
			builder.setMessage(getString(com.sellarel.mcloud.kidney.R.string.history_list_delete_content));
			builder.setCancelable(true);

			builder.setPositiveButton(getString(com.sellarel.mcloud.kidney.R.string.action_delete), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteCloudFetalHeart(groupIndex, childIndex);
				}
			});

			builder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * 设置悬浮view的样式
	 */
	private void fillTopView(int groupPosition) {
		// Texts come from theGroupExpandPosition, while the parameter only decides visibility; the
		// header shows only when both match and that group is expanded.
		tvMonthTopDisplay.setText(controller.getGroupData().get(theGroupExpandPosition).getMeasureMonth());

		String first = controller.getGroupData().get(theGroupExpandPosition).getMeasureMonthStart();
		String last = controller.getGroupData().get(theGroupExpandPosition).getMeasureMonthEnd();
		tvMonthBegin.setText(TestTimeUtils.getMonthFrist2EndDay(first, last));

		String total = controller.getGroupData().get(theGroupExpandPosition).getMeasureSumTimes();
		tvTotalTimes.setText(TimeUtils.StringConcatenation(total));

		if (theGroupExpandPosition == groupPosition && mExpandableListView.isGroupExpanded(groupPosition)) {
			viewFlotage.setVisibility(View.VISIBLE);
		} else {
			viewFlotage.setVisibility(View.GONE);
		}
	}

	/**
	 * Passes touch events on to the host activity.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return mdActivity.dispatchTouchEvent(ev);
	}

	public void fillView(View view) {
		// The view argument is unused; the empty text shows exactly when the controller has no
		// groups.
		if (controller.getGroupData().size() == 0) {
			tvEmptyView.setVisibility(View.VISIBLE);
		} else {
			tvEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void doShare() {
		// The share reads its settings from TemporaryData, so these values are saved before
		// FetalMovementListShare runs.
		TemporaryData.save("share_type", 5);
		TemporaryData.save("measure_type", MCloudDevice.FM.getTag());

		ReportEntity entity = new ReportEntity();
		Calendar calender = Calendar.getInstance();
		// Calendar.MONTH is zero-based
		String mounth = String.format("%02d", calender.get(Calendar.MONTH) + 1);
		// Year digits followed by the two-digit month, so a MONTH value of 0 gives the suffix 01.
		entity.curYearMonth = calender.get(Calendar.YEAR) + mounth;

		TemporaryData.save(ReportEntity.class.getName(), entity);

		new FetalMovementListShare(getActivity()).doShare();
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Either of the two property names reloads data for the time shown; the empty-state view
		// is updated only while the fragment is still attached.
		if ("property_refresh_my_modules".equals(event.getPropertyName())||
				"property_refresh_history_data".equals(event.getPropertyName())) {
			controller.fillExpandData(mDateSwitchView.getCurrentTimeMillis());
			if (!isDetached()) {
				//更新界面
				fillView(null);
			}
		}
	}
}
