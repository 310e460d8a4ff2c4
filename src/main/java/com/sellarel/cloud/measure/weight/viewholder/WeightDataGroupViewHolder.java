/*
 * Binds one row of the weight history list, which holds an ExpandableListView with a
 * WeightHistoryDataAdapter, and handles its click, long-press delete and expand state.
 * fillItemView stores the bound object in item and reopens or closes group 0 according to the
 * static saveSelectedItem list, which the expand and collapse listeners keep in step. A child
 * click opens the single-measurement detail in the hosting MeasureDataActivity. A long press asks
 * for confirmation and then deletes the item through WeightController, notifying the
 * DeleteItemListener when the result code is 11403.
 */
package com.sellarel.cloud.measure.weight.viewholder;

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
import com.sellarel.cloud.measure.weight.adapter.WeightHistoryDataAdapter;
import com.sellarel.cloud.measure.weight.controller.WeightController;
import com.sellarel.framework.task.ITaskCallback;
import com.sellarel.mcloud.data.bean.dbtable.WeightEntity;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;

public class WeightDataGroupViewHolder {
	private ExpandableListView exp;
	private WeightHistoryDataAdapter adapter;
	private Context context;
	MeasureDataActivity mdActivity;
	/**
	 * Shared by every instance, this holds the bound objects whose group is expanded, so a
	 * recycled row reopens only for the same data.
	 */
	public static ArrayList<Object> saveSelectedItem = new ArrayList<Object>();
	/**
	 * Fixed once when the class loads and passed to every delete request.
	 */
	public static Long millTime = System.currentTimeMillis();
	CloudMeasureModule<?> module = CloudMeasureModuleCentreRoot.getInstance()
			.obtainCurrent(MCloudDevice.WEIGHT);
	private WeightController controller = (WeightController) module
			.getCacheController();

	public WeightDataGroupViewHolder(View view, Context context) {
		this.context = context;
		// The context must be a MeasureDataActivity, or this cast throws.
		mdActivity = ((MeasureDataActivity) context);
		module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
				MCloudDevice.WEIGHT);
		controller = (WeightController) module.getCacheController();
		initView(view);
	}

	private void initView(View view) {
		exp = ((ExpandableListView) view.findViewById(R.id.myexp));
		adapter = new WeightHistoryDataAdapter(context);
		exp.setAdapter(adapter);
		exp.setGroupIndicator(null);
		exp.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				// Keyed on the row's current item rather than groupPosition, since each row shows
				// a single group.
				if (saveSelectedItem.contains(item)) {
					saveSelectedItem.remove(item);
				}
			}
		});
		exp.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				if (!saveSelectedItem.contains(item)) {
					saveSelectedItem.add(item);
				}
			}
		});
	}

	public void setChildClickListener(
			ExpandableListView.OnChildClickListener listener) {
		exp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent,
					View view, int groupPosition, int childPosition, long id) {
				// Opens the detail for whichever item fillItemView last bound, and tells the
				// activity that the detail was opened from history.
				String measureUID = ((WeightEntity) item).getMeasureUID();
				mdActivity.setClickFromHistoryFragment(true);
				mdActivity.presentFragment(module.obtainSingleDetail(measureUID));
				return true;
			}
		});
	}

	public void setOnChildItemLongListener(
			AdapterView.OnItemLongClickListener listener) {
		exp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showPopupWindow();
				return true;
			}
		});
	}

	final void showPopupWindow() {
		// Shows nothing when the activity is not active.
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
						public void onClick(DialogInterface dialog,
								int which) {
							deleteCloudWeight();
						}
					});
			builder.setNegativeButton(
					mdActivity.getString(com.sellarel.profile.R.string.action_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			builder.create().show();
		}
	}

	final void deleteCloudWeight() {
		// Captured before the asynchronous call so the callback reports the item that was deleted,
		// even if the row is rebound to other data in the meantime.
		final Object deletedItem = this.item;
		this.controller.deleteCloudWeightEntity(((WeightEntity) deletedItem),
				millTime, new ITaskCallback() {
					public void onComplete(int code,
							Object data) {
						// The result arrives later, and a finished or finishing activity gets no
						// toast.
						if ((mdActivity == null) || (mdActivity.isFinishing())) {
							return;
						}
						ErrorDialogUtil.showErrorToast(mdActivity, 13,
								code);
						switch (code) {
						default:
							break;
						// Only code 11403 clears the whole expanded set and tells the listener;
						// every code, this one included, first goes through the error toast.
						case 11403:
							WeightDataGroupViewHolder.saveSelectedItem.clear();
							if (deleteItemListener != null) {
								deleteItemListener.deleteItem(deletedItem);
							}
						}
					}
				});
	}

	Object item;

	public void fillItemView(Object data, int groupPosition, int childPosition) {
		item = data;
		// Uses contains, so the match follows the bound object's equals.
		if (saveSelectedItem.contains(data)) {
			exp.expandGroup(0);
		} else {
			exp.collapseGroup(0);
		}
		adapter.setPosition(groupPosition, childPosition);
		adapter.setContent(data);
	}

	DeleteItemListener deleteItemListener;

	public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
		this.deleteItemListener = deleteItemListener;
	}

	public interface DeleteItemListener {
		public abstract void deleteItem(Object item);
	}
}
