/*
 * Shows a list of Bill records in a RecyclerView: setContent swaps in the list and refreshes every
 * row, getItemCount reports its size, and each bound row copies one bill's type, price
 * description, description and date into four text views of the row layout.
 */
package com.sellarel.cloud.recharge.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.Bill;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

public class RechargeListAdapter extends RecyclerView.Adapter<RechargeListAdapter.RechargeListHolder> {

	/**
	 * Null until setContent is called; getItemCount then reports 0, so no rows are bound.
	 */
	private List<Bill> list;

	public void setContent(List<Bill> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public RechargeListHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

		return new RechargeListHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.activity_recharge_record_item, null));
	}

	@Override
	public void onBindViewHolder(RechargeListHolder viewHolder, int position) {

		// Skips binding when the list is missing or the position is past its end, e.g. position 3
		// with a 3-element list.
		if (list != null && position <= list.size() - 1) {
			viewHolder.fillFromItem(list.get(position));
		}
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	protected class RechargeListHolder extends RecyclerView.ViewHolder {

		private TextView tvRechargeType, tvRechargePay, tvServiceGroup, tvPayDate;

		public RechargeListHolder(View itemView) {
			super(itemView);
			tvRechargeType = (TextView) itemView.findViewById(R.id.tv_recharge_type);
			tvRechargePay = (TextView) itemView.findViewById(R.id.tv_recharge_pay);
			tvServiceGroup = (TextView) itemView.findViewById(R.id.tv_service_group);
			tvPayDate = (TextView) itemView.findViewById(R.id.tv_pay_date);
		}

		public void fillFromItem(Object itemData) {
			// Ignores null or non-Bill items, leaving the row's previous text in place.
			if (itemData != null && itemData instanceof Bill) {
				Bill bill = (Bill) itemData;
				tvRechargeType.setText(bill.getType());
				tvRechargePay.setText(bill.getPriceDesc());
				tvServiceGroup.setText(bill.getDescription());
				tvPayDate.setText(bill.getDate());
			}
		}
	}

}
