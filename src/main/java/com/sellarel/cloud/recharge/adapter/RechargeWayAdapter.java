/*
 * Lists payment options as single-choice rows, each with a label, icon and radio button. The
 * selection lives in mSelectedItem, which all holders share: binding a row checks its radio button
 * only when its position equals that index. A click on a row or its button stores that row's
 * position and rebinds every row, so the previous choice is unchecked. While nothing is selected,
 * binding the Alipay row selects it.
 */
package com.sellarel.cloud.recharge.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sellarel.cloud.recharge.bean.PayWay;
import com.sellarel.profile.R;

import java.util.List;

public class RechargeWayAdapter extends RecyclerView.Adapter<RechargeWayAdapter.RechargeHolder> {

	/**
	 * Position of the selected row, or -1 when none is selected; it is public, so it can be read
	 * from outside the adapter.
	 */
	public int mSelectedItem = -1;

	List<PayWay> list;
	private Context context;

	public RechargeWayAdapter(Context context, List<PayWay> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public RechargeHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		return new RechargeHolder(LayoutInflater.from(context).inflate(R.layout.activity_recharge_datail_item, null), context);

	}

	@Override
	public void onBindViewHolder(RechargeHolder viewHolder, int position) {
		// fillFromItem runs first because it may set mSelectedItem, which the next line then uses
		// to check or uncheck the reused radio button.
		viewHolder.fillFromItem(list.get(position));
		viewHolder.cbPayWay.setChecked(position == mSelectedItem);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemCount() {
		return list == null || list.size() == 0 ? 0 : list.size();
	}

	protected class RechargeHolder extends RecyclerView.ViewHolder {
		private RadioButton cbPayWay;
		private TextView tvPayWay;
		private ImageView ivPay;
		private LinearLayout llPayWay;

		public RechargeHolder(View itemView, final Context context) {
			super(itemView);
			llPayWay = (LinearLayout) itemView.findViewById(R.id.ll_payway);
			cbPayWay = (RadioButton) itemView.findViewById(R.id.cb_payway);
			tvPayWay = (TextView) itemView.findViewById(R.id.tv_payway);
			ivPay = (ImageView) itemView.findViewById(R.id.iv_pay);
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSelectedItem = getAdapterPosition();
					// Rebinds all rows, not just the clicked one, so the row that was checked
					// before gets unchecked.
					notifyItemRangeChanged(0, list.size());
				}
			};
			itemView.setOnClickListener(listener);
			cbPayWay.setOnClickListener(listener);
		}

		public void fillFromItem(Object itemData) {
			if (itemData != null) {
				PayWay payWay = (PayWay) itemData;
				tvPayWay.setText(payWay.getPayWay());
				ivPay.setImageDrawable(payWay.getPicture());
				// Matches on the display label, so the Alipay row becomes selected when it is
				// bound while no row is selected yet.
				if (mSelectedItem == -1 && payWay.getPayWay().equals(PayWay.ALIPAY)) {
					mSelectedItem = getAdapterPosition();
					cbPayWay.setChecked(true);
				}
			}
		}
	}

}
