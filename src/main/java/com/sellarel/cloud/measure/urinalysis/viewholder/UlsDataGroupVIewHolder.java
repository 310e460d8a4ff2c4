/*
 * Binds one urinalysis record to an ExpandableListView and expands or collapses its group 0,
 * coordinating expansion across every holder through static state. fillItemView stores the record
 * and its positions, restores expansion from the shared saveSelectedItem list, and hands the
 * record to the child adapter. The expand and collapse listeners keep that list, and the pointers
 * to the last expanded record and list, in step. Tapping a child opens the record's detail
 * fragment. A long press shows a confirmation dialog whose delete button sends the record to the
 * controller, and the callback may then reset the shared state and notify the delete listener.
 */
package com.sellarel.cloud.measure.urinalysis.viewholder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModule;
import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.dialog.error.ErrorDialogUtil;
import com.sellarel.cloud.measure.urinalysis.adapter.UlsHistoryChildGroupAdapter;
import com.sellarel.cloud.measure.urinalysis.controller.UrinalysisController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.Urinalysis;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;

public class UlsDataGroupVIewHolder {
    private UrinalysisController controller;
    // 记录当前展开的数据
    public static ArrayList<Object> saveSelectedItem = new ArrayList<Object>();
    /**
     * Set once when the class is loaded, not per delete, so every deleteCloudUrinalysis call
     * passes this same value.
     */
    public static Long millTime = System.currentTimeMillis();
    private UlsHistoryChildGroupAdapter adapter;
    ExpandableListView exp;

    Object item;
    private Context context;
    MeasureDataActivity mdActivity;

    /**
     * 用来记录上一个展开的group
     */
    static Object selectUls;
    /**
     * Paired with selectUls: this is the list that last expanded, so a newly expanded holder can
     * collapse group 0 of it.
     */
    static ExpandableListView selectExp;
    /**
     * Group and child positions from the last fillItemView call, handed to SelectItem whenever
     * this list expands.
     */
    int gPos, cPos;
    SelectItem selectItem;

    CloudMeasureModule<?> module;

    DeleteItemListener deleteItemListener;

    /**
     * The context must be a MeasureDataActivity, or the cast throws; the controller comes from the
     * current urine module's cache and must be a UrinalysisController.
     */
    public UlsDataGroupVIewHolder(View view,
            Context context) {
        super();
        this.context = context;
        this.mdActivity = (MeasureDataActivity) context;
        module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
                MCloudDevice.URINE);
        controller = (UrinalysisController) module.getCacheController();
        initView(view);
    }

    /**
     * Resets all shared expansion state at once; the delete callback calls it so no removed record
     * stays marked as expanded.
     */
    public static void clearItem() {
        saveSelectedItem.clear();
        selectUls = null;
        selectExp = null;
    }

    private void initView(View view) {
        exp = (ExpandableListView) view.findViewById(R.id.myexp);
        adapter = new UlsHistoryChildGroupAdapter(context);
        exp.setAdapter(adapter);
        exp.setGroupIndicator(null);
        exp.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Removes the holder's current record rather than anything picked by
                // groupPosition, so collapse is tracked per record.
                if (saveSelectedItem.contains(item)) {
                    saveSelectedItem.remove(item);
                }
            }
        });
        exp.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // When a different record was last expanded in a different list, group 0 of that
                // list is collapsed first, so the earlier expansion closes as the new one opens.
                if ((selectUls != null) && (selectUls != item)) {
                    if ((selectExp != null) && (selectExp != exp)) {
                        selectExp.collapseGroup(0);
                    }
                }
                // Re-expanding a record that is already listed, as the expandGroup call in
                // fillItemView does on rebind, leaves the list and both last-expanded pointers
                // unchanged.
                if (!saveSelectedItem.contains(item)) {
                    saveSelectedItem.add(item);
                    selectUls = item;
                    selectExp = exp;
                }
                // Runs on every expansion, including one fired from fillItemView, so the callback
                // receives the positions stored there.
                if (selectItem != null) {
                    selectItem.selectItem(gPos, cPos);
                }
            }
        });
    }

    public void setChildClickListener(
            android.widget.ExpandableListView.OnChildClickListener listener) {
        // The installed handler ignores groupPosition and childPosition, always opens the detail
        // for the holder's current record, and returns true to consume the click.
        exp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {

                // fillItemView must have run first; before that item is null and the cast-and-call
                // throws.
                String uuid = ((Urinalysis) item).getMeasureUID();
                mdActivity.setClickFromHistoryFragment(true);
                mdActivity.presentFragment(module.obtainSingleDetail(uuid));

                return true;
            }
        });
    }

    public void setOnChildItemLongListener(AdapterView.OnItemLongClickListener listener) {
        // Any long press in this list shows the delete confirmation for the holder's current
        // record; returning true stops a normal click from following.
        exp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    int position, long id) {
                showPopupWindow();
                return true;
            }
        });
    }

    /**
     * 弹出删除popup
     */
    final void showPopupWindow() {
        // The dialog is built only while the activity reports itself active; otherwise the long
        // press does nothing. The cancel button only dismisses.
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

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteCloudWeight();
                        }
                    });
            builder.setNegativeButton(
                    mdActivity.getString(com.sellarel.profile.R.string.action_cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * 删除某条日期数据
     */
    final void deleteCloudWeight() {
        // The record is captured here, so the listener receives it even if the holder is rebound
        // before the callback runs.
        final Object deletedItem = item;
        controller.deleteCloudUrinalysis((Urinalysis) deletedItem, millTime,
                new ITaskCallback() {

                    @Override
                    public void onComplete(int taskId, Object result) {
                        // The activity may have finished before the task completes; in that case
                        // the toast, the state reset and the listener call are all skipped.
                        if (mdActivity != null && !mdActivity.isFinishing()) {
                            // The toast is shown for every task id, before the switch decides
                            // anything else.
                            ErrorDialogUtil.showErrorToast(mdActivity, 13, taskId);
                            switch (taskId) {
                                // Only task id 11403 clears the shared expansion state and passes
                                // the captured record to deleteItemListener, when one is set.
                                case 11403:
                                    clearItem();
                                    if(deleteItemListener!=null){
                                        deleteItemListener.deleteItem(deletedItem);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * The record and positions are stored before expanding, because expandGroup fires the expand
     * listener, which reads item, gPos and cPos.
     */
    public void fillItemView(Object item, int gPos, int cPos) {
        this.gPos = gPos;
        this.cPos = cPos;
        this.item = item;
        // A recycled holder takes the expansion of the record it now shows, not of the record it
        // held before.
        if (saveSelectedItem.contains(item)) {
            exp.expandGroup(0);
        } else {
            exp.collapseGroup(0);
        }
        adapter.setContent(item);
        adapter.setPosition(gPos, cPos);

    }

    public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
        this.deleteItemListener = deleteItemListener;
    }
    
    public void setSelectItem(SelectItem selectItem) {
        this.selectItem = selectItem;
    }
    
    public  interface SelectItem{
        void selectItem(int gPos, int cPos);
    }
    
    public interface DeleteItemListener {
        void deleteItem(Object item);
    }

}
