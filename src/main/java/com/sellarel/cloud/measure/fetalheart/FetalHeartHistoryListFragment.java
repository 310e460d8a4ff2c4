/*
 * Shows fetal heart measurement history inside MeasureDataActivity as an expandable list of month
 * groups, with a date switcher that picks which period the shared FetalHeartController loads.
 * onAttach gets the controller from the current FH module and registers for PropertyCenter events.
 * onCreateView finds the views, and onActivityCreated then registers the adapter as a controller
 * observer, wires the listeners, loads the current period and toggles the empty-state text. While
 * scrolling, a floating header shows the month summary of the group at the top and is pushed
 * upward by the next group's row. Tapping a record opens its detail fragment, a long press offers
 * to delete it, and onDestroy undoes both registrations.
 */
package com.sellarel.cloud.measure.fetalheart;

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
import com.sellarel.cloud.measure.fetalheart.adapter.FetalHeartListExpandableAdapter;
import com.sellarel.cloud.measure.fetalheart.controller.FetalHeartController;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.FetalHeart;
import com.sellarel.profile.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * @description 历史数据列表
 */
public class FetalHeartHistoryListFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, IShare, PropertyChangeListener {

    private ExpandableListView mExpandableListView;

    /**
     * Registered as an observer of the controller and fed the controller's own group and child
     * lists; initExpandListView deregisters any previous instance before replacing it.
     */
    private FetalHeartListExpandableAdapter mFetalHeartListExpandableAdapter;
    private DateSwitchView mDateSwitchView;
    /**
     * Floating summary header laid over the top of the list; onScroll moves it through its
     * topMargin, and tapping it collapses the group it describes.
     */
    private LinearLayout viewFlotage;
    private TextView tvMonthTopDisplay;
    private TextView tvMonthBegin;
    private TextView tvMonthEnd;
    private TextView tvTotalTimes;

    View conainerView;
    MeasureDataActivity mdActivity;
    /**
     * Pixel height of the last group row seen at the top of the list; while it is 0, onScroll
     * stops before touching the floating header.
     */
    private int indicatorGroupHeight;
    /**
     * Group whose month summary the floating header shows; set on expand and on every scroll that
     * finds a group at the top.
     */
    int theGroupExpandPosition = 0;
    private TextView tvEmptyView;// 如果数据为空时显示的提醒
    int countExpand = 0;// 记录已经展开数据的组
    /**
     * Used as a set of expanded group positions (key equals value), so expanding the same group
     * twice keeps one entry and size() gives countExpand.
     */
    SparseIntArray ids = new SparseIntArray();

    /**
     * Source of the group and child lists for the adapter, the click handlers and the floating
     * header; set to null in onDestroy.
     */
    FetalHeartController controller;
    /**
     * 删除时弹出对话框，所用到的标志符
     */
    int groupIndex, childIndex;

    /**
     * Carries the record stored under SINGLE_FH; onAttach writes it back, so the key is set even
     * when nothing was stored and the value is null.
     */
    private FetalHeart backStackContainsData;

    /**
     * 初始化actionBar
     */
    @Override
    protected void initActionBar() {
        // Builds a custom action bar with back, measure and share buttons, all routed to onClick;
        // the share button is hidden.
        ActionBar actionBar = mdActivity.getSupportActionBar();
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.custom_actionbar_with_image, null);

        TextView tv_title = (TextView) v.findViewById(R.id.actionbar_title);
        tv_title.setText(getResources().getString(com.sellarel.mcloud.kidney.R.string.module_fetaldoppler));
        ImageButton imagebtn_left = (ImageButton) v
                .findViewById(R.id.actionbar_left);
        ImageButton imagebtn_right_measure = (ImageButton) v
                .findViewById(R.id.actionbar_right_measure);
        ImageButton imagebtn_right = (ImageButton) v
                .findViewById(R.id.actionbar_right);
        imagebtn_left.setImageResource(R.drawable.public_ic_back);
        imagebtn_right_measure
                .setImageResource(com.sellarel.mcloud.kidney.R.drawable.settingview_navibar_ic_detect);
        imagebtn_right
                .setImageResource(com.sellarel.mcloud.kidney.R.drawable.detailsoftheresultsview_ic_share);
        imagebtn_right.setVisibility(View.GONE);

        imagebtn_left.setOnClickListener(this);
        imagebtn_right_measure.setOnClickListener(this);
        imagebtn_right.setOnClickListener(this);

