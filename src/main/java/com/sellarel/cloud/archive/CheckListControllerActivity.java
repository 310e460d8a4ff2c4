/*
 * Lets the user choose which item types of inspection or check sheets are shown, and stores that
 * choice. The type comes from the intent under CHECK_TYPE and must be read before initActionBar
 * and initAdapter, since both branch on it. initAdapter takes the full list and the currently
 * shown list for that type from CheckListModule and hands both to the adapter. The right button
 * copies the adapter's selection into the shown list and saves the chosen type names through
 * AccountPreference. The left button leaves without saving.
 */
package com.sellarel.cloud.archive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sellarel.cloud.archive.adapter.CheckListControllerAdapter;
import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.archive.factor.checkitembean.CheckItemInfo;
import com.sellarel.cloud.base.account.AccountPreference;
import com.sellarel.mcloud.BaseActivity;
import com.sellarel.subscribe.R;
import com.sellarel.widget.recyclerview.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class CheckListControllerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Any value other than TYPE_INSPECTION_SHEET, including a missing extra read as 0, is handled
     * as a check sheet throughout this screen.
     */
    private static final String CHECK_TYPE = "check_type";//  type==1为检验单，2为检查单

    public static void callMe(Context context, int checkType) {
        Intent intent = new Intent(context, CheckListControllerActivity.class);
        intent.putExtra(CheckListControllerActivity.CHECK_TYPE, checkType);
        context.startActivity(intent);
    }

    private CheckListControllerAdapter controllerAdapter;
    private RecyclerView rvChecklist;
    /**
     * The list returned by CheckListModule. saveData clears and refills it in place instead of
     * replacing the reference.
     */
    private List<CheckItemInfo> showData;
    /**
     * The full set of types for the sheet kind, passed to the adapter next to showData.
     */
    private List<CheckItemInfo> allData;
    private int type;

    protected void initActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.cloud_toolbar);
        setSupportActionBar(toolbar);
        // Get a support ActionBar corresponding to this toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        if (type == CheckConstant.TYPE_INSPECTION_SHEET) {
            TextView title = (TextView) findViewById(com.sellarel.profile.R.id.actionbar_title);
            title.setText(com.sellarel.mcloud.kidney.R.string.inspection_controller);//检验单管理
        } else {
            TextView title = (TextView) findViewById(com.sellarel.profile.R.id.actionbar_title);
            title.setText(com.sellarel.mcloud.kidney.R.string.checklist_control);//检查单管理
        }
        ImageButton makeB = (ImageButton) findViewById(com.sellarel.profile.R.id.actionbar_left);
        makeB.setVisibility(View.VISIBLE);
        makeB.setImageResource(com.sellarel.mcloud.kidney.R.drawable.personalinformationview_ic_cancel);
        makeB.setOnClickListener(this);

        ImageButton btnSave = (ImageButton) findViewById(com.sellarel.profile.R.id.actionbar_right);
        btnSave.setVisibility(View.VISIBLE);
        btnSave.setImageResource(com.sellarel.medication.R.drawable.personalinformationview_ic_ok);
        btnSave.setOnClickListener(this);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.sellarel.mcloud.kidney.R.layout.checklist_controller);
        // Read before initActionBar, whose title depends on it.
        type = getIntent().getIntExtra(CHECK_TYPE, 0);
        initActionBar();
        rvChecklist = (RecyclerView) findViewById(com.sellarel.mcloud.kidney.R.id.rv_checklist);
        initAdapter();
    }

    private void initAdapter() {
        if (type == CheckConstant.TYPE_INSPECTION_SHEET) {
            allData = CheckListModule.allInspectType;
            showData = CheckListModule.getSowInspect();
        } else {
            allData = CheckListModule.allCheckListType;
            showData = CheckListModule.getShowCheckList();
        }
        // The adapter receives showData both in its constructor and in setContent, with allData
        // added only in setContent.
        controllerAdapter = new CheckListControllerAdapter(this, showData);
        controllerAdapter.setContent(showData, allData);
        rvChecklist.setAdapter(controllerAdapter);
        rvChecklist.setLayoutManager(new LinearLayoutManager(this));
        rvChecklist.setHasFixedSize(true);
        rvChecklist.addItemDecoration(new DividerItemDecoration(this, 1));
        controllerAdapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.sellarel.profile.R.id.actionbar_left:
                finish();
                break;
            case com.sellarel.profile.R.id.actionbar_right:
                saveData();
                break;

        }
    }

    private void saveData() {
        // Clears first, so the shown list becomes exactly the adapter's newSelectInfo, in that
        // order. An empty selection saves an empty list.
        showData.clear();
        List<String> checkedType = new ArrayList<>();
        for (CheckItemInfo newSelectInfo : controllerAdapter.newSelectInfo) {
            showData.add(newSelectInfo);
            // Only the checkItemType strings are stored in preferences, not the item objects.
            checkedType.add(newSelectInfo.checkItemType);
        }
        if (type == CheckConstant.TYPE_INSPECTION_SHEET) {
            //保存checkitem类型
            AccountPreference.getInstance().saveCheckedInspectType(checkedType);
        } else {
            AccountPreference.getInstance().saveCheckedCheckType(checkedType);
        }

        // Finishes right after saving and returns no result to the caller.
        finish();
    }

}
