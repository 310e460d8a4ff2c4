/*
 * Lists either inspection sheets or check lists in a vertical RecyclerView with dividers, chosen
 * by the integer check_type argument. The view is built in onCreateView and the adapter is
 * attached in onActivityCreated. onStart refills the adapter from CheckListModule's static lists
 * each time the fragment becomes visible.
 */
package com.sellarel.cloud.archive;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sellarel.cloud.archive.adapter.CheckListAdapter;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.framework.fragment.BaseFragment;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

public class CheckListFragment extends BaseFragment {

    private RecyclerView rvCheckList;
    private CheckListAdapter mRecordAdapter;
    /**
     * Defaults to 0 when the argument is missing; only the two CheckConstant types get content in
     * postData.
     */
    private int type;

    public static CheckListFragment newInstance(int check_type) {
        CheckListFragment fragment = new CheckListFragment();
        Bundle args = new Bundle();
        args.putInt("check_type", check_type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view does not get the container's layout params.
        View layout = inflater.inflate(R.layout.container_recyclerview, null);
        rvCheckList = (RecyclerView) layout.findViewById(R.id.rv_checklist);
        rvCheckList.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvCheckList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        rvCheckList.setHasFixedSize(true);

        Bundle arguments = getArguments();
        type = arguments.getInt("check_type", 0);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        postView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart comes after onActivityCreated, so the adapter exists here; refilling on every
        // start shows the current lists after returning to the page.
        postData();
    }

    /**
     * 初始化fragment的adapter
     */
    private void postView() {
        mRecordAdapter = new CheckListAdapter(getActivity(), type);
        rvCheckList.setAdapter(mRecordAdapter);
    }

    /**
     * adapter中添加数据，并刷新
     */
    private void postData() {
        // Skips filling when the adapter has not been created yet.
        if (mRecordAdapter != null) {
            // Any other type leaves the adapter without content set here.
            switch (type) {
                case CheckConstant.TYPE_INSPECTION_SHEET:
                    mRecordAdapter.setType(type);
                    mRecordAdapter.setContent(CheckListModule.getSowInspect());
                    break;
                case CheckConstant.TYPE_CHECK_LIST:
                    mRecordAdapter.setType(type);
                    mRecordAdapter.setContent(CheckListModule.getShowCheckList());
                    break;
            }
        }

    }
}
