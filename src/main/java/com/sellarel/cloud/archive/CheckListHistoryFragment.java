/*
 * Shows the paged history of stored check-list or inspection records for the module's current id,
 * inside CheckListContainerActivity. onAttach gets the shared module and its cache controller and
 * resets their paging and cache. onCreateView sets the wording, the pull-to-refresh handling and
 * the history adapter, and registers the adapter as an observer of the controller so loaded pages
 * reach the list. Pulling from the top resets to the first page, pulling from the bottom reads the
 * next page from local storage, and onStart resets paging again. Tapping a row opens the detail
 * page, and a picture result from PicObtainListener opens the add page.
 */
package com.sellarel.cloud.archive;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellarel.cloud.archive.adapter.CheckListHistoryAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.archive.listener.PicObtainListener;
import com.sellarel.cloud.base.DevPanelActivity;
import com.sellarel.framework.Config;
import com.sellarel.framework.data.navigation.Paging;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.framework.task.BaseResult;
import com.sellarel.framework.task.TaskHost;
import com.sellarel.framework.util.TimeUtils;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.pulltorefresh.PullToRefreshBase;
import com.sellarel.widget.pulltorefresh.PullToRefreshListView;

import java.util.Arrays;
import java.util.List;

/**
 * <p>
 * Description: 检查单/检验单历史记录
 * <p>
 */

public class CheckListHistoryFragment extends BaseFragment implements PicObtainListener {

    private LinearLayout flNoData;
    public PullToRefreshListView pullToRefreshListView;
    /**
     * The cast in onAttach means any other host activity throws ClassCastException.
     */
    public CheckListContainerActivity activity;
    private TextView tvAddChieck;
    private TextView tvNoCheckHint;
    CheckListController controller;
    CheckListHistoryAdapter adapter;
    CheckListModule module;

