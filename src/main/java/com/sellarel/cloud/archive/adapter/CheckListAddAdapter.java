/*
 * Lists check items as editable rows and writes each edit straight back into the item objects, so
 * getContent returns the same list with the user's values in place. Each holder keeps one watcher
 * on its EditText, and the watcher writes into whichever item the holder is bound to at that
 * moment.
 */
package com.sellarel.cloud.archive.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sellarel.cloud.archive.factor.CheckListModule;
import com.sellarel.mcloud.data.bean.dbtable.CheckListFactor;
import com.sellarel.mcloud.kidney.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加检查单：每项一行（名称、输入的数值、单位），输入即写入该项的value。
 */
public class CheckListAddAdapter extends RecyclerView.Adapter<CheckListAddAdapter.ItemHolder> {

	private Context context;
	private List<CheckListFactor.CheckFactor> list = new ArrayList<>();

	public CheckListAddAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @param list 服务器给出的检查项（null时为空）
	 */
	public void setContent(List<CheckListFactor.CheckFactor> list, CheckListModule module) {
		// The given list is kept as it is, not copied, which is how edits reach the caller's
		// objects; a null list becomes an empty one.
		this.list = list == null ? new ArrayList<CheckListFactor.CheckFactor>() : list;
		notifyDataSetChanged();
	}

	public List<CheckListFactor.CheckFactor> getContent() {
		return list;
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemHolder(LayoutInflater.from(context).inflate(R.layout.list_item_check_add, parent, false));
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {
		// Rebinding shows the item's stored value, so typed text survives when a row scrolls out
		// and back in.
		holder.fillFromItem(list.get(position));
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	class ItemHolder extends RecyclerView.ViewHolder {

		private TextView tvName;
		private EditText etValue;
		private TextView tvUnit;
		/** 当前绑定的项，重新绑定前置空，以免setText改写上一项 */
		private CheckListFactor.CheckFactor item;

		ItemHolder(View itemView) {
			super(itemView);
			tvName = (TextView) itemView.findViewById(R.id.tv_item_name);
			etValue = (EditText) itemView.findViewById(R.id.et_item_value);
			tvUnit = (TextView) itemView.findViewById(R.id.tv_item_unit);
			etValue.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (item != null) {
						// Values are stored trimmed, so "  5.2 " becomes "5.2"; clearing the field
						// stores "".
						item.value = s.toString().trim();
					}
				}
			});
		}

		void fillFromItem(CheckListFactor.CheckFactor factor) {
			// setText fires afterTextChanged at once. Because item is null at that point, the
			// watcher skips the write, and item is set only afterwards.
			item = null;
			tvName.setText(factor.cname);
			tvUnit.setText(factor.unit);
			etValue.setText(factor.value);
			item = factor;
		}
	}
}