        actionBar.setCustomView(v, layoutParams);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is cast to Toolbar and its content insets are cleared, so the
        // custom layout spans the full bar width.
        View obj = actionBar.getCustomView();
        if (obj != null && obj.getParent() != null) {
            Toolbar parent = (Toolbar) obj.getParent();
            parent.setContentInsetsAbsolute(0, 0);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host must be a MeasureDataActivity; any other activity fails this cast when the
        // fragment attaches.
        mdActivity = (MeasureDataActivity) activity;

        if (TemporaryData.containsKey(TemporaryData.SINGLE_FH)) {
            backStackContainsData = (FetalHeart) TemporaryData
                    .get(TemporaryData.SINGLE_FH);
        }
        TemporaryData.save(TemporaryData.SINGLE_FH, backStackContainsData);

        // The controller is taken from the current FH module's cache controller rather than
        // created here, so the list reflects whatever that controller holds.
        CloudMeasureModule<?> module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.FH);
        controller = (FetalHeartController) module.getCacheController();

        // Paired with the removal in onDestroy; propertyChange reacts to only two property names.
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

        conainerView = inflater.inflate(
                com.sellarel.mcloud.kidney.R.layout.fragment_fhr_history_list,
                container, false);

        mDateSwitchView = (DateSwitchView) conainerView
                .findViewById(com.sellarel.mcloud.kidney.R.id.date_widget);
        mExpandableListView = (ExpandableListView) conainerView
                .findViewById(com.sellarel.mcloud.kidney.R.id.expandableListView_list);
        tvMonthTopDisplay = (TextView) conainerView
                .findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_month);
        tvMonthBegin = (TextView) conainerView
                .findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_month_start);
        tvMonthEnd = (TextView) conainerView
                .findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_month_end);
        tvTotalTimes = (TextView) conainerView
                .findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_sum_times);
        viewFlotage = (LinearLayout) conainerView
                .findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_group);
        tvEmptyView = (TextView) conainerView
                .findViewById(com.sellarel.mcloud.kidney.R.id.fhr_history_list_text);

        return conainerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: the adapter is attached and registered with the controller before
        // postInitView asks the controller to load data, and fillView reads the group count only
        // after that load.
        initExpandListView();
        postInitView();
        fillView(conainerView);
    }

    private void initExpandListView() {

        // Removing the old adapter first stops a stale adapter from staying registered when this
        // method runs again.
        if (mFetalHeartListExpandableAdapter != null) {
            controller.deleteObserver(mFetalHeartListExpandableAdapter);
        }
        mFetalHeartListExpandableAdapter = new FetalHeartListExpandableAdapter(mdActivity);

        // 添加将listView 分开的头
        View v = new View(mdActivity);

        mFetalHeartListExpandableAdapter.setContent(controller.getGroupData(), controller.getChildData());

        controller.addObserver(mFetalHeartListExpandableAdapter);

        // An empty header row is added before setAdapter; it shifts flat list positions by one,
        // which onScroll handles by converting to packed group/child positions.
        mExpandableListView.addHeaderView(v);

        mExpandableListView.setAdapter(mFetalHeartListExpandableAdapter);

        // 去掉自带的向下展开的箭头
        mExpandableListView.setGroupIndicator(null);
    }

    private void postInitView() {

        // Seconds from the controller are scaled by 1000 to milliseconds; with no first
        // measurement, the minimum equals now, so the switcher cannot move to earlier periods.
        mDateSwitchView.setMaxTimeMillis(System.currentTimeMillis());

        if (controller.getFirstMeasureTime() == null) {
            mDateSwitchView.setMinTimeMillis(System.currentTimeMillis());
        } else {
            mDateSwitchView.setMinTimeMillis(controller.getFirstMeasureTime() * 1000L);
        }

        // The first load is for the period containing the current time.
        controller.fillExpandData(System.currentTimeMillis());
        viewFlotage.setOnClickListener(this);
        mExpandableListView.setOnScrollListener(this);
        mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                // Looks up the tapped record in the controller's child lists by group and child
                // index; each group entry must be a List of FetalHeart.
                String measureUID = ((FetalHeart) ((List<?>) controller.getChildData().get(groupPosition))
                        .get(childPosition)).getMeasureUID();

                // 通知显示详情页面
                mdActivity.setClickFromHistoryFragment(true);

                CloudMeasureModule<?> module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(MCloudDevice.FH);
                mdActivity.presentFragment(module.obtainSingleDetail(measureUID));
                return true;
            }
        });

        mExpandableListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                                   int position, long id) {

                        // The row's group and child indexes come from view tags under two ids; a
                        // childIndex of -1 shows no dialog, and the long press is consumed either
                        // way.
                        childIndex = (Integer) view
                                .getTag(com.sellarel.mcloud.kidney.R.id.tv_fhr_history_list_child_time);
                        groupIndex = (Integer) view
                                .getTag(com.sellarel.mcloud.kidney.R.id.tv_fhr_history_list_sum_times);

                        if (childIndex != -1) {
                            showPopupWindow();
                        }

                        return true;
                    }
                });

        // onGroup监听
        mExpandableListView
                .setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Records the expanded group so the floating header can show it, and
                        // recounts expanded groups.
                        theGroupExpandPosition = groupPosition;
                        ids.put(groupPosition, groupPosition);
                        countExpand = ids.size();
                    }
                });

        mExpandableListView
                .setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                    @Override
                    public void onGroupCollapse(int groupPosition) {
                        // After the last collapse countExpand is 0, and the next scroll hides the
                        // floating header.
                        ids.delete(groupPosition);
                        countExpand = ids.size();
                    }
                });

        mDateSwitchView.setOnCurrentTimeListener(new DateSwitchView.OnCurrentTimeListener() {

            @Override
            public void onError(Enum<?> status) {
                // Only the minimum-reached status shows a toast; any other status is ignored.
                if (status == DateSwitchView.STATUS.REACHER_MINIMUM) {
                    ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
                }
            }

            @Override
            public void onCurrentTime(long time) {
                // Each change of the displayed period reloads the controller's data for that time.
                controller.fillExpandData(time);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deregistering the adapter keeps the controller from notifying a dead adapter; the
        // property listener is removed just after.
        if (controller != null) {
            controller.deleteObserver(mFetalHeartListExpandableAdapter);
            controller = null;
        }

        PropertyCenter.getInstance().removePropertyChangeListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // At the very top of the list the header row is showing, so the floating header is hidden.
        if (firstVisibleItem == 0) {
            viewFlotage.setVisibility(View.GONE);
        }
        int groupPosition = 0, childPosition = 0;
        // Finds the row under the top-left pixel and converts it to a packed group/child position;
        // a child of -1 means a group row sits at the top, so its height is measured.
        int position = view.pointToPosition(0, 0);
        if (position != AdapterView.INVALID_POSITION) {
            long pos = mExpandableListView.getExpandableListPosition(position);
            childPosition = ExpandableListView.getPackedPositionChild(pos);
            groupPosition = ExpandableListView.getPackedPositionGroup(pos);
            if (childPosition == AdapterView.INVALID_POSITION) {
                // 获取到组indicator高度
                indicatorGroupHeight = mExpandableListView.getChildAt(
                        position - mExpandableListView.getFirstVisiblePosition())
                        .getHeight();
            }
            
            /**
             *解决：HEADERVIEW没第一个条目有问题，会出现中间气泡值HEADERVIEW高度进行显示闪现
             */  
            if(indicatorGroupHeight==0){
                // Stops here while no group height is known, so the header row's height never
                // positions the floating header.
                return;
            }

            // With any group expanded, the header follows the group at the top; fillTopView shows
            // it only when that group is expanded.
            if (countExpand > 0) {
                theGroupExpandPosition = groupPosition;
                fillTopView(theGroupExpandPosition);
            }
            if (countExpand == 0) {
                viewFlotage.setVisibility(View.GONE);
            }
        }
        if (theGroupExpandPosition != -1) {
            int bottom = this.getHeight();
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewFlotage
                    .getLayoutParams();
            // Margin equals getHeight() minus the group height: with a 60px group row and the next
            // group's top at 40px, the margin is -20 and the header slides up 20px; when
            // getHeight() returns 60, the margin is 0.
            lp.topMargin = -(indicatorGroupHeight - bottom);
            viewFlotage.setLayoutParams(lp);
        }
    }

    /**
     * Checks the row just below the floating header's bottom edge: if it still belongs to the
     * header's group, the full height is returned; otherwise that row's top, which is less than
     * the height as the next group pushes in.
     */
    private int getHeight() {
        int height = indicatorGroupHeight;
        int pos = mExpandableListView.pointToPosition(0, indicatorGroupHeight);
        if (pos != AdapterView.INVALID_POSITION) {
            long pos2 = mExpandableListView.getExpandableListPosition(pos);
            int groupPos = ExpandableListView.getPackedPositionGroup(pos2);
            if (groupPos == theGroupExpandPosition) {
                return height;
            } else {
                View view = mExpandableListView.getChildAt(pos
                        - mExpandableListView.getFirstVisiblePosition());

                return view.getTop();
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

        // Dispatches on the clicked view id: back pops the back stack, measure starts
        // MeasureActivity, share calls the empty doShare, and the floating header collapses its
        // group.
        switch (v.getId()) {
            case R.id.actionbar_left:
                finish();

                break;
            case R.id.actionbar_right_measure:
                jump2MeasureActivity();
                break;
            case R.id.actionbar_right:
                doShare();

                break;

            // Hides the floating header, collapses the group it showed, and scrolls that group's
            // row into place as the selection.
            case com.sellarel.mcloud.kidney.R.id.fhr_history_list_top_group:
                viewFlotage.setVisibility(View.GONE);
                mExpandableListView.collapseGroup(theGroupExpandPosition);
                mExpandableListView.setSelectedGroup(theGroupExpandPosition);
                break;

            default:
                break;
        }
    }

    private void jump2MeasureActivity() {
        MeasureActivity.callMe(mdActivity,
                ModuleProxy.findModule(MCloudDevice.FH).getMeasureFragmentProxy());
    }

    /**
     * 要删除的一条数据
     */
    private FetalHeart deleteFetalHeart;

    /**
     * @param groupPosition
     * @param childPosition
     */
    final void deleteCloudFetalHeart(final int groupPosition,
                                      final int childPosition) {
        // Only the group index is checked against the controller's child list size; when it is out
        // of range nothing is deleted and no toast appears.
        if (controller.getChildData().size() > groupPosition) {
            deleteFetalHeart = (FetalHeart) ((List<?>) controller.getChildData().get(
                    groupPosition)).get(childPosition);

            // The switcher's current time is passed along with the record to the controller's
            // delete call.
            controller.deleteCloudFetalHeart(deleteFetalHeart, mDateSwitchView.getCurrentTimeMillis(),
                    new ITaskCallback() {

                        @Override
                        public void onComplete(int state, Object data) {

                            // The callback can arrive after the fragment has left its activity;
                            // returning early avoids showing a toast or touching views then.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            // A toast is shown for every result state; state 11403 also re-runs
                            // fillView to update the empty-state text.
                            ErrorDialogUtil.showErrorToast(mdActivity, 13, state);

                            switch (state) {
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

        // No dialog is built unless the activity's isActive flag is set.
        if (mdActivity.isActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(com.sellarel.mcloud.kidney.R.string.history_list_delete_title));
            builder.setMessage(getString(com.sellarel.mcloud.kidney.R.string.history_list_delete_content));
            builder.setCancelable(true);
            builder.setPositiveButton(
                    getString(com.sellarel.mcloud.kidney.R.string.action_delete),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Uses the groupIndex and childIndex fields, so the record deleted is
                            // the one from the most recent long press.
                            deleteCloudFetalHeart(groupIndex, childIndex);
                        }
                    });
            builder.setNegativeButton(getString(R.string.action_cancel),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            builder.create().show();
        }

    }

    /**
     * The argument is compared with theGroupExpandPosition; since onScroll passes that field
     * itself, visibility there depends only on whether the group is expanded.
     */
    private void fillTopView(int childPosition) {

        // Text comes from the group at theGroupExpandPosition, not from the argument.
        tvMonthTopDisplay.setText(controller.getGroupData().get(theGroupExpandPosition).getMeasureMonth());
        String start = controller.getGroupData().get(theGroupExpandPosition).getMeasureMonthStart();
        String end = controller.getGroupData().get(theGroupExpandPosition).getMeasureMonthEnd();
        tvMonthBegin.setText(TestTimeUtils.getMonthFrist2EndDay(start, end));
        String num = controller.getGroupData().get(theGroupExpandPosition).getMeasureSumTimes();
        tvTotalTimes.setText(TimeUtils.StringConcatenation(num));

        if ((theGroupExpandPosition == childPosition)
                && mExpandableListView.isGroupExpanded(childPosition)) {
            viewFlotage.setVisibility(View.VISIBLE);
        } else {
            viewFlotage.setVisibility(View.GONE);
        }
    }

    /**
     * 用于将监听事件传递给Activity
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Not an override; it passes the event to the host activity and returns its result.
        return mdActivity.dispatchTouchEvent(ev);
    }

    @Override
    public void doShare() {

    }

    /**
     * 填充View
     */
    public void fillView(View view) {
        // The view argument is not read; the empty-state text shows exactly when the controller
        // has no groups.
        if (controller.getGroupData().size() == 0) {
            tvEmptyView.setVisibility(View.VISIBLE);
        } else {
            tvEmptyView.setVisibility(View.GONE);
        }
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Either property name reloads data for the period the switcher currently shows.
        if ("property_refresh_my_modules".equals(evt.getPropertyName()) ||
                "property_refresh_history_data".equals(evt.getPropertyName())) {
            controller.fillExpandData(mDateSwitchView.getCurrentTimeMillis());

            // The empty-state text is updated only while the fragment is attached; fillView
            // ignores the null argument.
            if (!isDetached()) {
                fillView(null);
            }
        }

    }
}