    /**
     * Stays null unless the arguments carry "key_from_context"; null means the add button is
     * shown.
     */
    String fromContext = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (CheckListContainerActivity) activity;
        module = CheckListProxy.getInstance().getCheckModule();
        controller = module.getCacheControllerImpl();
        // Paging and cache are reset before any view exists, so the list starts from the first
        // page with an empty cache.
        controller.getPaging().reset();
        controller.getCache().clear();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_check_list_main, container, false);
        flNoData = (LinearLayout) v.findViewById(R.id.fl_no_data);
        tvAddChieck = (TextView) v.findViewById(R.id.tv_add_check_list);
        v.findViewById(R.id.btn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Developer dump: the disk read uses a page size of Integer.MAX_VALUE so every
                // stored row is returned and can be compared with the in-memory cache.
                List<CheckListFactor> list = controller.getCache().get(module.getId());
                Paging paging = new Paging();
                paging.setPageSize(Integer.MAX_VALUE);
                List<CheckListFactor> listDisk = controller.getCache().read(module.getId(),
                        paging);

                DevPanelActivity
                        .callMe(getActivity(),
                                "memory size:" + list.size() + "==>\n" + Arrays.toString(list.toArray())
                                        + "\n" + "disk size:" + listDisk.size() + "==>\n"
                                        + Arrays.toString(listDisk.toArray()));
            }
        });
        v.findViewById(R.id.btn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Developer fetch from the server; the result's error code and message are shown
                // in the dev panel.
                controller.getNewItemsFromServer(null, null, new TaskHost() {

                    @Override
                    public void onPostExecute(int taskId, BaseResult result) {

                        super.onPostExecute(taskId, result);

                        DevPanelActivity.callMe(getActivity(), result.getErrorCode() + result.getErrorMessage());
                    }
                });
            }
        });
        // Both developer buttons are hidden unless developer mode is on.
        if (!Config.isDeveloperMode) {
            v.findViewById(R.id.btn1).setVisibility(View.GONE);
            v.findViewById(R.id.btn3).setVisibility(View.GONE);
        }

        if ((null != getArguments()) && getArguments().containsKey("key_from_context")) {
            fromContext = getArguments().getString("key_from_context");
        }
        // 从其他页面进入时(fromContext!=null),隐藏新增按钮
        if (fromContext != null) {
            v.findViewById(R.id.cv_add_check_list).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.cv_add_check_list).setVisibility(View.VISIBLE);
            v.findViewById(R.id.cv_add_check_list).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    activity.initPopWindow(v);
                }
            });
        }
        pullToRefreshListView = (PullToRefreshListView) v.findViewById(R.id.refreshListView);
        tvNoCheckHint = (TextView) v.findViewById(R.id.tv_no_check_hint);
        // The module's own id decides between check-list and inspection wording for the add button
        // and the empty hint.
        if (module.isCheckList(module.getId())) {
            tvAddChieck.setText(R.string.add_check_list);
            tvNoCheckHint.setText(R.string.add_checklist);
        } else {
            tvAddChieck.setText(R.string.add_check_insp);
            tvNoCheckHint.setText(R.string.add_checkinspect);
        }

        pullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state,
                    PullToRefreshBase.Mode direction) {
                // Here we can set information for the HeaderLoadingLayout
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
                // Loading starts only when the pull has settled back to RESET; the direction
                // decides between a top refresh and the next page from the bottom.
                if (state == PullToRefreshBase.State.RESET && direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    getNewItems(true);

                }

                if (state == PullToRefreshBase.State.RESET && direction == PullToRefreshBase.Mode.PULL_FROM_END) {
                    getOldItems();
                }
                // The refresh indicator is ended after every pull event, whatever the state.
                refreshView.setRefreshCompletedWhenRefreshOver();
            }
        });
        fillHistoryData();
        initListener();
        return v;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    /**
     * 获取新的项目。
     */
    protected void getNewItems(boolean clearItems) {
        // Returns early when called before the controller or the list view exists.
        if ((controller == null) || (pullToRefreshListView == null)) {
            return;
        }
        // The label needs the activity's resources, so it is set only while the fragment is
        // attached; the page is reset in both branches.
        if (isAdded()) {
            pullToRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(getLastUpdateLabel());
            if (clearItems) {
                pullToRefreshListView.getLoadingLayoutProxy(true, true);
            }
            controller.resetPage(module.getId());
            pullToRefreshListView.setRefreshCompletedWhenRefreshOver();
        } else {
            controller.resetPage(module.getId());
            pullToRefreshListView.setRefreshCompletedWhenRefreshOver();
        }
    }

    /**
     * 获取更多的项目。
     */
    protected void getOldItems() {
        if (controller == null) {
            return;
        }

        // The next page comes from local storage only; no server request is made here.
        controller.readDownPageFromLocal(module.getId());
        pullToRefreshListView.setRefreshCompletedWhenRefreshOver();
    }

    /**
     * 获取上次更新时间
     */
    final String getLastUpdateLabel() {
        final long now = System.currentTimeMillis();
        final String update = TimeUtils.getTime(now, TimeUtils.MEASURE_RESULT_DETAILES_HISTORY_TIME);
        // The last_updated resource has a format placeholder that is filled with the current time,
        // so the label shows the time of the pull, not of the last fetch.
        return String.format(getActivity().getResources().getString(R.string.last_updated), update);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The page is reset on every start, so coming back to this screen reloads from the first
        // page.
        controller.resetPage(module.getId());
    }

    @Override
    public void onDestroyView() {
        if (controller != null) {
            // Removes the adapter registered in fillHistoryData, so the controller stops updating
            // a destroyed view.
            controller.deleteObserver(adapter);
        }
        super.onDestroyView();
    }

    private void initListener() {
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is shifted by one to skip the pull-to-refresh list's header row, so
                // position 1 maps to adapter item 0.
                CheckListFactor factor = (CheckListFactor) adapter.getItem(position - 1);
                module.toDetail(getActivity(), factor.getMeasureUID(), fromContext);
            }

        });
    }

    private void fillHistoryData() {

        if (adapter == null) {
            adapter = new CheckListHistoryAdapter(getActivity());
        }
        // The adapter gets the module id, the empty-state view and the controller, so it can read
        // that cache for the list.
        adapter.setCache(module.getId(), flNoData, controller);
        // The empty-state view is shown when the cache is null or holds zero rows for the module
        // id.
        if ((controller.getCache() != null) && (controller.getCache().size(module.getId()) != 0)) {
            flNoData.setVisibility(View.GONE);
        } else {
            flNoData.setVisibility(View.VISIBLE);
        }
        // The adapter is registered as an observer before it is attached to the list, so no
        // controller update is missed.
        controller.addObserver(adapter);
        pullToRefreshListView.setAdapter(adapter);
    }

    @Override
    public void recData(String localPath, String remotePath) {
        // The local image is uploaded, the remote path is stored on the module, and then the add
        // page opens with the local path.
        module.uploadImage(localPath);
        module.setRemotePath(remotePath);
        module.toAddPage(getActivity(), localPath);
    }

}
