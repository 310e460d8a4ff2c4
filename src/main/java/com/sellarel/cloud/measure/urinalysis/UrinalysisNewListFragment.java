/*
 * Shows the urinalysis measurement history as an expandable list grouped by date, with a date
 * switcher that picks which period is shown. On attach it takes the urine module's cached
 * controller. When the view is built, the adapter becomes an observer of that controller, the
 * controller is filled for the current time, and the switcher's bounds are set from the first
 * measurement time. Picking a date stores that time in a static field of the group view holder and
 * refills the controller. fillView updates the lower date bound and the no-data text; it runs
 * after a row is deleted and on refresh events from PropertyCenter.
 */
package com.sellarel.cloud.measure.urinalysis;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.other.PropertyCenter;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.urinalysis.adapter.UlsGroupAdapter;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisController;
import com.sellarel.cloud.measure.urinalysis.viewholder.UlsDataGroupVIewHolder;
import com.sellarel.cloud.share.IShare;
import com.sellarel.cloud.widget.DateSwitchView;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class UrinalysisNewListFragment extends BaseFragment implements View.OnClickListener,
        AbsListView.OnScrollListener, IShare, PropertyChangeListener {

    ExpandableListView expView;
    DateSwitchView dateSwitchView;
    MeasureDataActivity mdActivity;
    private TextView tvNoData;
    UrinalysisController controller;
    private UrinalysisModule module;
    private UlsGroupAdapter adapter;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MeasureDataActivity; any other activity makes this cast throw
        // ClassCastException.
        mdActivity = (MeasureDataActivity) activity;
        module = (UrinalysisModule) CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
                MCloudDevice.URINE);
        // The controller belongs to the module's cache, so it outlives this fragment's views and
        // keeps its data across view rebuilds.
        controller = module.getCacheController();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uls_list_new, container, false);
        initView(view);
        // Removed in onDestroyView: the data centre's pager destroys and rebuilds this view without
        // a new attach.
        PropertyCenter.getInstance().addPropertyChangeListener(this);

        return view;
    }

    /**
     * After a row is deleted, only the date bound and the empty-state text are re-checked; this
     * listener does not refill the list data.
     */
    UlsDataGroupVIewHolder.DeleteItemListener deleteItemListener = new UlsDataGroupVIewHolder.DeleteItemListener() {
        @Override
        public void deleteItem(Object object) {
            fillView(null);
        }
    };

    private void initView(View view) {
        dateSwitchView = (DateSwitchView) view.findViewById(R.id.date_uls);
        expView = (ExpandableListView) view.findViewById(R.id.elv_uls_list);
        tvNoData = (TextView) view.findViewById(R.id.uls_history_list_no_data_text);
        expView.setEmptyView(tvNoData);
        expView.setGroupIndicator(null);
        adapter = new UlsGroupAdapter(getActivity());
        // This fill runs before the adapter is registered as an observer, so the adapter gets the
        // first data through setContent further down rather than through a notification.
        controller.fillExpandData(System.currentTimeMillis());
        adapter.setDeleteItemListener(deleteItemListener);
        controller.addObserver(adapter);
        expView.setAdapter(adapter);
        dateSwitchView.setMaxTimeMillis(System.currentTimeMillis());
        // The field is static, so every group view holder reads the same selected time; it starts
        // at now.
        UlsDataGroupVIewHolder.millTime = System.currentTimeMillis();
        if(controller.getFirstMeasureTime() == null) {
            dateSwitchView.setMinTimeMillis(System.currentTimeMillis());
        } else {
            // The first measurement time is in seconds and is multiplied by 1000 to get
            // milliseconds, e.g. 1500000000 becomes 1500000000000.
            dateSwitchView.setMinTimeMillis(Long.valueOf(controller.getFirstMeasureTime() * 1000L));
        }
        dateSwitchView.setOnCurrentTimeListener(new DateSwitchView.OnCurrentTimeListener() {
            @Override
            public void onError(Enum<?> type) {
                // Only reaching the minimum date shows a toast; every other error status is
                // ignored.
                if (type == DateSwitchView.STATUS.REACHER_MINIMUM) {
                    ErrorDialogUtil.showErrorToast(mdActivity, 13, 11401);
                }
            }

            @Override
            public void onCurrentTime(long currentTime) {
                dateSwitchView.clearFocus();
                // The static time is set before the refill, so holders bound during the refill
                // already see the newly chosen date.
                UlsDataGroupVIewHolder.millTime = currentTime;
                controller.fillExpandData(currentTime);
            }
        });

        adapter.setSelectItem(new UlsDataGroupVIewHolder.SelectItem() {
            @Override
            public void selectItem(int groupPos, int childPos) {
                // Focus is taken from touch first so that the selected child is drawn as selected.
                expView.requestFocusFromTouch();
                expView.setSelectedChild(groupPos, childPos, true);
            }
        });
        adapter.setContent(controller.getGroupData(), controller.getChildData());
        fillView(null);
    }
    public void fillView(View view) {

        // With no first measurement, the switcher is pinned to now; otherwise only its lower bound
        // is refreshed and the chosen date stays.
        if(controller.getFirstMeasureTime() == null) {
            dateSwitchView.setCurrentTimeMillis(System.currentTimeMillis());
        } else {
            dateSwitchView.setMinTimeMillis(Long.valueOf(controller.getFirstMeasureTime() * 1000L));
        }

        if(controller.getGroupData().size() <= 0) {
            tvNoData.setVisibility(View.VISIBLE);
        } else {
            tvNoData.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroyView() {
        // The controller outlives the view, so the adapter is unregistered here or the controller
        // would keep updating an adapter for a destroyed list.
        controller.deleteObserver(adapter);
        PropertyCenter.getInstance().removePropertyChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void doShare() {
        // The history list has no share content, so sharing only shows a toast.
        ErrorDialogUtil.useToast(getActivity(), R.string.list_no_stare);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Cached holder items are cleared on every property event, before the event name is
        // checked.
        UlsDataGroupVIewHolder.clearItem();
        //全量更新历史数据
        if ("property_refresh_my_modules".equals(evt.getPropertyName())
                || "property_refresh_history_data".equals(evt.getPropertyName())) {
            if (!isDetached()) {
                if(controller.getFirstMeasureTime() != null) {
                    dateSwitchView.setMinTimeMillis(Long.valueOf(controller.getFirstMeasureTime() * 1000L));
                    // The refill uses the switcher's current date, so a refresh keeps the period
                    // the user was viewing.
                    controller.fillExpandData(dateSwitchView.getCurrentTimeMillis());
                }
                fillView(null);
            }
        }
    }
}
