/*
 * Shows urinary-production records for the date chosen in a DateSwitchView as a grouped expandable
 * list, with a no-data label when the controller's group list is empty. onAttach takes the
 * controller from the current UP module, and fillExpandData(time) reloads its grouped data. The
 * adapter is registered as the controller's observer, so the list follows those reloads.
 * onCreateView runs initView, initdata and initListener in that order because each later step uses
 * the adapter and controller set up earlier. A row's delete request opens a confirm dialog and
 * then calls controller.deleteCloudUp. Property events for module or history refresh reload the
 * current date, and both registrations are removed in onDestroyView.
 */
package com.sellarel.cloud.measure.urinaproduction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.urinaproduction.adapter.UpGroupAdapter;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionController;
import com.sellarel.cloud.measure.urinaproduction.viewholder.UpMonthViewHolder;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * 尿量数据列表Fragment
 */

public class UrinaryProductionHistoryListFragment extends BaseFragment implements IShare, PropertyChangeListener {

    /**
     * Set in onAttach; the cast assumes the host is a MeasureDataActivity.
     */
    MeasureDataActivity mdActivity;
    private ExpandableListView expWeightList;
    private TextView tvNoData;
    UrinaryProductionController controller;
    DateSwitchView dateSwitch;
    private UpGroupAdapter adapter;
    /**
     * Given to the adapter in initListener; a delete tap on a row reaches showPopupWindow with
     * that row's object.
     */
    private UpMonthViewHolder.DeleteLnstener deleteLnstener;
    private UrinaryProduction entity;
    private CloudMeasureModule<?> module;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mdActivity = (MeasureDataActivity) activity;

        module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
                MCloudDevice.UP);
        // The module returned for MCloudDevice.UP must supply a UrinaryProductionController, or
        // this cast throws.
        controller = (UrinaryProductionController) module.getCacheController();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_up_history_list, container, false);
        initView(view);
        initdata();
        initListener();
        fillView(null);
        // Paired with removePropertyChangeListener in onDestroyView so events stop once the view
        // is gone.
        PropertyCenter.getInstance().addPropertyChangeListener(this);
        return view;
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        dateSwitch = (DateSwitchView) view.findViewById(R.id.date_widget);
        expWeightList = (ExpandableListView) view.findViewById(R.id.elv_up_list);
        tvNoData = (TextView) view.findViewById(R.id.tv_up_history_list_no_data_text);

        // The upper bound is now, so the picker cannot move past the current day.
        dateSwitch.setMaxTimeMillis(System.currentTimeMillis());

        adapter = new UpGroupAdapter(getActivity());
        expWeightList.setGroupIndicator(null);
        expWeightList.setAdapter(adapter);
        // Registering the adapter as an observer lets controller reloads reach the list; it is
        // removed again in onDestroyView.
        controller.addObserver(adapter);

    }

    /**
     * 初始化监听器
     */
    private void initListener() {
        // The first measure time is stored in seconds and multiplied by 1000L to get milliseconds,
        // for example 1,500,000,000 s becomes 1,500,000,000,000 ms. The long literal keeps the
        // product in long arithmetic. A null value means there are no records, so the lower bound
        // becomes now.
        if (controller.getFirstMeasureTime() == null) {
            dateSwitch.setMinTimeMillis(System.currentTimeMillis());
        } else
            dateSwitch.setMinTimeMillis(controller.getFirstMeasureTime() * 1000L);

        dateSwitch.setOnCurrentTimeListener(new DateSwitchView.OnCurrentTimeListener() {
            @Override
            public void onCurrentTime(long currentTimeMillis) {
                dateSwitch.clearFocus();
                // Reloads data for the newly picked date, then updates the no-data label.
                controller.fillExpandData(currentTimeMillis);
                fillView(null);
            }

            @Override
            public void onError(Enum<?> error) {
                // Only hitting the lower bound produces a toast (codes 13, 11401); other errors
                // are ignored.
                if (error == DateSwitchView.STATUS.REACHER_MINIMUM) {
                    ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
                }
            }
        });
        deleteLnstener = new UpMonthViewHolder.DeleteLnstener() {
            @Override
            public void deleteItem(Object object) {
                showPopupWindow(object);

            }
        };

        adapter.setDeleteLnstener(deleteLnstener);
    }

    /**
     * 获取当前时间的UP数据，更新界面
     */
    private void initdata() {
        controller.fillExpandData(System.currentTimeMillis());
        // The adapter receives the controller's group and child lists here; later reloads reach it
        // through the observer registration.
        adapter.setContext(controller.getGroupData(), controller.getChildYearData());
        fillView(null);

    }

    private boolean isValid() {
        return getActivity() != null && !getActivity().isFinishing() && !isDetached();
    }

    final void showPopupWindow(final Object object) {
        // The dialog is shown only while the activity's isActive flag is true; otherwise the
        // delete request is dropped.
        if (mdActivity.isActive) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mdActivity);
            builder.setTitle(mdActivity
                    .getString(R.string.history_list_delete_title));
            builder.setMessage(mdActivity
                    .getString(R.string.history_list_delete_content));
            builder.setCancelable(true);
            builder.setPositiveButton(
                    mdActivity.getString(R.string.action_delete),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Deletion happens only on the positive button; cancel just dismisses
                            // the dialog.
                            deleteCloudUp(object);
                        }
                    });
            builder.setNegativeButton(
                    mdActivity.getString(com.sellarel.profile.R.string.action_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * 删除UP数据，并更新界面
     */
    final void deleteCloudUp(final Object object) {
        // A null object is ignored; any other object is cast to UrinaryProduction and throws if it
        // is another type.
        if (object != null) {
            UrinaryProduction entity = (UrinaryProduction) object;
            // Passes the date currently shown so the controller can work with that period after
            // deleting.
            controller.deleteCloudUp(entity,
                    dateSwitch.getCurrentTimeMillis(),
                    new ITaskCallback() {

                        @Override
                        public void onComplete(int status,
                                               Object result) {
                            // The callback can arrive after the activity has finished, so the
                            // toast is skipped then. A toast is shown for every status, but only
                            // status 11403 also refreshes the no-data label.
                            if (mdActivity != null && !mdActivity.isFinishing()) {
                                ErrorDialogUtil.showErrorToast(mdActivity, 13, status);
                                switch (status) {
                                    case 11403:
                                        fillView(null);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 判断是否有数据，并显示相应UI
     */
    final void fillView(View parentView) {
        // The label is visible exactly when the controller holds no groups for the current date.
        if (controller.getGroupData().size() <= 0) {
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters both listeners before the view is torn down so later events do not touch
        // released views.
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        controller.deleteObserver(adapter);
        super.onDestroyView();
    }


    @Override
    public void doShare() {
        // The list page offers no sharing and only shows a toast explaining so.
        ErrorDialogUtil.useToast(getActivity(), R.string.list_no_stare);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Reacts only to the module-refresh and history-refresh property names; all other events
        // are ignored.
        if ("property_refresh_my_modules".equals(evt.getPropertyName())
                || "property_refresh_history_data".equals(evt.getPropertyName())) {
            // When detached, the bounds and data reload are skipped, but fillView still runs.
            if (!isDetached()) {
                dateSwitch.setMinTimeMillis(controller.getFirstMeasureTime() == null ?
                        System.currentTimeMillis() :
                        controller.getFirstMeasureTime() * 1000L);
                controller.fillExpandData(dateSwitch.getCurrentTimeMillis());
            }
            fillView(null);
        }

    }
}
