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

/**
 * Holder for one history row wrapping a one-group ExpandableListView. The context must be a
 * MeasureDataActivity.
 */
public class WeightDataGroupViewHolder {
	private ExpandableListView exp;
	private WeightHistoryDataAdapter adapter;
	private Context context;
	MeasureDataActivity mdActivity;
	/**
	 * Static and shared by every holder. It lists the items whose group is expanded, so the state
	 * follows the item rather than the view. It is cleared after a successful delete.
	 */
	public static ArrayList<Object> saveSelectedItem = new ArrayList<Object>();
	/**
	 * Set once when the class loads and passed unchanged to every delete.
	 */
	public static Long millTime = System.currentTimeMillis();
	/**
	 * Field initializers run before the constructor, which repeats this same lookup.
	 */
	CloudMeasureModule<?> module = CloudMeasureModuleCentreRoot.getInstance()
			.obtainCurrent(MCloudDevice.WEIGHT);
	private WeightController controller = (WeightController) module
			.getCacheController();

	public WeightDataGroupViewHolder(View paramView, Context paramContext) {
		this.context = paramContext;
		// Any other context type throws a ClassCastException here.
		mdActivity = ((MeasureDataActivity) paramContext);
		module = CloudMeasureModuleCentreRoot.getInstance().obtainCurrent(
				MCloudDevice.WEIGHT);
		controller = (WeightController) module.getCacheController();
		initView(paramView);
	}

	private void initView(View paramView) {
		exp = ((ExpandableListView) paramView.findViewById(R.id.myexp));
		adapter = new WeightHistoryDataAdapter(context);
		exp.setAdapter(adapter);
		exp.setGroupIndicator(null);
		exp.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int arg0) {
				// item is read when the event fires, so it is whatever fillItemView set last.
				if (saveSelectedItem.contains(item)) {
					saveSelectedItem.remove(item);
				}
			}
		});
		exp.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int arg0) {
				if (!saveSelectedItem.contains(item)) {
					saveSelectedItem.add(item);
				}
			}
		});
	}

	public void setChildClickListener(
			ExpandableListView.OnChildClickListener paramOnChildClickListener) {
		// The passed listener is not used. A child click always opens the detail for item's
		// measure UID.
		exp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView paramExpandableListView,
					View paramView, int paramInt1, int paramInt2, long paramLong) {
				String measureUID = ((WeightEntity) item).getMeasureUID();
				mdActivity.setClickFromHistoryFragment(true);
				mdActivity.presentFragment(module.obtainSingleDetail(measureUID));
				return true;
			}
		});
	}

	public void setOnChildItemLongListener(
			AdapterView.OnItemLongClickListener paramItemLongClickListener) {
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
		// The dialog is shown only while mdActivity.isActive is set. Otherwise the long press does
		// nothing.
		if (mdActivity.isActive) {
			AlertDialog.Builder localBuilder = new AlertDialog.Builder(mdActivity);
			localBuilder.setTitle(mdActivity
					.getString(R.string.history_list_delete_title));
			localBuilder.setMessage(mdActivity
					.getString(R.string.history_list_delete_content));
			localBuilder.setCancelable(true);
			localBuilder.setPositiveButton(
					mdActivity.getString(R.string.action_delete),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
							deleteCloudWeight();
						}
					});
			localBuilder.setNegativeButton(
					mdActivity.getString(com.sellarel.profile.R.string.action_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface paramDialogInterface,
								int paramInt) {
						}
					});
			localBuilder.create().show();
		}
	}

	final void deleteCloudWeight() {
		final Object deletedItem = this.item;
		this.controller.deleteCloudWeightEntity(((WeightEntity) deletedItem),
				millTime, new ITaskCallback() {
					public void onComplete(int paramAnonymousInt,
							Object paramAnonymousObject) {
						// The delete result can arrive after the activity is gone. Return before
						// showing a toast on it.
						if ((mdActivity == null) || (mdActivity.isFinishing())) {
							return;
						}
						// Every result code gets a toast. Only 11403 also clears the expanded set
						// and notifies deleteItemListener.
						ErrorDialogUtil.showErrorToast(mdActivity, 13,
								paramAnonymousInt);
						switch (paramAnonymousInt) {
						default:
							break;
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

	public void fillItemView(Object paramObject, int paramInt1, int paramInt2) {
		// item must be set before expandGroup and collapseGroup. Those calls fire the listeners
		// above, which add or remove the current item.
		item = paramObject;
		if (saveSelectedItem.contains(paramObject)) {
			// Group 0 is the only group this holder expands or collapses.
			exp.expandGroup(0);
		} else {
			exp.collapseGroup(0);
		}
		adapter.setPosition(paramInt1, paramInt2);
		adapter.setContent(paramObject);
	}

	DeleteItemListener deleteItemListener;

	public void setDeleteItemListener(DeleteItemListener deleteItemListener) {
		this.deleteItemListener = deleteItemListener;
	}

	public interface DeleteItemListener {
		public abstract void deleteItem(Object paramObject);
	}
}
