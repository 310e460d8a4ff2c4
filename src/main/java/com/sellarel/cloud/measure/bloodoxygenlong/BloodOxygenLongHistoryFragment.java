/*
 * Shows long-term blood oxygen history as an expandable list of month groups with measurement
 * children, for a date picked in a date switch widget. A floating panel pinned over the list
 * mirrors whichever expanded group sits under the top edge. The controller created in onAttach
 * supplies group and child data, and the adapter is registered as its observer. onActivityCreated
 * restores or derives the date range, builds the list and then wires the listeners. Date changes,
 * PropertyCenter refresh events and delete results all lead back to controller.fillExpandData or
 * fillView. Long-pressing a child opens a delete dialog whose listener calls back into this
 * fragment.
 */
package com.sellarel.cloud.measure.bloodoxygenlong;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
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
import com.sellarel.cloud.measure.bloodoxygenlong.adapter.BloodOxygenLongExpandableListAdapter;
import com.sellarel.cloud.measure.bloodoxygenlong.controller.BloodOxygenLongHistoryController;
import com.sellarel.cloud.measure.bloodoxygenlong.share.external.BloodOxygenLongListShare;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.controller.ControllerRootImpl;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.BloodOxygenLong;
import com.sellarel.mcloud.data.bean.java.ReportEntity;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.ErrorDialog;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * <li>资源、命名、布局：请保持与Adapter中一致
 *
 */
public class BloodOxygenLongHistoryFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, IShare, PropertyChangeListener {
    private static String tag = BloodOxygenLongHistoryFragment.class.getSimpleName();

    /**
     * Host activity, cast in onAttach; the cast throws if the fragment is attached to any other
     * activity type.
     */
    MeasureDataActivity mdActivity;
    View view;
    private DateSwitchView dateSwitchView;
    private ExpandableListView expandListView;

    private BloodOxygenLongHistoryController controller;

    /**
     * position of the group currently shown in the floating panel, -1 if none
     */
    private int theGroupExpandPosition = -1;

    private static final String DATE_CUR_MILLIS = "date_cur_millis";
    private static final String DATE_MIN_MILLIS = "date_min_millis";
    private static final String DATE_MAX_MILLIS = "date_max_millis";
    private BloodOxygenLongExpandableListAdapter adapter;

    /**
     * Selected, earliest and latest dates for the date widget, in milliseconds, saved and restored
     * under the three bundle keys above.
     */
    private long dateCurMillis;
    private long dateMinMillis;
    private long dateMaxMillis;

    private TextView topMonthTV;
    private TextView monthStartTV;
    private TextView monthEndTV;
    private TextView sumTimesTV;
    private TextView listIsEmptyTV;
    private ImageView orientationIV;

    /**
     * 用于展示的浮出面板
     */
    private LinearLayout viewFlotage = null;

    /**
     * index group/child
     */
    int groupIndex, childIndex;

    Dialog dialog;

    /**
     * Height of a group row, measured in onScroll whenever a group row sits at the top; while it
     * is still 0, onScroll leaves the panel alone.
     */
    private int indicatorGroupHeight;

    /**
     * Cached size of ids, so onScroll can tell whether any group is currently expanded.
     */
    private int countExpand = 0;

    /**
     * Expanded group positions as keys, with the value repeating the key; putting the same
     * position twice keeps one entry.
     */
    private Map<Integer, Integer> ids = new HashMap<>();

    private BloodOxygenLong backStackContainsData;

    /**
     * Last record handed to the controller for deletion.
     */
    private BloodOxygenLong deleteBloodOxygen;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.e(tag, "onAttach");

        mdActivity = (MeasureDataActivity) activity;
        controller = new BloodOxygenLongHistoryController();
        PropertyCenter.getInstance().addPropertyChangeListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Log.e(tag, "onCreateView");

