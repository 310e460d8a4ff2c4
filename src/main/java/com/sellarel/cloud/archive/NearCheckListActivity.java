/*
 * Shows recent check reports in a three-column grid. onCreate binds the layout, sets up the title
 * bar and adapter, fetches the cache controller from CheckListProxy, and then asks it to load into
 * checkList, with CheckListLoadCallback receiving the result. Item clicks go to
 * NearCheckItemClickListener. When a screen opened with request code 100 returns RESULT_OK, its
 * data is passed straight back to this screen's caller. The right-hand text button closes the
 * screen without setting a result.
 */
package com.sellarel.cloud.archive;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sellarel.cloud.archive.adapter.NearCheckAdapter;
import com.sellarel.cloud.archive.controller.CheckListController;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.kidney.databinding.ActivityNearCheckListBinding;

import java.util.ArrayList;
import java.util.List;

public class NearCheckListActivity extends BaseActivity implements View.OnClickListener {
    ActivityNearCheckListBinding binding;
    NearCheckAdapter adapter;
    RecyclerView recyclerView;
    /**
     * This list is handed to loadCheckList each time loadData runs; it is created once, so every
     * load targets the same instance.
     */
    List<CheckListFactor> checkList = new ArrayList<>();
    private CheckListController controller;

    private void initTitleBar() {
        binding.actionBar.actionbarTitle.setText("近期报告单");
        binding.actionBar.actionbarRightText.setText("取消");
        binding.actionBar.actionbarRight.setVisibility(View.GONE);
        binding.actionBar.actionbarRightText.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_near_check_list);
        recyclerView = binding.recyclerView;
        initTitleBar();
        initRecyclerView();
        // The controller must be assigned before loadData, which calls it directly.
        controller = CheckListProxy.getInstance().getCheckModule().getCacheControllerImpl();
        loadData();
        initEmptyView();
    }

    private void initEmptyView() {
    }

    private void initRecyclerView() {
        adapter = new NearCheckAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new NearCheckItemClickListener(this));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, and the screen stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    setResult(RESULT_OK, data);
                    finish();
                    break;
            }
        }
    }

    /**
     * Each call subscribes a new CheckListLoadCallback to a fresh load into the same checkList.
     */
    public void loadData() {
        controller.loadCheckList(checkList).subscribe(new CheckListLoadCallback(this));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.actionbar_right_text) {
            finish();
        }
    }
}
