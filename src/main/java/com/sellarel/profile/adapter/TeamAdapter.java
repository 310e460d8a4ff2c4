/*
 * Shows ProfileItem rows, each with a name, a description and a checkbox that mirrors the item's
 * selected flag. setItems copies the given items into the adapter's own list. A click anywhere on
 * a row flips that item's flag, redraws the list and then calls the optional listener.
 * hasSelectedItem scans the same list, and because the adapter holds the caller's ProfileItem
 * objects, a toggle changes them for the caller too.
 */
package com.sellarel.profile.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.profile.base.ProfileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务团队列表：点一行切换是否选中，再告诉监听者。
 */
public class TeamAdapter extends RecyclerView.Adapter<TeamAdapter.ViewHolder> {

	public interface OnItemClickListener {
		void onItemClick(ProfileItem item);
	}

	private final List<ProfileItem> items = new ArrayList<ProfileItem>();
	private OnItemClickListener listener;

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * The list is cleared and refilled, so later changes to the caller's list only reach the
	 * adapter through another setItems call.
	 */
	public void setItems(List<ProfileItem> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * An empty list gives false.
	 */
	public boolean hasSelectedItem() {
		for (ProfileItem item : items) {
			if (item.isSelected()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guide_team, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final ProfileItem item = items.get(position);
		holder.name.setText(item.name);
		holder.description.setText(item.description);
		holder.check.setChecked(item.isSelected());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped before the listener runs, so the listener sees the new
				// state; notifyDataSetChanged redraws every row so the checkbox follows.
				item.setSelected(!item.isSelected());
				notifyDataSetChanged();
				if (listener != null) {
					listener.onItemClick(item);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	static class ViewHolder extends RecyclerView.ViewHolder {

		final TextView name;
		final TextView description;
		final CheckBox check;

		ViewHolder(View itemView) {
			super(itemView);
			name = (TextView) itemView.findViewById(R.id.tv_team_name);
			description = (TextView) itemView.findViewById(R.id.tv_team_description);
			check = (CheckBox) itemView.findViewById(R.id.cb_team);
		}
	}
}