        view = inflater.inflate(R.layout.fragment_oxygen_long_history_list, container, false);
        dateSwitchView = (DateSwitchView) view.findViewById(R.id.date_widget);
        expandListView = (ExpandableListView) view.findViewById(R.id.expandableListView_list);

        topMonthTV = (TextView) view.findViewById(R.id.oxygen_history_list_top_month);
        monthStartTV = (TextView) view.findViewById(R.id.oxygen_history_list_top_month_start);
        monthEndTV = (TextView) view.findViewById(R.id.oxygen_history_list_top_month_end);
        sumTimesTV = (TextView) view.findViewById(R.id.oxygen_history_list_top_sum_times);
        orientationIV = (ImageView) view.findViewById(R.id.oxygen_history_list_top_orientation);
        orientationIV.setBackgroundResource(R.drawable.group_ic_pullup);
        viewFlotage = (LinearLayout) view.findViewById(R.id.oxygen_history_list_top_group);

        listIsEmptyTV = (TextView) view.findViewById(R.id.oxygen_history_list_text);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e(tag, "onSaveInstanceState");
        outState.putLong(DATE_CUR_MILLIS, dateCurMillis);
        outState.putLong(DATE_MIN_MILLIS, dateMinMillis);
        outState.putLong(DATE_MAX_MILLIS, dateMaxMillis);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(tag, "onActivityCreated");

        // A saved bundle restores the exact range; otherwise the range runs from the first
        // measurement to now, and the current date starts at now.
        if (savedInstanceState != null) {
            dateCurMillis = savedInstanceState.getLong(DATE_CUR_MILLIS);
            dateMinMillis = savedInstanceState.getLong(DATE_MIN_MILLIS);
            dateMaxMillis = savedInstanceState.getLong(DATE_MAX_MILLIS);
        } else {
            dateMaxMillis = System.currentTimeMillis();

            if (controller.getFirstMeasureTime() == null) {
                dateMinMillis = System.currentTimeMillis();
            } else {
                // The first measure time is in seconds, so 1,600,000,000 becomes 1,600,000,000,000
                // ms; with no measurement the minimum is also now.
                dateMinMillis = controller.getFirstMeasureTime() * 1000L;
            }

            dateCurMillis = dateMaxMillis;
        }
        // The adapter must exist and observe the controller before postInitView asks the
        // controller to fill data for dateCurMillis.
        initExpandListView();
        postInitView();

