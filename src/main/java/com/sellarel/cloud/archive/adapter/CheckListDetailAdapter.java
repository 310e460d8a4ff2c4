/*
 * Shows the factors of one check record as rows of name, value and unit in a RecyclerView.
 * setContent swaps in a list and asks for a redraw. onCreateViewHolder inflates a row, and
 * onBindViewHolder hands the factor at that position to ModuleHolder, which copies its three text
 * fields into the row.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

public class CheckListDetailAdapter extends
		RecyclerView.Adapter<CheckListDetailAdapter.ModuleHolder> {

	private List<CheckListFactor.CheckFactor> list = new ArrayList<>();
	private Context context = null;

	public CheckListDetailAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
	 * appear on the next redraw. A null argument instead empties whatever list is currently held.
	 */
	public void setContent(List<CheckListFactor.CheckFactor> list) {
		if (list == null) {
			this.list.clear();
		} else {
			this.list = list;
		}
		notifyDataSetChanged();
	}

	public List<CheckListFactor.CheckFactor> getContent() {
		return list;
	}

	@Override
	public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.checklist_history_detail_item, null);
		return new ModuleHolder(view);
	}

	@Override
	public void onBindViewHolder(ModuleHolder holder, int position) {
		holder.fillFromItem(list.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Item IDs are simply positions, so an ID moves to a different factor whenever the list
		// changes.
		return position;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	protected class ModuleHolder extends RecyclerView.ViewHolder {

		private TextView tvName;
		private TextView tvValue;
		private TextView tvUnit;
		private View rootView;

		public ModuleHolder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tv_item_name);
			tvValue = (TextView) itemView.findViewById(R.id.tv_item_value);
			tvUnit = (TextView) itemView.findViewById(R.id.tv_item_unit);
			this.rootView = itemView;
		}

		public void fillFromItem(CheckListFactor.CheckFactor item) {

			// A null factor leaves the row showing the text from its last use.
			if (item != null) {
				tvName.setText(item.cname);
				tvUnit.setText(item.unit);
				tvValue.setText(item.value);
			}
		}

	}

}
