/*
 * Sets up an ExpandableListView that shows a map of urine-output records grouped by month, and
 * routes taps and long presses on its rows. The constructor first gets the host
 * MeasureDataActivity, the urine-output module and an UpChildAdapter, then registers the
 * listeners. fillItem hands a TreeMap to the adapter. Taps on a measurement open that record's
 * detail fragment through the module. Long presses pass the record to a registered DeleteLnstener.
 */
package com.sellarel.cloud.measure.urinaproduction.viewholder;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.sellarel.cloud.base.controller.module.CloudMeasureModuleCentreRoot;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.datacenter.MeasureDataActivity;
import com.sellarel.cloud.measure.urinaproduction.UrinaryProductionModule;
import com.sellarel.cloud.measure.urinaproduction.adapter.UpChildAdapter;
import com.sellarel.cloud.measure.urinaproduction.controller.UrinaryProductionController;
import com.sellarel.mcloud.data.bean.dbtable.UrinaryProduction;
import com.sellarel.mcloud.kidney.R;

import java.util.TreeMap;

public class UpMonthViewHolder {
	private ExpandableListView exp;
	/**
	 * The adapter is shared by fillItem and every listener, and each row lookup goes through its
	 * getChild.
	 */
	UpChildAdapter adapter;
	private UrinaryProductionController controller;
	UrinaryProductionModule module;
	MeasureDataActivity mdActivity;

	public UpMonthViewHolder(View v) {
		initView(v);
		initListener();
	}

	/**
	 * This stays null until setDeleteLnstener is called, and while it is null a long press does
	 * nothing.
	 */
	DeleteLnstener deleteLnstener;

	public void setDeleteLnstener(DeleteLnstener deleteLnstener) {
		this.deleteLnstener = deleteLnstener;
	}

	public interface DeleteLnstener {
		public void deleteItem(Object measure);
	}

	private void initView(View view) {
		// The view's context must be a MeasureDataActivity, because this cast throws
		// ClassCastException for any other context.
		mdActivity = (MeasureDataActivity) view.getContext();
		// The module is looked up under the UP device key and cast, so the registry must hold a
		// UrinaryProductionModule for that key.
		module = (UrinaryProductionModule) CloudMeasureModuleCentreRoot
				.getInstance().obtainCurrent(MCloudDevice.UP);
		controller = module.getCacheController();
		exp = (ExpandableListView) view.findViewById(R.id.myexp);
		exp.setGroupIndicator(null); // 默认的展开列表组前的指示图标不显示
		adapter = new UpChildAdapter(view.getContext());
		exp.setAdapter(adapter);
	}

	/**
	 * The item must be a TreeMap, and it is passed to the adapter unchecked as a raw type.
	 */
	public void fillItem(Object item) {
		adapter.setContent((TreeMap) item);
	}

	private void initListener() {
		// 为list组注册长按事件
		exp.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// The method returns true on every path, so every long press is consumed, including on
			// rows that are not measurements.
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are told apart by their tags, which give the child and group position for
				// getChild. A null or -1 childPosition marks a row that is not a
				// measurement.
				Integer childPosition = (Integer) view
						.getTag(R.id.tv_all_up_history_list_child);
				Integer groupPosition = (Integer) view.getTag(R.id.tv_up_history_value);
				if (childPosition == null || childPosition == -1 || deleteLnstener == null) {
					return true;
				}
				deleteLnstener.deleteItem(adapter.getChild(groupPosition, childPosition));
				return true;
			}
		});
		// Child rows open the tapped record's detail by its measure UID, and returning true marks
		// the click as handled.
		exp.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				String uid = ((UrinaryProduction) adapter.getChild(
						groupPosition, childPosition)).getMeasureUID();
				// The activity is flagged as opened from the history list before the detail
				// fragment is presented.
				mdActivity.setClickFromHistoryFragment(true);
				mdActivity.presentFragment(module.obtainSingleDetail(uid));
				return true;
			}
		});
		/**
		 * 为list项目注册点击事件为用户选择进入的指定子项目
		 * */
		exp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// This path repeats the child-click navigation for rows reached through the plain
			// item-click callback, and it uses the position tags instead of the callback's
			// arguments.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Integer childPosition = (Integer) view
						.getTag(R.id.tv_all_up_history_list_child);
				Integer groupPosition = (Integer) view.getTag(R.id.tv_up_history_value);

				// Whenever childPosition is set, groupPosition must be set too, because it is unboxed
				// for getChild.
				if (childPosition != null && childPosition != -1) {
					String uid = ((UrinaryProduction) adapter.getChild(groupPosition, childPosition))
							.getMeasureUID();
					mdActivity.setClickFromHistoryFragment(true);
					mdActivity.presentFragment(module.obtainSingleDetail(uid));
				}

			}
		});
	}
}
