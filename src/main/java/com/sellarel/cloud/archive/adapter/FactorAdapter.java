/*
 * Shows report types in a grid and tracks at most one selection, held by reference. Tapping the
 * selected type clears the selection, and tapping another type moves it there. Every tap redraws
 * all rows, so the row selected before loses its selected state.
 */
package com.sellarel.cloud.archive.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.cloud.archive.factor.bean.CheckFactor;
import com.sellarel.mcloud.kidney.R;

import java.util.List;

/**
 * 报告单类型的网格：图标与名称，点击选中一种（再点取消）。
 */
public class FactorAdapter extends RecyclerView.Adapter<FactorAdapter.FactorHolder> {

	private List<CheckFactor> factors;
	private CheckFactor selected;

	/**
	 * The list is kept as given, not copied.
	 */
	public FactorAdapter(List<CheckFactor> factors) {
		this.factors = factors;
	}

	/** 选中的类型，没有时为null */
	public CheckFactor getSelected() {
		return selected;
	}

	@Override
	public FactorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new FactorHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_factor, parent, false));
	}

	@Override
	public void onBindViewHolder(FactorHolder holder, int position) {
		final CheckFactor factor = factors.get(position);
		holder.ivIcon.setImageResource(CheckListModule.getCheckTypeRid(factor.getType()));
		holder.tvName.setText(factor.getName());
		// The comparison is by reference, so an equal but distinct object does not count as
		// selected.
		holder.itemView.setSelected(factor == selected);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For example, with A selected, tapping A gives null and tapping B gives B.
				selected = factor == selected ? null : factor;
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero items.
		return factors == null ? 0 : factors.size();
	}

	static class FactorHolder extends RecyclerView.ViewHolder {
		ImageView ivIcon;
		TextView tvName;

		FactorHolder(View itemView) {
			super(itemView);
			ivIcon = (ImageView) itemView.findViewById(R.id.iv_icon);
			tvName = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}
}