        // Shows or hides the empty-list hint from the group data loaded above.
        fillView(view);
    }

    private void initExpandListView() {
        // Seeds the adapter with whatever data the controller already holds, then registers it as
        // an observer so later fills reach it.
        adapter = new BloodOxygenLongExpandableListAdapter(mdActivity);

        View view = new View(mdActivity);

        // check for retain data:
        adapter.setContent(controller.getGroupData(), controller.getChildData());

        // attach/detach for observer-adapter of controller
        controller.addObserver(adapter);

        /**
         * <li>添加头部是委婉地没给ExpandableListView的第一项留头，这样做事为了悬浮顶部的group可以正常展示
         * <li>在GroupIndicatorHeight获取上，稍显麻烦
         */
        expandListView.addHeaderView(view);

        expandListView.setAdapter(adapter);
        expandListView.setGroupIndicator(null);
    }

    /**
     * 这里放入修改日期后，需要重新刷新的代码
     */
    private void postInitView() {
        dateSwitchView.setMaxTimeMillis(dateMaxMillis);
        dateSwitchView.setMinTimeMillis(dateMinMillis);

        // set current state
        dateSwitchView.setCurrentTimeMillis(dateCurMillis);
        // postInitView can run again from onClick in developer mode; every listener here is set
        // through a setter, so a rerun replaces listeners instead of stacking them.
        dateSwitchView.setOnClickListener(this);
        // Notify to controller for refresh#show
        controller.fillExpandData(dateCurMillis);

        Log.v(tag, "postInitView:>" + TimeUtils.getTime(dateCurMillis));

        viewFlotage.setOnClickListener(this);

        expandListView.setOnScrollListener(this);

        expandListView.setOnChildClickListener(new myOnChildClickListener());
        // long click listener of child
        expandListView.setOnItemLongClickListener(new myOnItemLongClickListener());
        // expand listener of group
        expandListView.setOnGroupExpandListener(new myOnGroupExpandListener());
        // collapse listener of group
        expandListView.setOnGroupCollapseListener(new myOnGroupCollapseListener());

        // the date change event, notify to the controller for refresh
        dateSwitchView.setOnCurrentTimeListener(new myOnCurrentTimeListener());
    }

    /**
     * use if callback for date changed
     */
    private void expandAllContact() {
        // Collapses every group index the adapter reports; each collapse also notifies the
        // collapse listener, which drops that index from ids.
        if (expandListView != null && adapter != null) {
            int count = adapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                expandListView.collapseGroup(i);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(tag, "onDetach");

    }

    @Override
    public void onDestroy() {
        Log.e(tag, "onDestroy");
        if (controller != null) {
            // remove the observer, because the obtain of controller use the
            // singleton pattern
            controller.deleteObserver(adapter);

            // detach the derived controller
            ControllerRootImpl.getInstance().removeController(controller);
            controller = null;
        }

        // Pairs with the registration in onAttach, so PropertyCenter stops calling this fragment
        // once it is destroyed.
        PropertyCenter.getInstance().removePropertyChangeListener(this);

        super.onDestroy();
    }

    /**
     * Date widget callback: stores the new date, reloads data for it and collapses every group, so
     * ids and countExpand go back to empty.
     */
    class myOnCurrentTimeListener implements DateSwitchView.OnCurrentTimeListener {
        @Override
        public void onCurrentTime(long timeMillis) {
            dateCurMillis = timeMillis;
            controller.fillExpandData(dateCurMillis);

            Log.v(tag, "onCurrentTime:>" + TimeUtils.getTime(dateCurMillis));

            // collapse all groups
            expandAllContact();
        }

        @Override
        public void onError(Enum<?> status) {
            // 检测是否达到了最小日期
            if (status == DateSwitchView.STATUS.REACHER_MINIMUM) {
                // Only the minimum-date status shows a toast; other statuses are ignored.
                ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
            }
        }
    }

    class myOnGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

        @Override
        public void onGroupExpand(int groupPosition) {
            // The newly expanded group becomes the panel's group and is added to the expanded set.
            theGroupExpandPosition = groupPosition;
            ids.put(groupPosition, groupPosition);
            countExpand = ids.size();
        }
    }

    class myOnGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {
        @Override
        public void onGroupCollapse(int groupPosition) {
            // Removing a position that is not in the map leaves the count unchanged.
            ids.remove(groupPosition);
            countExpand = ids.size();
        }
    }

    class myOnItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            // Both indices come from view tags set by the adapter under these ids; they are kept
            // in fields because the delete dialog reads them later through DeleteDialogListener.
            childIndex = (int) view.getTag(R.id.oxygen_history_list_child_time);
            groupIndex = (int) view.getTag(R.id.oxygen_history_list_sum_times);
            // A child tag of -1 opens no dialog, but the long press is still consumed by returning
            // true.
            if (childIndex != -1) {
                /**
                 * <li>弹出删除Dialog
                 */
                showPopupWindow(getString(R.string.history_list_delete_title), getString(R.string.history_list_delete_content), getString(R.string.action_delete), getString(com.sellarel.profile.R.string.action_cancel));
            }
            return true;
        }
    }

    class myOnChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v,
                                    int groupPosition, int childPosition, long id) {

            // Looks up the record by group and child position in the controller's current data,
            // then asks the OXYL module for a detail fragment for that measure UID.
            String measureUID = controller.getChildData().get(groupPosition)
                    .get(childPosition).getMeasureUID();

            CloudMeasureModule<?> module = CloudMeasureModuleCentreRoot
                    .getInstance().obtainCurrent(MCloudDevice.OXYL);
            // 显示UI
            mdActivity.setClickFromHistoryFragment(true);
            mdActivity
                    .presentFragment(module.obtainSingleDetail(measureUID));
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the floating panel hides it, collapses its group and scrolls that group into
            // view.
            case R.id.oxygen_history_list_top_group:
                viewFlotage.setVisibility(View.GONE);
                expandListView.collapseGroup(theGroupExpandPosition);
                expandListView.setSelectedGroup(theGroupExpandPosition);
            case R.id.date_widget:
                if (Config.isDeveloperMode)
                    postInitView();
                break;
            default:
                break;
        }
    }

    /**
     * 根据数据是否为空，切换列表为空的提示
     */
    public void fillView(View view) {
        // The view argument is not read; only the controller's group count decides, and zero
        // groups shows the empty hint.
        if (controller.getGroupData().size() == 0) {
            // 列表为空的提示
            listIsEmptyTV.setVisibility(View.VISIBLE);
        } else {
            listIsEmptyTV.setVisibility(View.GONE);
        }
    }

    private void showPopupWindow(String title, String message, String positiveButton, String negativeButton) {
        // The dialog is built once and reused, so the text arguments take effect only on the first
        // call; nothing is shown while the activity is finishing.
        if (mdActivity.isFinishing())
            return;
        if (dialog == null) {
            initPopupWindow(title, message, positiveButton, negativeButton);
        }
        dialog.show();
    }

    private void initPopupWindow(String title, String message, String positiveButton, String negativeButton) {
        DeleteDialogListener deleteDialogListener = new DeleteDialogListener(this);
        dialog = new ErrorDialog(mdActivity, 1, deleteDialogListener, title, message, positiveButton, negativeButton)
                .createDialog();
    }

    final void deleteCloudBloodOxygen(int groupPosition, int childPosition) {
        // Skips the call when groupPosition is past the end of the child data; the chosen record
        // is passed with the current date to the controller, and DeleteTaskCallback handles the
        // result.
        if (controller.getChildData().size() > groupPosition) {
            deleteBloodOxygen = controller.getChildData().get(groupPosition)
                    .get(childPosition);

            controller.deleteCloudBloodOxygen(deleteBloodOxygen, dateCurMillis,
                    new DeleteTaskCallback(this));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Flat position 0 is the empty header, so while it is visible no group has scrolled past
        // the top and the panel is hidden.
        if (firstVisibleItem == 0) {
            viewFlotage.setVisibility(View.GONE);
        }

        // 我们需处理该悬浮来显示相关的group
        int groupPositionindex = view.pointToPosition(0, 0);

        // Flat position of the row touching the top-left corner of the list, unpacked below into
        // group and child indices.
        if (groupPositionindex != AdapterView.INVALID_POSITION) {
            long pos = expandListView
                    .getExpandableListPosition(groupPositionindex);
            // 获取当前展开的child的childInGroup
            int child = ExpandableListView.getPackedPositionChild(pos);
            // 获取当前展开的child的groupPositionIndex
            int group = ExpandableListView.getPackedPositionGroup(pos);
            // 如果进入这个if，说明是GroupView被卷起来了
            if (child == AdapterView.INVALID_POSITION) {
                // A child of -1 means the top row is a group row, so its on-screen height becomes
                // the reference for the panel offset.
                View groupView = expandListView
                        .getChildAt(groupPositionindex
                                - expandListView.getFirstVisiblePosition());
                indicatorGroupHeight = groupView.getHeight();
            }

            // the expand group of expand
            if (indicatorGroupHeight == 0) {
                return;
            }
            // With any group expanded, the group under the top edge becomes the panel's group and
            // its texts are filled; with none expanded, the panel is hidden.
            if (countExpand > 0) {
                theGroupExpandPosition = group;
                fillTopView(group);
            }
            if (countExpand == 0) {
                viewFlotage.setVisibility(View.GONE);
            }
        }

        // 持续更新位置
        if (theGroupExpandPosition != -1) {
            int headerHeight = getHeight();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewFlotage
                    .getLayoutParams();
            // getHeight normally returns indicatorGroupHeight, giving a margin of 0; with a 60 px
            // group row and the next group's top at 40 px, the margin becomes -20 and the panel
            // slides up as if pushed.
            lp.topMargin = -(indicatorGroupHeight - headerHeight);
            viewFlotage.setLayoutParams(lp);
        }
    }

    /**
     * 填充悬浮View
     *
     * @param group
     */
    private void fillTopView(int group) {
        // Reads month, range and total from the group at theGroupExpandPosition, which onScroll
        // sets to the same value as group just before calling.
        topMonthTV.setText(controller.getGroupData()
                .get(theGroupExpandPosition).getMeasureMonth()); // 本月

        String monthStart = controller.getGroupData().get(theGroupExpandPosition)
                .getMeasureMonthStart();// 本月初
        String monthEnd = controller.getGroupData().get(theGroupExpandPosition)
                .getMeasureMonthEnd(); // 本月尾

        monthStartTV.setText(TestTimeUtils.getMonthFrist2EndDay(monthStart, monthEnd));

        String sumTimes = controller.getGroupData().get(theGroupExpandPosition)
                .getMeasureSumTimes(); // 本月总测量
        sumTimesTV.setText(TimeUtils.StringConcatenation(sumTimes));

        // The panel shows only when that group is actually expanded, so a collapsed group under
        // the top edge hides it.
        if (theGroupExpandPosition == group
                && expandListView.isGroupExpanded(group)) { // 如果当前点击和要填充的Group相同，并且该Group已经展开
            viewFlotage.setVisibility(View.VISIBLE);
        } else {
            viewFlotage.setVisibility(View.GONE);
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Forwards touches straight to the host activity and returns its result.
        return mdActivity.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private int getHeight() {
        // Checks the row one group-row height below the top; if it belongs to a different group
        // than the panel's, that row's top is returned, otherwise the full group-row height.
        int headerHeight = indicatorGroupHeight;
        int topGroupPosition = expandListView
                .pointToPosition(0, indicatorGroupHeight);
        if (topGroupPosition != AdapterView.INVALID_POSITION) {
            long pos = expandListView.getExpandableListPosition(topGroupPosition);

            int group = ExpandableListView.getPackedPositionGroup(pos);

            if (group != theGroupExpandPosition) {
                View view = expandListView.getChildAt(topGroupPosition
                        - expandListView.getFirstVisiblePosition());
                headerHeight = view.getTop();
            }
        }
        return headerHeight;
    }

    @Override
    public void doShare() {
        // 分享：TYPE
        TemporaryData.save("share_type", 5);
        TemporaryData.save("measure_type", MCloudDevice.OXYL.getTag());
        // 分享：所需数据构建
        ReportEntity mReportEntity = new ReportEntity();
        Calendar calendar = Calendar.getInstance();
        // %02d pads the one-based month to two digits, so a Calendar.MONTH value of 7 appends "08".
        mReportEntity.curYearMonth = calendar.get(Calendar.YEAR)
                + String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        TemporaryData.save(ReportEntity.class.getName(), mReportEntity);
        // 分享：执行
        BloodOxygenLongListShare share = new BloodOxygenLongListShare(
                getActivity());
        share.doShare();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Either refresh event reloads data for the selected date; fillView is skipped once the
        // fragment is detached.
        if ("property_refresh_my_modules".equals(evt.getPropertyName()) || "property_refresh_history_data".equals(evt.getPropertyName())) {
            Log.v(tag, "receved event:" + evt.getPropertyName() + ">" + TimeUtils.getTime(dateCurMillis));
            controller.fillExpandData(dateCurMillis);
            if (!isDetached())
                fillView(view);
        }
    }

}
